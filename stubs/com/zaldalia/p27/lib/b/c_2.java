/*
 * Stand-in for com.zaldalia.p27.lib.b.c_2, the callback interface of the P27/P84 card reader SDK
 * (a device vendor's library that no registry serves). Same events as CardReaderCallback, with the
 * SDK's own scanned-device type g.
 */
package com.zaldalia.p27.lib.b;

import com.zaldalia.p27.lib.bluetooth4.g;

import java.util.List;
import java.util.Map;

public interface c_2 {
    void onWaitingForDevice();

    void onWaitingForCardSwipe();

    void onReturnCardInfo(Map<String, String> cardInfo);

    void onReturnFindCardData(Map<String, String> findCardData);

    void onReturnDeviceInfo(Map<String, String> deviceInfo);

    void onReturnPinBlock(String pinBlock);

    void onDeviceListRefresh(List<g> deviceList);

    void onDeviceConnected();

    void onDeviceConnectedFailed();

    void onDeviceDisconnected();

    void onDeviceScanStopped();

    void onDetectedCard();

    void onPressCancleKey();

    void onTimeout();

    void onError(int errorCode);

    void onNeedInsertICCard();
}
