/*
 * Two static byte helpers used to decode card replies; both read len bytes from off, and a range
 * outside the array throws from the array access.
 */
package cn.albeza.yfbnfc.util;

public class ByteUtil {

    /**
     * Upper-case hex of len bytes from off.
     */
    public static String toHex(byte[] bytes, int off, int len) {
        byte[] part = new byte[len];
        System.arraycopy(bytes, off, part, 0, len);
        return HexCodec.bytesToHex(part);
    }

    /**
     * Big-endian unsigned value of len bytes from off.
     */
    public static int toInt(byte[] bytes, int off, int len) {
        int value = 0;
        for (int i = off; i < off + len; i++) {
            // Each byte shifts the earlier ones up by 8 bits, so 01 02 gives 258; with four bytes
            // and the top bit set, the int is negative.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
