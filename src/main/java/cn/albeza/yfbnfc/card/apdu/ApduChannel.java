/*
 * Wraps one IsoDep that the caller has already connected and builds a fixed APDU byte array for
 * each command. Every command ends in transceive, which turns the card's bytes, or a lost
 * connection, into an ApduResponse. Callers therefore test isOk() instead of catching exceptions.
 * Calls are sequential, and a select changes which file the later read commands address on the
 * card.
 */
package cn.albeza.yfbnfc.card.apdu;

import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * ISO 7816-4 / PBOC commands over a connected IsoDep. A transport error gives an empty reply, whose
 * isOk() is false.
 */
public class ApduChannel {

    private final IsoDep isoDep;

    public ApduChannel(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    /**
     * SELECT by name: 00 A4 04 00 Lc name.
     */
    public ApduResponse selectByName(byte[] name) {
        return transceive(command(0x00, 0xA4, 0x04, 0x00, name));
    }

    /**
     * SELECT by file id: 00 A4 00 00 02 fid.
     */
    public ApduResponse selectById(byte[] fid) {
        return transceive(command(0x00, 0xA4, 0x00, 0x00, fid));
    }

    /**
     * READ BINARY of a short file: 00 B0 (80|sfi) 00 00.
     */
    public ApduResponse readBinary(int sfi) {
        // Bit 8 of P1 marks a short file id in its low five bits; Le 00 asks for all available
        // data, up to 256 bytes.
        return transceive(new byte[]{0x00, (byte) 0xB0, (byte) (0x80 | (sfi & 0x1F)), 0x00, 0x00});
    }

    /**
     * READ RECORD: 00 B2 record (sfi<<3|4) 00.
     */
    public ApduResponse readRecord(int sfi, int record) {
        // P2 holds the short file id in bits 8..4 and 100 in bits 3..1, meaning P1 is a record
        // number; sfi 24 with record 1 gives 00 B2 01 C4 00.
        return transceive(new byte[]{0x00, (byte) 0xB2, (byte) record, (byte) ((sfi << 3) | 0x04), 0x00});
    }

    /**
     * PBOC GET BALANCE: 80 5C 00 02 04 for the electronic purse (true) or 80 5C 00 01 04 for the
     * electronic deposit (false).
     */
    public ApduResponse getBalance(boolean purse) {
        return transceive(new byte[]{(byte) 0x80, 0x5C, 0x00, (byte) (purse ? 0x02 : 0x01), 0x04});
    }

    private static byte[] command(int cla, int ins, int p1, int p2, byte[] data) {
        // Five header bytes plus the data; Lc is a single byte, and no Le byte is added.
        byte[] cmd = new byte[data.length + 5];
        cmd[0] = (byte) cla;
        cmd[1] = (byte) ins;
        cmd[2] = (byte) p1;
        cmd[3] = (byte) p2;
        cmd[4] = (byte) data.length;
        System.arraycopy(data, 0, cmd, 5, data.length);
        return cmd;
    }

    private ApduResponse transceive(byte[] cmd) {
        try {
            return new ApduResponse(isoDep.transceive(cmd));
        } catch (IOException e) {
            // Only IOException becomes an empty reply; other exceptions reach the caller.
            return new ApduResponse(null);
        }
    }
}
