/*
 * Identifies a tag by its exact bytes; tags match only when their length and every byte agree, so
 * 9F 38 never matches 9F or 38.
 */
package cn.albeza.yfbnfc.card.apdu;

import java.util.Arrays;

/**
 * A BER-TLV tag as its bytes.
 */
public class TagId {

    public static final TagId DF_NAME = new TagId(new byte[]{(byte) 0x84});
    public static final TagId APP_TEMPLATE = new TagId(new byte[]{0x61});
    public static final TagId AID = new TagId(new byte[]{0x4F});

    private final byte[] bytes;

    /**
     * The array is kept as given, not copied.
     */
    public TagId(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * True for a one-byte tag equal to b.
     */
    public boolean match(byte b) {
        return bytes.length == 1 && bytes[0] == b;
    }

    public boolean match(TagId other) {
        return Arrays.equals(bytes, other.bytes);
    }
}
