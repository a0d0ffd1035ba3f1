/*
 * Mutable pair of a tag number and its value bytes. TlvDecoder both builds and writes these.
 */
package cn.albeza.yfbnfc.util;

/**
 * One BER-TLV element. A multi-byte tag is held as one number, e.g. 0x9F38.
 */
public class TlvNode {

    private int tag;
    /**
     * Starts as an empty array, so a node given only a tag writes length 0. getValue returns this
     * array itself, not a copy.
     */
    private byte[] value = new byte[0];

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
