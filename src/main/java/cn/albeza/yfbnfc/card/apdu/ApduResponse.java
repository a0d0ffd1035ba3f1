/*
 * Keeps the raw reply and splits it on demand into data and status word; a null reply is stored as
 * empty, so every method works on it.
 */
package cn.albeza.yfbnfc.card.apdu;

/**
 * A card reply: data followed by the two status bytes SW1 SW2.
 */
public class ApduResponse {

    private final byte[] raw;

    public ApduResponse(byte[] raw) {
        this.raw = raw == null ? new byte[0] : raw;
    }

    /**
     * SW1 SW2 = 90 00.
     */
    public boolean isOk() {
        return raw.length >= 2 && raw[raw.length - 2] == (byte) 0x90 && raw[raw.length - 1] == 0x00;
    }

    /**
     * Number of data bytes, without the status word.
     */
    public int size() {
        // A 5-byte reply gives 3; replies of 0 to 2 bytes give 0.
        return Math.max(0, raw.length - 2);
    }

    /**
     * The data bytes, without the status word.
     */
    public byte[] getBytes() {
        byte[] data = new byte[size()];
        // Copies into a new array, so callers can change the result without touching the stored
        // reply.
        System.arraycopy(raw, 0, data, 0, data.length);
        return data;
    }
}
