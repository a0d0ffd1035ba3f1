/*
 * Parses BER-TLV from reply data: parse reads only the first element, and find walks that
 * element's value, reading each child with read and descending into constructed ones. read reports
 * where an element ends through a one-slot array, which is how find steps to the next sibling.
 * Every element holds its own copies of its tag and value bytes.
 */
package cn.albeza.yfbnfc.card.apdu;

import java.util.Arrays;

/**
 * The first BER-TLV element of a reply, with search through its nested elements.
 */
public class TlvTemplate {

    public final TagId tag;
    public final Value value;
    /**
     * Kept beside tag for the constructed bit, which TagId does not expose.
     */
    private final byte[] tagBytes;

    public static class Value {
        private final byte[] bytes;

        Value(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }

    private TlvTemplate(byte[] tag, byte[] value) {
        this.tagBytes = tag;
        this.tag = new TagId(tag);
        this.value = new Value(value);
    }

    /**
     * The first element of the reply data. A reply without a readable element gives an empty
     * template whose tag matches nothing.
     */
    public static TlvTemplate parse(ApduResponse response) {
        byte[] data = response.getBytes();
        int[] next = new int[1];
        TlvTemplate template = read(data, 0, next);
        // Anything after the first element is ignored.
        return template != null ? template : new TlvTemplate(new byte[0], new byte[0]);
    }

    /**
     * Depth-first search of the nested elements (this element excluded) for the first with the
     * given tag, or null.
     */
    public TlvTemplate find(TagId id) {
        if (!isConstructed()) {
            return null;
        }
        byte[] data = value.getBytes();
        int pos = 0;
        int[] next = new int[1];
        while (pos < data.length) {
            TlvTemplate child = read(data, pos, next);
            // Malformed data stops the search at this level and returns null, even when a later
            // sibling would match.
            if (child == null) {
                return null;
            }
            if (child.tag.match(id)) {
                return child;
            }
            // Searched before the later siblings, so the first match in document order wins.
            TlvTemplate found = child.find(id);
            if (found != null) {
                return found;
            }
            pos = next[0];
        }
        return null;
    }

    /**
     * Bit 6 of the first tag byte marks an element that holds further elements.
     */
    private boolean isConstructed() {
        return tagBytes.length > 0 && (tagBytes[0] & 0x20) != 0;
    }

    /**
     * Reads one element at pos; next[0] receives the position after it. Null when the data is
     * malformed.
     */
    private static TlvTemplate read(byte[] data, int pos, int[] next) {
        if (pos >= data.length) {
            return null;
        }
        int start = pos;
        // Low five bits all set mean a multi-byte tag; for example, 9F 38 ends after 38, whose bit
        // 8 is clear.
        if ((data[pos++] & 0x1F) == 0x1F) {
            while (pos < data.length && (data[pos++] & 0x80) != 0) {
                // further tag bytes follow while bit 8 is set
            }
        }
        byte[] tag = Arrays.copyOfRange(data, start, pos);
        if (pos >= data.length) {
            return null;
        }
        // Below 0x80 the byte is the length itself; otherwise its low seven bits count the length
        // bytes that follow, so 81 C8 gives 200.
        int length = data[pos++] & 0xFF;
        if ((length & 0x80) != 0) {
            int count = length & 0x7F;
            if (pos + count > data.length) {
                return null;
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (data[pos++] & 0xFF);
            }
        }
        // A length running past the data makes the element unreadable.
        if (pos + length > data.length) {
            return null;
        }
        next[0] = pos + length;
        return new TlvTemplate(tag, Arrays.copyOfRange(data, pos, pos + length));
    }
}
