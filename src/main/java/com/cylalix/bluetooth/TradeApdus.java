/*
 * Constants for building and matching COS 0x42 frames: the header, the command byte pairs, the
 * status words and three complete commands ready to send.
 */
package com.cylalix.bluetooth;

/**
 * COS 0x42 protocol. A command is 41 46 | data length as 4 BCD digits | 2F c1 c2 ... | 03 | XOR of
 * the length and data bytes. A reply is 41 46 | length (binary, counts 2F c1 c2 xx SW1 SW2 and the
 * data) | 2F c1 c2 | xx | SW1 SW2 | data, where c1 c2 repeat the command bytes.
 */
class TradeApdus {

    static final byte[] FRAME_HEADER = {0x41, 0x46};

    /** Command bytes of the trade start (card type), serial, IC data, track data, key load, cancel. */
    static final byte[] CMD_CARD_TYPE = {(byte) 0xD1, 0x21};
    static final byte[] CMD_SERIAL = {0x1D, 0x01};
    static final byte[] CMD_IC_DATA = {0x1C, 0x05};
    static final byte[] CMD_TRACK_DATA = {0x1C, 0x06};
    static final byte[] CMD_LOAD_KEY = {0x1E, 0x04};
    static final byte[] CMD_CANCEL = {0x1F, 0x01};

    static final byte[] SW_SUCCESS = {(byte) 0x90, 0x00};
    /** Magnetic stripe of a chip card: the card must be inserted. */
    static final byte[] SW_FALLBACK = {0x6E, 0x08};
    static final byte[] SW_TIMEOUT = {0x6E, 0x03};

    /**
     * Checksum trace: the BCD length 00 03 counts 2F 1D 01, and 00^03^2F^1D^01 = 0x30, the final
     * byte. The next two commands follow the same rule and end in 0x36 and 0x32.
     */
    static final byte[] GET_SERIAL = {0x41, 0x46, 0x00, 0x03, 0x2F, 0x1D, 0x01, 0x03, 0x30};
    static final byte[] READ_TRACK_DATA = {0x41, 0x46, 0x00, 0x03, 0x2F, 0x1C, 0x06, 0x03, 0x36};
    static final byte[] CANCEL_TRADE = {0x41, 0x46, 0x00, 0x03, 0x2F, 0x1F, 0x01, 0x03, 0x32};
}
