/*
 * Base for card readers that send PBOC commands through channel and store the decoded fields as
 * display strings. The helpers are independent: readLog fetches records, and parseBalance,
 * parseInfo and parseLog each turn one reply into fields. A field is left unchanged, and so null
 * at first, when its reply failed or is too short. This class sends no select itself, so which
 * files are selected and read, and the offsets passed in, come from subclasses.
 */
package cn.albeza.yfbnfc.emv;

import cn.albeza.yfbnfc.card.apdu.ApduChannel;
import cn.albeza.yfbnfc.card.apdu.ApduResponse;
import cn.albeza.yfbnfc.util.ByteUtil;

import java.util.ArrayList;

/**
 * What a stored-value (transit / e-purse) card reader found: name, serial, version, validity,
 * counter, balance and transaction log, filled from PBOC replies.
 */
abstract class BaseEntry {

    /**
     * "1PAY.SYS.DDF01", the payment system directory.
     */
    static final byte[] SYSTEM_NAME = {'1', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.', 'D', 'D', 'F', '0', '1'};
    /**
     * File id 3F00 of the master file.
     */
    static final byte[] MASTER_FILE_ID = {0x3F, 0x00};
    /**
     * The e-purse application file 1001, selected by id or by name.
     */
    static final byte[] WALLET_ID = {0x10, 0x01};
    static final byte[] DEFAULT_AID = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, (byte) 0x86, (byte) 0x98, 0x07, 0x01};

    protected final ApduChannel channel;
    protected String name;
    protected String serial;
    protected String version;
    protected String validity;
    protected String counter;
    protected String balance;
    /**
     * parseLog appends to this list, so each call adds entries after the earlier ones.
     */
    protected ArrayList<String> log = new ArrayList<String>();

    BaseEntry(ApduChannel channel) {
        this.channel = channel;
    }

    /**
     * Records 1, 2, ... of the cyclic log file sfi, up to the first failed read.
     */
    static ArrayList<byte[]> readLog(ApduChannel ch, int sfi) {
        ArrayList<byte[]> records = new ArrayList<byte[]>();
        // At most ten records are read, even if the card would answer more.
        for (int record = 1; record <= 10; record++) {
            ApduResponse rsp = ch.readRecord(sfi, record);
            if (!rsp.isOk()) {
                break;
            }
            /**
             * The status word is dropped; each entry is the record data alone.
             */
            records.add(rsp.getBytes());
        }
        return records;
    }

    /**
     * GET BALANCE reply: 4 bytes, in fen. The result is shown in yuan, e.g. 00 00 27 10 gives
     * "100.00".
     */
    void parseBalance(ApduResponse rsp) {
        if (rsp != null && rsp.isOk() && rsp.size() >= 4) {
            int fen = ByteUtil.toInt(rsp.getBytes(), 0, 4);
            // Whole yuan, then two-digit fen, so 5 fen prints "0.05" and 250 fen prints "2.50".
            balance = String.format("%d.%02d", fen / 100, fen % 100);
        }
    }

    /**
     * Public issuer file (SFI 21) starting at offset: application version at +9, serial at +10
     * (10 bytes when longSerial, else the decimal of the last 4), start and end dates at +20 and
     * +24.
     */
    void parseInfo(ApduResponse rsp, int offset, boolean longSerial) {
        // All 28 bytes from offset must be present, or no field changes.
        if (rsp == null || !rsp.isOk() || rsp.size() < offset + 28) {
            return;
        }
        byte[] buf = rsp.getBytes();
        version = String.format("%02X", buf[offset + 9]);
        if (longSerial) {
            serial = ByteUtil.toHex(buf, offset + 10, 10);
        } else {
            // The last 4 of the 10 serial bytes, read unsigned; the mask keeps FF FF FF FF as
            // 4294967295 instead of -1.
            serial = String.valueOf(ByteUtil.toInt(buf, offset + 16, 4) & 0xFFFFFFFFL);
        }
        // The date bytes are BCD, so printing them in hex shows their digits; 12 34 56 78 reads
        // "1234.56.78".
        validity = String.format("%02X%02X.%02X.%02X - %02X%02X.%02X.%02X",
                buf[offset + 20], buf[offset + 21], buf[offset + 22], buf[offset + 23],
                buf[offset + 24], buf[offset + 25], buf[offset + 26], buf[offset + 27]);
    }

    /**
     * PBOC log records (23 bytes): amount at 5-8 in fen, type at 9, date at 16-19, time at 20-22.
     * Type 02 (load) is shown with "+", others with "-", e.g. "2024.05.01 08:30:00 -2.00".
     */
    void parseLog(ArrayList records) {
        for (Object item : records) {
            byte[] record = (byte[]) item;
            // Short records are skipped rather than stopping the loop.
            if (record.length < 23) {
                continue;
            }
            int fen = ByteUtil.toInt(record, 5, 4);
            // Any type byte other than 02 counts as a debit.
            String sign = record[9] == 0x02 ? "+" : "-";
            log.add(String.format("%02X%02X.%02X.%02X %02X:%02X:%02X %s%d.%02d",
                    record[16], record[17], record[18], record[19], record[20], record[21], record[22], sign, fen / 100, fen % 100));
        }
    }
}
