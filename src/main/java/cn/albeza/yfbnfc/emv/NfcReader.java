/*
 * Entry point for a tapped tag. It opens IsoDep on the tag and hands the channel to the shared
 * EmvCardReader. If anything throws, it reports 1639 with a null message.
 */
package cn.albeza.yfbnfc.emv;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

public class NfcReader {
	private static NfcReader instance;
	public String logTag = "NfcCore";
	private int cardMode = CARD_BANK;

	private final static int CARD_BANK = 1;

	public static NfcReader getInstance() {
		if (instance == null) {
			instance = new NfcReader();
		}
		return instance;
	}

	private NfcReader(){
		init();
	}

	/**
	 * 读卡
	 * @param callBack
	 * @param tag
	 * @param amount
	 */
	public void readCard(ResultCallback callBack,Tag tag, String amount){
		IsoDep isoDep = null;
		if (cardMode == CARD_BANK) {
			try {
				// IsoDep.get returns null for a tag without ISO-DEP. connect then throws, and the
				// catch reports 1639.
				isoDep = IsoDep.get(tag);
				isoDep.connect();
				/* 读取银行卡信息 */
				EmvCardReader.getInstance().readCard(callBack, isoDep, amount);
			} catch (Exception e) {
				Log.e(logTag, "ERROR:" + e.getMessage());
				e.printStackTrace();
				callBack.onResult(1639,null);
			} finally {
				// The card channel is closed whether the read ended, failed or threw.
				try { if (isoDep != null) isoDep.close(); } catch (Exception e) { }
			}
		} else {
			Log.e(logTag, "not bankcard");
		}
	}


	private void init() {

	}



}
