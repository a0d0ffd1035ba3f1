/*
 * Static helpers that convert between bytes and hex text, build a SELECT command and draw random
 * hex digits; the only shared state is one SecureRandom.
 */
package cn.albeza.yfbnfc.util;

import java.security.SecureRandom;

/**
 * Hex text and APDU building. Hex is written in upper case.
 */
public class HexCodec {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();
    private static final SecureRandom random = new SecureRandom();

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0x0F keeps negative bytes in range, so -1 gives "FF" and 0x3F gives
            // "3F".
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Two hex digits per byte, either case; a trailing odd digit is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Non-hex characters make parseInt throw NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * SELECT by name: 00 A4 04 00 Lc name 00.
     */
    public static byte[] buildSelectCommand(byte[] name) {
        // Unlike ApduChannel.selectByName, this appends a trailing Le 00, which asks for the reply
        // data.
        byte[] cmd = new byte[name.length + 6];
        cmd[0] = 0x00;
        cmd[1] = (byte) 0xA4;
        cmd[2] = 0x04;
        cmd[3] = 0x00;
        cmd[4] = (byte) name.length;
        System.arraycopy(name, 0, cmd, 5, name.length);
        cmd[cmd.length - 1] = 0x00;
        return cmd;
    }

    /**
     * nChars random hex digits, e.g. randomHex(8) gives 4 random bytes.
     */
    public static String randomHex(int nChars) {
        StringBuilder sb = new StringBuilder(nChars);
        for (int i = 0; i < nChars; i++) {
            // Each digit is drawn on its own, so an odd count ends in a half byte.
            sb.append(DIGITS[random.nextInt(16)]);
        }
        return sb.toString();
    }
}
