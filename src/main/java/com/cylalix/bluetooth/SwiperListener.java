/*
 * A package-private set of callbacks that BluetoothSwiper2 calls while it runs swiper commands.
 * They carry status words, progress, card tag maps, serial and terminal data, and MAC results. The
 * COS 0x41 and 0x42 paths have separate methods, e.g. onTags and onTradeTags. The progress values
 * 20480..20484 are 0x5000..0x5004, the codes that BluetoothEventListener lists as read progress.
 */
package com.cylalix.bluetooth;

import java.util.Map;

/**
 * What BluetoothSwiper2 reports about the commands it runs on the swiper.
 */
interface SwiperListener {

    /**
     * Status word sw of the command pendingOp, or a transport code (0x2000 timeout, 0x2001 bad
     * frame, 0x5005 failure, 0x5006 data error).
     */
    void onStatus(int sw, int op);

    /**
     * Result of a COS 0x42 key load (12336 with op 0x35 when loaded) or failure code.
     */
    void onFailure(int code, int op);

    /**
     * Read progress, 20480..20484.
     */
    void onProgress(int status);

    /**
     * Error code of a COS 0x42 trade (e.g. 0x5005, 0x6E03, 0x6E05, 0x6E08).
     */
    void onError(int code);

    /**
     * Card tags (tag to tag+length+value hex) of a COS 0x41 read; cardType 1 IC, 0 magnetic stripe.
     */
    void onTags(Map tradeData, int cardType);

    /**
     * Card tags of a COS 0x42 read; cardType 20481 or 20482.
     */
    void onTradeTags(Map<String, String> tradeData, int cardType);

    /**
     * Serial number (KSN) of the swiper, read during a trade.
     */
    void setKsn(String ksn);

    void onCancelled(boolean cancelled);

    /**
     * COS version found by the connect probe (0x41, 0x42), or 64 when the probe failed.
     */
    void onCosVersion(int version, byte[] data);

    /**
     * Terminal information whose first byte is its length.
     */
    void onTerminalInfo(byte[] data);

    /**
     * Terminal serial bytes as read.
     */
    void onRawTerminalInfo(byte[] data);

    /**
     * Takes the raw bytes, whereas setKsn takes the serial as a String.
     */
    void onKsnReceived(byte[] data);

    void onMacResult(byte[] data);
}
