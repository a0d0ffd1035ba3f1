/*
 * Checks the EMV readers against CardStandIn's UnionPayCard. One test drives EmvCardReader over a
 * connected IsoDep and inspects both the BankInfo it reports and the field-55 TLV. The others go
 * through NfcReader from a tapped tag, as the swipe screen does. Results come back through the
 * (what, obj) callback, which the tests read right after readCard returns, so they rely on it
 * being called before then.
 */
package cn.albeza.yfbnfc.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import cn.albeza.yfbnfc.CardStandIn;
import cn.albeza.yfbnfc.CardStandIn.UnionPayCard;
import cn.albeza.yfbnfc.bean.BankInfo;
import cn.albeza.yfbnfc.util.DateFormatter;
import cn.albeza.yfbnfc.util.TlvDecoder;
import cn.albeza.yfbnfc.util.TlvHexCodec;
import cn.albeza.yfbnfc.util.TlvNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardStandIn.CardIsoDep.class)
public class EmvCardReaderTest {

    @Test
    public void buildsPanTrack2AndField55FromWhatTheCardAndTerminalExchanged() throws Exception {
        UnionPayCard card = new UnionPayCard("6212345678901234567", "2512");
        CardStandIn.present = card;
        Tag tag = CardStandIn.tapIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isoDep = IsoDep.get(tag);
        // Connected before the call; tap instead hands NfcReader the bare tag.
        isoDep.connect();
        final Object[] result = new Object[2];
        EmvCardReader.getInstance().readCard((what, obj) -> {
            result[0] = what;
            result[1] = obj;
        }, isoDep, "100.00");

        // 1638 with a BankInfo is the outcome every successful read in this class expects.
        assertEquals(1638, result[0]);
        BankInfo info = (BankInfo) result[1];
        assertEquals("6212345678901234567", info.getBankNo());
        // Track 2 is reported with the D separator as = and without the F pad.
        assertEquals("6212345678901234567=25122010000000000", info.getTrack2());
        // The card's PAN sequence 01 from tag 5F34 is reported as 001.
        assertEquals("001", info.getSeq());
        // the card was asked for 100.00 yuan as 10000 fen
        assertEquals("000000010000", card.gpoFields[1]);

        TlvDecoder f55 = new TlvDecoder();
        f55.parse(TlvHexCodec.toBytes(info.getIcMsg()));
        List<String> tags = new ArrayList<>();
        // Collects the tags of field 55 in order, as uppercase hex, to check both which tags are
        // sent and their order.
        for (Enumeration<TlvNode> e = f55.elements(); e.hasMoreElements(); ) {
            tags.add(Integer.toHexString(e.nextElement().getTag()).toUpperCase());
        }
        assertEquals("[9F26, 9F27, 9F10, 9F37, 9F36, 95, 9A, 9C, 9F02, 5F2A, 82, 9F1A, 9F03, 9F33, 9F34, "
                + "9F35, 9F1E, 84, 9F09, 9F41]", tags.toString());
        // Values the card produced (cryptogram, ATC 0001 after one GPO, AIP 7C00) and values the
        // terminal sent in the GPO (unpredictable number at PDOL index 8, date at index 6, amount
        // at index 1) must reappear unchanged in field 55.
        assertEquals(card.lastCryptogram, f55.getValue(0x9F26));
        assertEquals(card.gpoFields[8], f55.getValue(0x9F37));
        // The date is today's as yyMMdd, the same value the GPO carried.
        assertEquals(DateFormatter.format("yyMMdd"), f55.getValue(0x9A));
        assertEquals(card.gpoFields[6], f55.getValue(0x9A));
        assertEquals("000000010000", f55.getValue(0x9F02));
        assertEquals("0001", f55.getValue(0x9F36));
        assertEquals("7C00", f55.getValue(0x82));
        assertEquals(UnionPayCard.AID, f55.getValue(0x84));
    }

    /** Reads the tapped card as NfcSwiperAct does; returns {what, obj}. */
    private static Object[] tap(CardStandIn.Card card) {
        CardStandIn.present = card;
        Tag tag = CardStandIn.tapIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        final Object[] result = new Object[2];
        NfcReader.getInstance().readCard((what, obj) -> {
            result[0] = what;
            result[1] = obj;
        }, tag, "12.34");
        return result;
    }

    @Test
    public void cardsWithNoPdolOrAShortOneAcceptTheGpo() {
        UnionPayCard none = new UnionPayCard("6212345678901234567", "2512");
        // An empty PDOL makes the terminal send an empty GPO data object; gpoFields is then an
        // empty array, which is still non-null.
        none.pdol = "";
        Object[] result = tap(none);
        assertEquals(1638, result[0]);
        assertNotNull(none.gpoFields);

        UnionPayCard shortPdol = new UnionPayCard("6212345678901234567", "2512");
        // Only 9F66, the amount and 9F37: 12.34 yuan still goes out as 1234 fen at index 1.
        shortPdol.pdol = "9F66049F02069F3704";
        result = tap(shortPdol);
        assertEquals(1638, result[0]);
        assertEquals("000000001234", shortPdol.gpoFields[1]);
    }

    @Test
    public void aTrack2WithoutSeparatorDoesNotReportThePreviousCardsNumber() {
        // A first read fills in a card number, so the second read shows whether that number leaks
        // into the next result.
        assertEquals("6212345678901234567",
                ((BankInfo) tap(new UnionPayCard("6212345678901234567", "2512"))[1]).getBankNo());
        UnionPayCard noSeparator = new UnionPayCard("6228480000000000000", "2612") {
            @Override
            public String track2() {
                // Track 2 with no D separator, holding only the PAN and an F pad.
                return "6228480000000000000F";
            }
        };
        Object[] result = tap(noSeparator);
        assertEquals(1638, result[0]);
        // The read still reports 1638, but with an empty card number instead of the previous
        // card's.
        assertEquals("", ((BankInfo) result[1]).getBankNo());
    }
}
