/*
 * Splits swiper replies into BER-TLV elements. parseTlvList walks the bytes once: it reads a one-
 * or two-byte tag, then a short-form or long-form length, then the value, and returns each element
 * as hex. parseTlvMap builds on that list to key the values by tag. Malformed data gives a null
 * list or an empty map, never a partial result.
 */
package com.cylalix.bluetooth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flat BER-TLV parsing of swiper replies (constructed values are not entered). A tag has two bytes
 * when its first byte ends in 11111. Hex is upper case.
 */
class TlvUtil {

    /**
     * Elements as String[]{tag, length, value}, each as hex, e.g. "5F2403251231" gives
     * {"5F24", "03", "251231"}. Null when the data is not well formed.
     */
    static List parseTlvList(String hex) {
        List<String[]> list = new ArrayList<String[]>();
        byte[] data;
        try {
            // Bad hex, e.g. "ZZ", returns null. An odd-length string silently loses its last digit
            // in HexUtil.toBytes.
            data = HexUtil.toBytes(hex);
        } catch (NumberFormatException e) {
            return null;
        }
        int pos = 0;
        while (pos < data.length) {
            int tagStart = pos;
            // A first byte whose low five bits are all set takes one more tag byte, e.g. "5F24..."
            // gives the tag 5F24. Tags longer than two bytes are not handled.
            if ((data[pos++] & 0x1F) == 0x1F) {
                pos++;
            }
            // Catches data that ends right after the tag with no length byte, including a two-byte
            // tag cut after its first byte.
            if (pos >= data.length) {
                return null;
            }
            int lenStart = pos;
            int length = data[pos++] & 0xFF;
            // In long form the low seven bits count the length bytes that follow, e.g.
            // "9F1F8102AABB" has the length field 8102, so the length is 2 and the value is AABB.
            if ((length & 0x80) != 0) {
                int count = length & 0x7F;
                length = 0;
                for (int i = 0; i < count; i++) {
                    if (pos >= data.length) {
                        return null;
                    }
                    length = (length << 8) | (data[pos++] & 0xFF);
                }
            }
            // The value must fit in the bytes that remain. An empty input never enters the loop
            // and gives an empty list, not null.
            if (pos + length > data.length) {
                return null;
            }
            list.add(new String[]{
                    hex(data, tagStart, lenStart - tagStart),
                    hex(data, lenStart, pos - lenStart),
                    hex(data, pos, length)});
            pos += length;
        }
        return list;
    }

    /**
     * Tag to value hex, e.g. {"06": "..."}. Empty when the data is not well formed.
     */
    static Map<String, String> parseTlvMap(byte[] data) {
        Map<String, String> map = new HashMap<String, String>();
        // A null array becomes "", which gives an empty map.
        List list = parseTlvList(LogUtil.bytesToHex(data));
        if (list != null) {
            for (Object item : list) {
                String[] tlv = (String[]) item;
                // A repeated tag keeps the value of its last occurrence.
                map.put(tlv[0], tlv[2]);
            }
        }
        return map;
    }

    private static String hex(byte[] data, int offset, int len) {
        byte[] part = new byte[len];
        System.arraycopy(data, offset, part, 0, len);
        return LogUtil.bytesToHex(part);
    }
}
