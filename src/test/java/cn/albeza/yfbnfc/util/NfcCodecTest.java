/*
 * Checks the hex codec, the TLV decoder and the amount formatter on fixed inputs.
 */
package cn.albeza.yfbnfc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcCodecTest {

    @Test
    public void tlvRoundTripKeepsTwoByteTagsLongLengthsAndStatusWord() {
        StringBuilder iad = new StringBuilder();
        // 130 bytes is over 127, so the length needs the long form 81 82.
        for (int i = 0; i < 130; i++) {
            iad.append(String.format("%02X", i));
        }
        // 9F10 with 130 bytes (long form 81 82), 5F34, then the status word 90 00
        String hex = "9F108182" + iad + "5F340101" + "9000";
        TlvDecoder decoder = new TlvDecoder();
        decoder.parse(HexCodec.hexToBytes(hex.toLowerCase()));
        assertEquals(iad.toString(), decoder.getValue(0x9F10));
        assertEquals("01", decoder.getValue(0x5F34));
        // The trailing 90 00 parses as tag 90 with length 0, giving an empty value; a tag that is
        // not present gives null.
        assertEquals("", decoder.getValue(0x90));
        assertNull(decoder.getValue(0x57));
        // Re-encoding gives back the exact input bytes, compared as uppercase hex.
        assertEquals(hex, HexCodec.bytesToHex(decoder.toBytes()));
        // SELECT by name: 00 A4 04 00, then Lc 0E for the 14 name bytes, the name, and Le 00.
        assertEquals("00A404000E325041592E5359532E444446303100",
                HexCodec.bytesToHex(HexCodec.buildSelectCommand("2PAY.SYS.DDF01".getBytes())));
    }

    @Test
    public void amountInYuanBecomesWholeFen() {
        assertEquals("10000", AmountFormatter.format("100.00"));
        assertEquals("5", AmountFormatter.format("0.05"));
        // 0.015 yuan is 1.5 fen and comes out as 2; an empty amount gives 0.
        assertEquals("2", AmountFormatter.format("0.015"));
        assertEquals("0", AmountFormatter.format(""));
    }
}
