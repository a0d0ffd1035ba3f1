/*
 * Runs three stored-value readers (ApplicationEntry, PaymentAidEntry, FallbackEntry) against a
 * scripted transit card and checks what each one reads: name, serial, version, validity, balance
 * and transaction log. TransitCard remembers which application was last selected and answers file
 * reads only inside it, so a reader that reads before selecting gets 6A82. channel() puts a new
 * card in the field and connects an ApduChannel to it, so each reader starts with nothing
 * selected.
 */
package cn.albeza.yfbnfc.emv;

import static cn.albeza.yfbnfc.CardStandIn.bytes;
import static cn.albeza.yfbnfc.CardStandIn.hex;
import static cn.albeza.yfbnfc.CardStandIn.tlv;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import cn.albeza.yfbnfc.CardStandIn;
import cn.albeza.yfbnfc.card.apdu.ApduChannel;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored-value readers on a transit card with a PBOC e-purse (application 1001). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardStandIn.CardIsoDep.class)
public class StoredValueEntryTest {
    /**
     * Hex of the directory name, used both in the select command and as the value returned under
     * tag 84.
     */
    static final String DDF = hex("1PAY.SYS.DDF01".getBytes());
    static final String PURSE_AID = "A00000000386980701";

    /** Card files are readable only in the application that holds them, as on a real card. */
    static class TransitCard implements CardStandIn.Card {
        /**
         * Empty until a select succeeds, then "DDF" or "PURSE".
         */
        String current = "";

        @Override
        public byte[] answer(byte[] apdu) {
            String c = hex(apdu);
            if (c.equals("00A404000E" + DDF)) {
                current = "DDF";
                return bytes(tlv("6F", tlv("84", DDF)) + "9000");
            }
            // The purse can be selected either by its AID or by file 1001.
            if (c.equals("00A4040009" + PURSE_AID) || c.equals("00A40000021001")) {
                current = "PURSE";
                return bytes(tlv("6F", tlv("84", PURSE_AID) + tlv("A5", tlv("9F08", "02"))) + "9000");
            }
            // READ BINARY with P1 84 reads the file with short identifier 4; the test expects
            // "010203" to show as version "01.0203".
            if (current.equals("DDF") && c.equals("00B0840000")) {
                // serial, version, ..., validity 2024.01.01 - 2029.12.31
                return bytes("1000200030004000" + "010203" + "00".repeat(13) + "2024010120291231" + "9000");
            }
            if (current.equals("DDF") && c.equals("00B0850000")) {
                // These five bytes come out as the counter "7 ".
                return bytes("00000000079000");
            }
            // Record 1 of short file 1 (P2 0C) lists the purse AID in a 61 entry.
            if (current.equals("DDF") && c.equals("00B201" + "0C" + "00")) {
                return bytes(tlv("70", tlv("61", tlv("4F", PURSE_AID))) + "9000");
            }
            if (current.equals("PURSE") && c.equals("00B0950000")) {
                // 4 bytes before the issuer data; version at +9, serial 12345678 at +16, dates at +20
                return bytes("00000000" + "00".repeat(9) + "02" + "00".repeat(6) + "00BC614E" + "2024010120291231" + "9000");
            }
            // The balance command returns 00002710, which is 10000 fen, and every reader shows it
            // as 100.00.
            if (current.equals("PURSE") && c.equals("805C000204")) {
                return bytes("00002710" + "9000");
            }
            // Log records are read one by one with the record number in P1; only records 1 and 2
            // exist, and the 6A83 for record 3 ends the log.
            if (current.equals("PURSE") && c.startsWith("00B2") && c.endsWith("C400")) {
                int record = Integer.parseInt(c.substring(4, 6), 16);
                if (record <= 2) {
                    String type = record == 1 ? "06" : "02";
                    // The amount 000000C8 is 200 fen; type 06 shows as -2.00 and type 02 as +2.00.
                    return bytes("0001" + "000000" + "000000C8" + type + "000000000000" + "20240501" + "083000" + "9000");
                }
                return bytes("6A83");
            }
            // Anything else, including any read before its application is selected, gets 6A82.
            return bytes("6A82");
        }
    }

    @After
    public void tearDown() {
        // present is static, so it is cleared for the next test.
        CardStandIn.present = null;
    }

    private static ApduChannel channel() throws Exception {
        CardStandIn.present = new TransitCard();
        Tag tag = CardStandIn.tapIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isoDep = IsoDep.get(tag);
        isoDep.connect();
        return new ApduChannel(isoDep);
    }

    @Test
    public void eachReaderReadsBalanceSerialAndLogOfTheCard() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        ApplicationEntry app = ApplicationEntry.create(channel(), res);
        assertEquals("北京一卡通", app.name);
        assertEquals("1000200030004000", app.serial);
        assertEquals("01.0203", app.version);
        assertEquals("2024.01.01 - 2029.12.31", app.validity);
        assertEquals("7 ", app.counter);
        assertEquals("100.00", app.balance);
        assertEquals(Arrays.asList("2024.05.01 08:30:00 -2.00", "2024.05.01 08:30:00 +2.00"), app.log);

        PaymentAidEntry aid = PaymentAidEntry.create(channel(), res);
        // The names come from the app's resources, except FallbackEntry's, which is the AID.
        assertEquals("城市一卡通", aid.name);
        // 12345678 is the 00BC614E at offset 16 of the purse file.
        assertEquals("12345678", aid.serial);
        assertEquals("02", aid.version);
        assertEquals("2024.01.01 - 2029.12.31", aid.validity);
        assertEquals("100.00", aid.balance);
        assertEquals(2, aid.log.size());

        FallbackEntry fallback = FallbackEntry.create(channel(), res);
        assertEquals(PURSE_AID, fallback.name);
        assertEquals("100.00", fallback.balance);
        assertEquals(2, fallback.log.size());
    }
}
