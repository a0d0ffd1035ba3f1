/*
 * Stand-in for the app's server (see StubServer): the pictures it serves (the image code and the
 * banner images), written as real PNG files without java.awt.
 */
package cn.albeza.superrepay.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds in-memory 8-bit RGB PNG files. digits() paints each digit as a 5x7 dot glyph scaled by 4
 * on a filled ground, alternating two ink colours and leaving a blank slot for any non-digit
 * character. solid() fills every pixel with one colour. Both pass the pixel array to encode(),
 * which writes each row with filter byte 0, deflates the rows and wraps them in CRC-checked IHDR,
 * IDAT and IEND chunks.
 */
class Png {

    /** 5x7 glyphs of the digits, one row per string. */
    private static final String[][] DIGITS = {
            {"01110", "10001", "10011", "10101", "11001", "10001", "01110"},
            {"00100", "01100", "00100", "00100", "00100", "00100", "01110"},
            {"01110", "10001", "00001", "00010", "00100", "01000", "11111"},
            {"11111", "00010", "00100", "00010", "00001", "10001", "01110"},
            {"00010", "00110", "01010", "10010", "11111", "00010", "00010"},
            {"11111", "10000", "11110", "00001", "00001", "10001", "01110"},
            {"00110", "01000", "10000", "11110", "10001", "10001", "01110"},
            {"11111", "00001", "00010", "00100", "01000", "01000", "01000"},
            {"01110", "10001", "10001", "01110", "10001", "10001", "01110"},
            {"01110", "10001", "10001", "01111", "00001", "00010", "01100"},
    };

    /** The digits drawn dark on a light ground, 4 pixels per glyph dot. */
    static byte[] digits(String text) {
        int scale = 4;
        int w = (text.length() * 6 + 1) * scale;
        int h = 9 * scale;
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, 0xEEF2F7);
        for (int i = 0; i < text.length(); i++) {
            int d = text.charAt(i) - '0';
            if (d < 0 || d > 9) {
                continue;
            }
            int color = i % 2 == 0 ? 0x1F3A93 : 0x8E2A2A;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if (DIGITS[d][row].charAt(col) == '1') {
                        int x0 = (1 + i * 6 + col) * scale;
                        int y0 = (1 + row) * scale;
                        for (int y = y0; y < y0 + scale; y++) {
                            for (int x = x0; x < x0 + scale; x++) {
                                rgb[y * w + x] = color;
                            }
                        }
                    }
                }
            }
        }
        return encode(w, h, rgb);
    }

    static byte[] solid(int w, int h, int color) {
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, color);
        return encode(w, h, rgb);
    }

    private static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < w; x++) {
                        int c = rgb[y * w + x];
                        z.write((c >> 16) & 0xFF);
                        z.write((c >> 8) & 0xFF);
                        z.write(c & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.writeByte(8);  // bit depth
            hd.writeByte(2);  // colour type: RGB
            hd.writeByte(0);
            hd.writeByte(0);
            hd.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
