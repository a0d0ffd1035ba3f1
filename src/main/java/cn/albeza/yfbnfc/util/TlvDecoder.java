/*
 * Holds a flat list of BER-TLV elements: parse cuts a byte array into tag, length and value,
 * turning each into a TlvNode, and toBytes writes the nodes back as tag, length and value. Both
 * methods work on the same Vector, so parse, add and toBytes can be mixed. getValue and elements
 * read that list, and values come back as hex through TlvHexCodec.
 */
package cn.albeza.yfbnfc.util;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Flat BER-TLV list. parse reads one level (constructed values are kept whole) and appends the
 * elements, so a second parse adds to what is already there. toBytes writes the elements back in
 * order.
 */
public class TlvDecoder {

    /**
     * Elements in the order they were parsed or added. Duplicate tags are kept.
     */
    private final Vector<TlvNode> nodes = new Vector<TlvNode>();

    /**
     * A tag takes more bytes when its first byte ends in 11111 (and while later bytes have bit 8
     * set). Lengths may use the 81/82 long forms. A trailing status word 90 00 reads as tag 0x90
     * with no value. Throws IllegalArgumentException when an element runs past the data.
     */
    public void parse(byte[] data) {
        int pos = 0;
        while (pos < data.length) {
            // Example 9F 38: 0x9F & 0x1F is 0x1F, so the next byte is read. 0x38 has bit 8 clear,
            // so the tag ends as 0x9F38.
            int tag = data[pos++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                int b;
                do {
                    // Each further tag byte is checked first, so a cut-off tag throws
                    // IllegalArgumentException instead of running past the array.
                    checkAvailable(data, pos, 1);
                    b = data[pos++] & 0xFF;
                    tag = (tag << 8) | b;
                } while ((b & 0x80) != 0);
            }
            checkAvailable(data, pos, 1);
            int length = data[pos++] & 0xFF;
            // With bit 8 set, the low seven bits count the length bytes that follow. 81 C8 gives
            // count 1 and length 200, and 82 01 2C gives 300. A bare 0x80 has count 0, so it reads
            // as length 0.
            if ((length & 0x80) != 0) {
                int count = length & 0x7F;
                checkAvailable(data, pos, count);
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (data[pos++] & 0xFF);
                }
            }
            // The check comes before the copy, so a length longer than the remaining data throws
            // and the node is never added.
            checkAvailable(data, pos, length);
            // The value is a new array, so a node never shares the caller's data array.
            byte[] value = new byte[length];
            System.arraycopy(data, pos, value, 0, length);
            pos += length;
            TlvNode node = new TlvNode();
            node.setTag(tag);
            node.setValue(value);
            nodes.add(node);
        }
    }

    private static void checkAvailable(byte[] data, int pos, int count) {
        if (pos + count > data.length) {
            throw new IllegalArgumentException("TLV data truncated at " + pos);
        }
    }

    /**
     * Enumerates the live Vector, so nodes added later also appear in it.
     */
    public Enumeration<TlvNode> elements() {
        return nodes.elements();
    }

    /**
     * Hex of the first element with this tag, or null when there is none.
     */
    public String getValue(int tag) {
        // Only the first match is returned. A later element with the same tag is never reached.
        for (TlvNode node : nodes) {
            if (node.getTag() == tag) {
                return TlvHexCodec.toHex(node.getValue());
            }
        }
        return null;
    }

    public void add(TlvNode node) {
        nodes.add(node);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TlvNode node : nodes) {
            int tag = node.getTag();
            // write(int) keeps only the low 8 bits, so 0x9F38 comes out as 9F then 38. One to
            // three tag bytes are written, chosen by the tag's size.
            if (tag > 0xFFFF) {
                out.write(tag >> 16);
            }
            if (tag > 0xFF) {
                out.write(tag >> 8);
            }
            out.write(tag);
            byte[] value = node.getValue();
            int length = value.length;
            // Lengths up to 127 take one byte, 128 to 255 take 81 xx, and larger ones take 82 hi
            // lo. For example, 200 gives 81 C8 and 300 gives 82 01 2C, the same forms parse reads.
            if (length > 0xFF) {
                out.write(0x82);
                out.write(length >> 8);
                out.write(length);
            } else if (length > 0x7F) {
                out.write(0x81);
                out.write(length);
            } else {
                out.write(length);
            }
            out.write(value, 0, length);
        }
        return out.toByteArray();
    }
}
