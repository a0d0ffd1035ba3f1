/*
 * Lets Robolectric tests talk to a scripted contactless card. The CardIsoDep shadow routes every
 * IsoDep.transceive call to the static Card in present, tapIntent builds the
 * ACTION_TECH_DISCOVERED intent whose tag the reader code opens, and enableNfc turns on the NFC
 * feature the NFC screens need. The hex helpers build and read APDUs as uppercase hex strings, and
 * UnionPayCard uses them to answer a PPSE select, an application select and a GPO. Because present
 * is static, a test that sets it must clear it afterwards.
 */
package cn.albeza.yfbnfc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the NFC bank card (a device), on the far side of IsoDep for the tests: a card held
 * to the phone. Install with
 * {@code @Config(shadows = CardStandIn.CardIsoDep.class)}; {@link #present} chooses the card.
 */
public final class CardStandIn {
    private CardStandIn() {
    }

    /** A contactless card: one command APDU in, the reply (data + SW1 SW2) out; null means no reply. */
    public interface Card {
        byte[] answer(byte[] apdu);
    }

    /** The card in the field, or null (every command then gets no reply). */
    public static Card present;

    @Implements(android.nfc.tech.IsoDep.class)
    public static class CardIsoDep extends ShadowIsoDep {
        @Implementation
        @Override
        protected byte[] transceive(byte[] data) throws IOException {
            // An empty field and a card that returns null both end in an IOException, the way a
            // lost tag fails on a device.
            byte[] reply = present == null ? null : present.answer(data);
            if (reply == null) {
                throw new IOException("Tag was lost.");
            }
            return reply;
        }
    }

    /** NFC hardware present and on. */
    public static void enableNfc() {
        // Sets FEATURE_NFC on the shadow package manager; without it the NFC screens report that
        // NFC is unsupported and close.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** The intent the system delivers when an ISO-DEP card is tapped. */
    public static Intent tapIntent() {
        // Tag.createMockTag is hidden, so it is reached by reflection: tag id 01 02 03 04, one
        // technology with its empty extras bundle, and service handle 0.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[]{3 /* TagTechnology.ISO_DEP */}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** BER-TLV in hex, for values shorter than 128 bytes. */
    public static String tlv(String tag, String value) {
        // The length byte is half the hex length, so tlv("5F34", "01") gives "5F340101"; a value
        // of 128 bytes or more would need the long form, which this does not write.
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // %02X on a negative byte writes its unsigned value, so 0x82 becomes "82" rather than
            // a sign-extended string.
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    public static byte[] bytes(String hex) {
        // Reads two hex digits per byte, in either case; a trailing odd digit is dropped.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * A UnionPay contactless (qPBOC) debit/credit card: PPSE, its application and a format-2 GPO
     * reply built from the card number and expiry. It checks the GPO data against its PDOL and
     * keeps what the terminal sent.
     */
    public static class UnionPayCard implements Card {
        public static final String AID = "A000000333010102";
        /** 9F66 9F02 9F03 9F1A 95 5F2A 9A 9C 9F37: 33 bytes. */
        static final String PDOL = "9F66049F02069F03069F1A0295055F2A029A039C019F3704";

        /** The PDOL the card asks for ("" for none): pairs of a 1- or 2-byte tag and a length byte. */
        public String pdol = PDOL;

        final String pan;
        final String expiry;
        /**
         * Application transaction counter, raised before each GPO reply, so the first reply
         * carries 0001.
         */
        int atc;
        /** The GPO data fields as received, in PDOL order; null before a GPO. */
        public String[] gpoFields;
        /**
         * Hex of the 8-byte cryptogram sent in the most recent GPO reply.
         */
        public String lastCryptogram;

        /** expiry as YYMM. */
        public UnionPayCard(String pan, String expiry) {
            this.pan = pan;
            this.expiry = expiry;
        }

        /** Track 2 equivalent data: PAN D YYMM service code 201, discretionary data, F padding. */
        public String track2() {
            // For a 19-digit PAN this comes to 37 hex digits, so an F is added to make whole bytes
            // (19 of them).
            String t = pan + "D" + expiry + "201" + "0000000000";
            return t.length() % 2 == 0 ? t : t + "F";
        }

        @Override
        public byte[] answer(byte[] apdu) {
            String c = hex(apdu);
            // The exact PPSE select, the same command NfcCodecTest builds with buildSelectCommand;
            // the reply lists one application with this AID, its label and priority 01.
            if (c.equals("00A404000E325041592E5359532E444446303100")) {
                String app = tlv("61", tlv("4F", AID) + tlv("50", hex("UnionPay".getBytes())) + tlv("87", "01"));
                return bytes(tlv("6F", tlv("84", "325041592E5359532E4444463031") + tlv("A5", tlv("BF0C", app))) + "9000");
            }
            // Select by AID; the FCI carries the PDOL under 9F38 only when pdol is not empty.
            if (c.equals("00A4040008" + AID + "00")) {
                String fci = tlv("50", hex("UnionPay".getBytes())) + (pdol.isEmpty() ? "" : tlv("9F38", pdol));
                return bytes(tlv("6F", tlv("84", AID) + tlv("A5", fci)) + "9000");
            }
            // Any GPO command, whatever its length, is handed to gpo to be checked.
            if (c.startsWith("80A80000")) {
                return gpo(c);
            }
            // Every other command gets status 6D00.
            return bytes("6D00");
        }

        private byte[] gpo(String c) {
            // Collects the length of each PDOL entry in order, and their sum, which is the amount
            // of data the GPO must carry.
            java.util.List<Integer> lengths = new java.util.ArrayList<>();
            int total = 0;
            for (int p = 0; p < pdol.length(); p += 2) {
                // a tag whose first byte ends in 1F has a second byte
                p += (Integer.parseInt(pdol.substring(p, p + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
                // After the tag has been skipped, p points at its length byte, and the loop step
                // then skips that byte; for the default PDOL the lengths are 4, 6, 6, 2, 5, 2, 3,
                // 1 and 4, totalling 33.
                lengths.add(Integer.parseInt(pdol.substring(p, p + 2), 16));
                total += lengths.get(lengths.size() - 1);
            }
            // Lc is the byte after CLA INS P1 P2. The command must be header, Lc, 83, the total,
            // the data and a final Le byte, so Lc is the total plus 2 and the string is 10 + 2·Lc
            // + 2 digits long. With no PDOL this means 83 00 and Lc 02. Any mismatch returns 6700.
            int lc = Integer.parseInt(c.substring(8, 10), 16);
            if (c.length() != 10 + 2 * lc + 2 || lc != total + 2
                    || !c.substring(10, 14).equals(String.format("83%02X", total))) {
                return bytes("6700");
            }
            // The data starts after tag 83 and its length and is cut into fields in PDOL order;
            // with an empty PDOL, gpoFields becomes an empty array, not null.
            String data = c.substring(14, 10 + 2 * lc);
            gpoFields = new String[lengths.size()];
            int pos = 0;
            for (int i = 0; i < lengths.size(); i++) {
                gpoFields[i] = data.substring(pos, pos + 2 * lengths.get(i));
                pos += 2 * lengths.get(i);
            }
            atc++;
            String atcHex = String.format("%04X", atc);
            // The cryptogram is the first 8 bytes of the MD5 of PAN, GPO data and ATC joined as
            // one string, so any change in what the terminal sent changes it.
            lastCryptogram = hex(Arrays.copyOf(md5(pan + data + atcHex), 8));
            // The high byte of the ATC is placed near the end of the issuer application data.
            String iad = "07010103A00000010A010000000000" + atcHex.substring(0, 2) + "0000";
            // The format-2 reply (tag 77) carries AIP 7C00, track 2, PAN sequence 01, issuer data,
            // the cryptogram and the ATC.
            return bytes(tlv("77", tlv("82", "7C00") + tlv("57", track2()) + tlv("5F34", "01")
                    + tlv("9F10", iad) + tlv("9F26", lastCryptogram) + tlv("9F36", atcHex)) + "9000");
        }

        private static byte[] md5(String s) {
            try {
                return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            } catch (Exception e) {
                // Java platforms must provide MD5 and UTF-8, so a failure here is rethrown as an
                // unchecked exception.
                throw new IllegalStateException(e);
            }
        }
    }
}
