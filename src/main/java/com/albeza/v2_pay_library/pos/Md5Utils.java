/*
 * Computes the MD5 digest of a string and renders it as lowercase hex, two characters per byte.
 */
package com.albeza.v2_pay_library.pos;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class Md5Utils {
	private final static String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

	private static String byteToHex(byte b) {
		// Java bytes are signed, so negative values are shifted into 0..255; for example -1
		// becomes 255 and gives "ff".
		int n = b;
		if (n < 0)
			n = b + 256;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	/**
	 * 数组转成十六进制字符串
	 */
	public static String toHex(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHex(b[i]));
		}
		return resultSb.toString();
	}

	/**
	 * 用MD5加密
	 * 
	 * @param orignal 需要加密的内容
	 */
	public static String md5(String orignal) {
		String resultString = null;
		try {
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, and any exception leaves the result
			// null.
			resultString = toHex(mdInst.digest(orignal.getBytes()));
		} catch (Exception ex) {
		}
		return resultString;
	}
}
