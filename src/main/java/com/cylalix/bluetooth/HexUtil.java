/*
 * Converts between hex text and bytes for the swiper code; hex output goes through LogUtil.
 */
package com.cylalix.bluetooth;

/**
 * Hex text to bytes and back; hex is written in upper case.
 */
class HexUtil {

    /**
     * Two hex digits per byte, either case.
     */
    static byte[] toBytes(String hex) {
        // An odd length drops the last digit, e.g. "ABC" gives {0xAB}. A non-hex pair throws
        // NumberFormatException, which TlvUtil.parseTlvList catches.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Hex of the first len bytes.
     */
    static String toHex(byte[] data, int len) {
        // A len greater than data.length throws IndexOutOfBoundsException.
        byte[] part = new byte[len];
        System.arraycopy(data, 0, part, 0, len);
        return LogUtil.bytesToHex(part);
    }
}
