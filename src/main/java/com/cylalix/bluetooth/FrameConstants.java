/*
 * Holds the fixed byte sequence that opens every COS 0x41 frame.
 */
package com.cylalix.bluetooth;

class FrameConstants {

    /**
     * "BLUESYN", the head of every COS 0x41 frame, followed by a 2-byte big-endian length.
     */
    static final byte[] BLUESYN = {0x42, 0x4C, 0x55, 0x45, 0x53, 0x59, 0x4E};
}
