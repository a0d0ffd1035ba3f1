/*
 * Stand-in for an ANF_01 / G30 Bluetooth card swiper (the device on the far side of the RFCOMM
 * socket that com.cylalix.bluetooth.BluetoothSwiper2 talks to). It answers the frames the driver
 * writes, in the COS it is set to: 0x41 (BLUESYN frames) or 0x42 (41 46 frames, with the command
 * bytes of com.cylalix.bluetooth.TradeApdus). A reader whose name holds "G30" has a PIN pad and
 * adds the PIN block to the card data. The card, the KSN and how replies arrive are fields a test
 * sets.
 */
package com.albeza.v2_pay_library.readers;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SwiperStandIn {

    /** A bank card: its PAN and expiry (YYMM); a chip card is inserted, any other is swiped. */
    public static class Card {
        public final String pan;
        public final String expiry;
        public final boolean chip;
        /** A chip card swiped instead of inserted: the reader asks for the chip (SW 6E 08). */
        public boolean swiped;
        /** A stripe that reads blank: the track data reply is the status word alone. */
        public boolean blank;

        public Card(String pan, String expiry, boolean chip) {
            this.pan = pan;
            this.expiry = expiry;
            this.chip = chip;
        }

        /**
         * Builds the PAN, the separator D, the expiry and a fixed tail. An odd digit count gets a
         * trailing F so the hex packs into whole bytes. A 16-digit PAN gives 16+1+4+13 = 34 digits
         * and is left as is; a 19-digit PAN gives 37, padded to 38 (19 bytes).
         */
        String track2() {
            String t = pan + "D" + expiry + "2201000000000";
            return t.length() % 2 == 0 ? t : t + "F";
        }
    }

    private static final byte[] BLUESYN = "BLUESYN".getBytes();
    /**
     * Delay on the 6E03 no-card reply: available() counts that reply only once
     * SystemClock.uptimeMillis has moved on by this much.
     */
    private static final long CARD_WAIT_MS = 30000;

    /**
     * Every instance ever constructed, and nothing here removes one. at() returns the first match,
     * so a later reader whose address is already taken is never found.
     */
    static final List<SwiperStandIn> all = new ArrayList<SwiperStandIn>();

    public final String name;
    public final String address;
    public final int cos;
    public String ksn = "ANF0120240001";
    /** The card presented at the next trade; null: none comes and the reader times out. */
    public Card card;
    public String pinBlock = "6C1B2A93E05D7F48";
    /** Each reply arrives in two parts this many ms apart (0: in one piece). */
    public long splitMs;
    /** False: the reader has gone quiet and answers nothing. */
    public boolean answering = true;
    /** How many of the next writes fail, as on a link that drops a frame. */
    public int failWrites;
    /** The status word of the COS 0x41 serial (KSN) reply. */
    public String serialSw = "9000";
    /** The heads of the COS 0x41 commands received, in order. */
    public final List<String> heard = new ArrayList<String>();

    /** Keys as loaded (hex, 16 bytes each), null until loaded. */
    public String pinKey, macKey, trackKey;
    public boolean connected;

    /**
     * Runs in parallel with chunks: dueAt.get(i) is the uptime at which chunks.get(i) has arrived.
     * Both lists are always changed together under the instance's monitor.
     */
    private final List<Long> dueAt = new ArrayList<Long>();
    private final List<byte[]> chunks = new ArrayList<byte[]>();
    /**
     * Set by close and cleared by open. While it is set, every stream call throws; connected, by
     * contrast, is only read by the socket shadow.
     */
    private boolean closed;
    /**
     * Twelve hex digits (six bytes). It is replaced by the card-wait and 7E410000 commands and
     * used in the cryptogram and 9F02 of emvTags.
     */
    private String amount = "000000000000";
    /**
     * Raised before each emvTags call, so the first chip reply carries 9F36 0021 and the next
     * carries 0022.
     */
    private int atc = 0x20;

    public SwiperStandIn(String name, String address, int cos) {
        this.name = name;
        this.address = address;
        this.cos = cos;
        all.add(this);
        ReaderAdapterShadow.nearby(name, address);
    }

    static SwiperStandIn at(String address) {
        for (SwiperStandIn s : all) {
            if (s.address.equalsIgnoreCase(address)) {
                return s;
            }
        }
        return null;
    }

    /** The link comes up: a fresh pair of streams. */
    synchronized void open() {
        closed = false;
        connected = true;
        // Replies left from the previous link are dropped here, not in close. They stay queued
        // while the link is down and vanish on reconnect.
        chunks.clear();
        dueAt.clear();
    }

    /** The link goes down: a reader still waiting on the app side gets an IOException. */
    synchronized void close() {
        closed = true;
        connected = false;
    }

    final InputStream appInput = new InputStream() {
        @Override
        public int available() throws IOException {
            // Uses the same monitor as appOutput.write, which queues replies while holding it, so
            // the reading threads and the writing thread see both lists in step.
            synchronized (SwiperStandIn.this) {
                if (closed) {
                    throw new IOException("socket closed");
                }
                int n = 0;
                long now = SystemClock.uptimeMillis();
                // Counts whole chunks from the head that are due and stops at the first one still
                // pending, so a due chunk behind a pending one is not counted. A queued 6E03 reply
                // shows 0 available for 30 s.
                for (int i = 0; i < chunks.size() && dueAt.get(i) <= now; i++) {
                    n += chunks.get(i).length;
                }
                return n;
            }
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        /** What has arrived by now; a read with nothing arrived yet waits for the first part. */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            synchronized (SwiperStandIn.this) {
                if (closed) {
                    throw new IOException("socket closed");
                }
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                long now = SystemClock.uptimeMillis();
                // Always takes the first queued chunk, due or not, and further chunks only if they
                // are already due. With splitMs 50, a read at once gets only the first half, while
                // a read 50 ms later gets the whole frame. With nothing queued, the read returns 0
                // at once rather than blocking or returning -1.
                while (!chunks.isEmpty() && (got.size() == 0 || dueAt.get(0) <= now)) {
                    byte[] c = chunks.remove(0);
                    dueAt.remove(0);
                    got.write(c, 0, c.length);
                }
                byte[] data = got.toByteArray();
                int n = Math.min(len, data.length);
                System.arraycopy(data, 0, b, off, n);
                // Bytes beyond len go back to the head of the queue, due now, so the next read
                // gets them first. Reading 4 of 10 gathered bytes requeues the other 6.
                if (n < data.length) {
                    chunks.add(0, Arrays.copyOfRange(data, n, data.length));
                    dueAt.add(0, now);
                }
                return n;
            }
        }
    };

    final OutputStream appOutput = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        /** The driver writes each command frame in one piece. */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            synchronized (SwiperStandIn.this) {
                // The counter drops on every write to an open link. With failWrites = 2, two
                // writes fail and the third goes through; the counter then keeps falling below
                // zero, which changes nothing. A write to a closed link does not use up a failure.
                if (closed || failWrites-- > 0) {
                    throw new IOException("socket closed");
                }
                // A reader that is not answering accepts the write and drops the frame; it is not
                // kept for later.
                if (answering) {
                    // Each write is parsed as one complete frame. A frame spread over two writes
                    // matches no pattern and gets no reply.
                    command(Arrays.copyOfRange(b, off, off + len));
                }
            }
        }
    };

    private void command(byte[] f) {
        if (startsWith(f, BLUESYN) && f.length >= 9) {
            // A frame is BLUESYN (7 bytes), a two-byte big-endian payload length at offsets 7 and
            // 8, then the payload; 00 05 means five payload bytes at 9..13. Shorter frames get no
            // reply, and neither does any BLUESYN frame sent to a COS 0x42 reader.
            int len = ((f[7] & 0xFF) << 8) | (f[8] & 0xFF);
            if (cos == 0x41 && f.length >= 9 + len) {
                cos41(Arrays.copyOfRange(f, 9, 9 + len));
            }
        } else if (f.length >= 5 && f[0] == 0x41 && f[1] == 0x46) {
            // This length is two BCD bytes: 01 23 gives 1 x 100 + 23 = 123. Replies from send42
            // carry a binary length instead.
            int len = bcd(f[2]) * 100 + bcd(f[3]);
            // The frame must hold len bytes that start with 2F at offset 4, followed at once by
            // the 03 terminator. Anything else is ignored without a reply.
            if (f.length >= 5 + len && f[4 + len] == 0x03 && f[4] == 0x2F) {
                byte[] data = Arrays.copyOfRange(f, 4, 4 + len);
                // A COS 0x41 reader answers the 41 46 probe in BLUESYN framing, so the framing of
                // the reply shows the reader's COS. A COS 0x42 reader answers the probe as F101 in
                // cos42. Other 41 46 frames sent to a COS 0x41 reader are ignored.
                if (data[1] == (byte) 0xF1 && cos == 0x41) {
                    // the connect probe, answered in this reader's own COS
                    send41(hex("9000"), 0);
                } else if (cos == 0x42) {
                    cos42(data);
                }
            }
        }
    }

    /** COS 0x41: APDU-like commands CLA INS P1 P2 Lc data; replies end in SW1 SW2. */
    private void cos41(byte[] c) {
        // The head is CLA INS P1 P2 as hex, and copyOf pads a command shorter than four bytes with
        // zeros. Every head is recorded, even one that matches no branch and so gets no reply.
        String head = toHex(Arrays.copyOf(c, 4));
        heard.add(head);
        if (head.equals("800B0100")) {
            // The reply is one length byte, the KSN as ASCII, then serialSw, which lets a test
            // send an error status. The 13-character default gives length byte 0D.
            send41(concat(new byte[]{(byte) ksn.length()}, ksn.getBytes(), hex(serialSw)), 0);
        } else if (head.equals("800B0900")) {
            // Tag 9F1E with length 08 holds the last eight KSN characters, so ksn needs at least
            // eight.
            send41(concat(hex("9F1E08"), ksn.substring(ksn.length() - 8).getBytes(), hex("9000")), 0);
        } else if (head.equals("7E510000")) {
            // Reads sixty key bytes from offset 5, past the Lc byte: three 20-byte entries in the
            // order PIN, MAC, track.
            send41(loadKeys(Arrays.copyOfRange(c, 5, 65), false) ? hex("9000") : hex("6A80"), 0);
        } else if (head.equals("7E520000")) {
            // wait for a card: 11 01 03 12 01 <timeout> [13 06 <amount>]
            if (c[4] == 0x0E) {
                // Lc 0E marks the optional 13 06 amount element, whose six bytes sit at offsets 13
                // to 18 of the command.
                amount = toHex(Arrays.copyOfRange(c, 13, 19));
            }
            if (card == null) {
                send41(hex("6E03"), CARD_WAIT_MS);
            } else {
                // An inserted chip card gets 6E04; a swiped chip card and a stripe card get 9000.
                send41(card.chip && !card.swiped ? hex("6E04") : hex("9000"), 0);
            }
        } else if (head.equals("7E530100") || head.equals("7E530000")) {
            if (card.chip) {
                // A chip card always gets 6E08 here, swiped or not.
                send41(hex("6E08"), 0);
            } else if (card.blank) {
                send41(hex("9000"), 0);
            } else {
                // Sends the PAN F-padded under F3, the expiry under F4, track 2 under F7, four
                // random bytes under F2 and, on a G30, the PIN block under FA, then 9000. A
                // 16-digit PAN gives F308 followed by its 16 digits.
                send41(concat(hex(tlv("F3", padF(card.pan)) + tlv("F4", card.expiry + "31")
                        + tlv("F7", card.track2()) + tlv("F2", random()) + pinTlv("FA")), hex("9000")), 0);
            }
        } else if (head.equals("7E100000") || head.equals("7E100001")) {
            send41(hex("9000"), 0);
        } else if (head.equals("7E410000")) {
            amount = toHex(Arrays.copyOfRange(c, 5, 11));
            // Sends a 00 byte, then the PAN, track 2, expiry, 5F34, four random bytes under 59
            // and, on a G30, the PIN block under 99. The emvTags follow in the 7E410001 reply.
            send41(concat(hex("00" + tlv("5A", padF(card.pan)) + tlv("57", card.track2())
                    + tlv("5F24", card.expiry + "31") + tlv("5F34", "01") + tlv("59", random())
                    + pinTlv("99")), hex("9000")), 0);
        } else if (head.equals("7E410001")) {
            send41(concat(hex(emvTags()), hex("9000")), 0);
        }
    }

    /** COS 0x42: data 2F c1 c2 ...; replies 41 46 | length | 2F c1 c2 | 00 | SW | data. */
    private void cos42(byte[] d) {
        // Takes the two bytes after 2F, so 2F 1D 01 gives 1D01.
        String cmd = toHex(Arrays.copyOfRange(d, 1, 3));
        if (cmd.equals("F101")) {
            // Answers the probe with the single data byte 42, this reader's COS.
            send42(cmd, "9000", "42", 0);
        } else if (cmd.equals("1D01")) {
            // Tag 06 holds the KSN's ASCII bytes and a 00 byte, so a 13-character KSN gives length
            // 0E.
            send42(cmd, "9000", tlv("06", toHex(ksn.getBytes()) + "00"), 0);
        } else if (cmd.equals("1E04")) {
            // 0E 01 3C, then the three keys in the order PIN, track, MAC
            send42(cmd, loadKeys(Arrays.copyOfRange(d, 6, 66), true) ? "9000" : "6A80", "", 0);
        } else if (cmd.equals("D121")) {
            amount = toHex(Arrays.copyOfRange(d, 12, 18));
            if (card == null) {
                send42(cmd, "6E03", "", CARD_WAIT_MS);
            } else if (card.chip && card.swiped) {
                // Here a swiped chip card is refused at the wait. Under COS 0x41 it passes the
                // wait and is refused only at the track read.
                send42(cmd, "6E08", "", 0);
            } else {
                // Sends data 010102 for an inserted chip card and 010101 for a stripe card.
                send42(cmd, "9000", card.chip ? "010102" : "010101", 0);
            }
        } else if (cmd.equals("1C05")) {
            // Sends three zero bytes, then the chip data and EMV tags. COS 0x42 adds no PIN block,
            // even on a G30.
            send42(cmd, "9000", "000000" + tlv("5A", padF(card.pan)) + tlv("57", card.track2())
                    + tlv("5F24", card.expiry + "31") + tlv("5F34", "01") + tlv("02", random()) + emvTags(), 0);
        } else if (cmd.equals("1C06")) {
            // Sends the stripe data of COS 0x42: PAN under 05, expiry under 06, track 2 under 0A
            // and four random bytes under 04.
            send42(cmd, "9000", "000000" + tlv("05", padF(card.pan)) + tlv("06", card.expiry + "31")
                    + tlv("0A", card.track2()) + tlv("04", random()), 0);
        }
    }

    /**
     * Loads three 20-byte keys (16 key bytes + 4 check bytes, the check being the head of the MD5
     * of the key's hex, as the server issues them). False when a check value does not match.
     */
    private boolean loadKeys(byte[] keys, boolean trackKeySecond) {
        String[] k = new String[3];
        for (int i = 0; i < 3; i++) {
            String key = toHex(Arrays.copyOfRange(keys, i * 20, i * 20 + 16));
            String check = toHex(Arrays.copyOfRange(keys, i * 20 + 16, i * 20 + 20));
            // The check is the first eight hex digits of the MD5 of the key's upper-case hex
            // string, compared ignoring case. Key bytes 00 to 0F are checked against the MD5 of
            // the string 000102...0F.
            if (!md5(key).substring(0, 8).equalsIgnoreCase(check)) {
                return false;
            }
            k[i] = key;
        }
        // The fields change only after all three checks pass, so a bad check leaves the earlier
        // keys loaded.
        pinKey = k[0];
        // The second and third entries are track then MAC for COS 0x42, and MAC then track for COS
        // 0x41.
        trackKey = trackKeySecond ? k[1] : k[2];
        macKey = trackKeySecond ? k[2] : k[1];
        return true;
    }

    private String pinTlv(String tag) {
        // For other readers the element is left out entirely, not sent empty.
        return name.contains("G30") ? tlv(tag, pinBlock) : "";
    }

    private String emvTags() {
        atc++;
        String unpredictable = random();
        // Takes the first 16 hex digits of the MD5 of the PAN, the amount and the ATC in decimal,
        // so the same card and amount give a new value on each trade. A card must be set.
        String ac = md5(card.pan + amount + atc).substring(0, 16).toUpperCase();
        return tlv("9F26", ac) + tlv("9F27", "80") + tlv("9F10", "07010103A00000010A010000000000")
                + tlv("9F37", unpredictable) + tlv("9F36", String.format("%04X", atc)) + tlv("95", "0000000000")
                + tlv("9A", "240501") + tlv("9C", "00") + tlv("9F02", amount) + tlv("5F2A", "0156")
                + tlv("82", "7C00") + tlv("9F1A", "0156") + tlv("9F03", "000000000000") + tlv("9F33", "E0E1C8")
                + tlv("9F34", "3F0000") + tlv("9F35", "22") + tlv("84", "A000000333010102") + tlv("9F41", "00000001");
    }

    private void send41(byte[] payload, long delayMs) {
        // Uses a two-byte big-endian length, so a bare 9000 goes out as BLUESYN 00 02 90 00.
        byte[] head = concat(BLUESYN, new byte[]{(byte) (payload.length >> 8), (byte) payload.length});
        deliver(concat(head, payload), delayMs);
    }

    private void send42(String cmd, String sw, String data, long delayMs) {
        byte[] body = hex("2F" + cmd + "00" + sw + data);
        // Puts a binary two-byte length before the body. The probe reply 2F F1 01 00 90 00 42 is 7
        // bytes, so it goes out as 41 46 00 07 followed by the body.
        deliver(concat(new byte[]{0x41, 0x46, (byte) (body.length >> 8), (byte) body.length}, body), delayMs);
    }

    private void deliver(byte[] frame, long delayMs) {
        long at = SystemClock.uptimeMillis() + delayMs;
        // Frames of four bytes or fewer are never split. The reply's own delay applies to the
        // first half, and the second half comes splitMs later: a 6E03 with splitMs 100 arrives at
        // +30000 and +30100 ms.
        if (splitMs > 0 && frame.length > 4) {
            int half = frame.length / 2;
            add(Arrays.copyOf(frame, half), at);
            add(Arrays.copyOfRange(frame, half, frame.length), at + splitMs);
        } else {
            add(frame, at);
        }
    }

    private void add(byte[] chunk, long at) {
        chunks.add(chunk);
        dueAt.add(at);
    }

    private static String tlv(String tag, String valueHex) {
        // The length is half the hex length, written as two hex digits: tlv("9F27", "80") gives
        // 9F270180.
        return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
    }

    private static String padF(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private static String random() {
        return String.format("%08X", (int) (Math.random() * Integer.MAX_VALUE));
    }

    private static int bcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        return data.length >= prefix.length && Arrays.equals(Arrays.copyOf(data, prefix.length), prefix);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // Takes two hex digits per byte. A trailing odd digit is dropped, and a non-hex digit
            // throws NumberFormatException.
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            // Returns the upper-case hex of the MD5 of the UTF-8 bytes; a checked failure becomes
            // an IllegalStateException.
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
