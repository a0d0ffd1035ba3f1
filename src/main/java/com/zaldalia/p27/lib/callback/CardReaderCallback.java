/*
 * Declares the events a card reader reports to its client. These cover waiting for a device or
 * swipe, connection and scan state, card detection, returned card data, device info and PIN block,
 * key press, timeout and error codes.
 */
package com.zaldalia.p27.lib.callback;

import com.zaldalia.p27.lib.bluetooth4.ScannedDevice;

import java.util.List;
import java.util.Map;

/**
 * 讀卡器回應資訊定義
 * 
 * 
 */
public interface CardReaderCallback {
	public void onWaitingForDevice();

	public void onWaitingForCardSwipe();

	public void onReturnCardInfo(Map<String, String> cardInfo);

	public void onReturnFindCardData(Map<String, String> FindCardData);

	public void onReturnDeviceInfo(Map<String, String> paramMap);

	public void onReturnPinBlock(String sPinBlock);

	public void onDeviceListRefresh(List<ScannedDevice> deviceList);

	public void onDeviceConnected();

	public void onDeviceConnectedFailed();

	public void onDeviceDisconnected();

	public void onDeviceScanStopped();

	public void onDetectedCard();

	public void onPressCancleKey();

	public void onTimeout();

	public void onError(final int errorCode);

	public void onNeedInsertICCard();
}
