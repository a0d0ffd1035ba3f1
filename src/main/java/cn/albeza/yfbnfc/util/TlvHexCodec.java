/*
 * Passes both directions on to HexCodec, so TLV values share one hex format with the rest of the
 * code.
 */
package cn.albeza.yfbnfc.util;

/**
 * Hex conversion for TLV data, the same upper-case form as HexCodec.
 */
public class TlvHexCodec {

    public static byte[] toBytes(String hex) {
        return HexCodec.hexToBytes(hex);
    }

    public static String toHex(byte[] bytes) {
        return HexCodec.bytesToHex(bytes);
    }
}
