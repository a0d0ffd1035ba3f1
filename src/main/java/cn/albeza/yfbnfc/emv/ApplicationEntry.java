package cn.albeza.yfbnfc.emv;

import android.content.res.Resources;

import com.albeza.v2_pay_library.R;

import cn.albeza.yfbnfc.card.apdu.ApduChannel;
import cn.albeza.yfbnfc.card.apdu.ApduResponse;
import cn.albeza.yfbnfc.util.ByteUtil;

import java.util.ArrayList;

/**
 * Built only when the system select, the read of file 4 and the wallet select all succeed;
 * otherwise create returns null.
 */
final class ApplicationEntry extends BaseEntry {
    private ApplicationEntry(ApduChannel ch, Resources res) {
        super(ch);

        name = res.getString(R.string.name_bj);
    }

    static final ApplicationEntry create(ApduChannel ch, Resources res) {
        if (ch.selectByName(SYSTEM_NAME).isOk()) {
            ApduResponse card_uid = ch.readBinary(4);
            if (card_uid.isOk()) {
                // Not checked here. parseRecord requires isOk and more than 4 bytes before using
                // it.
                ApduResponse rsa_pub_key_mod = ch.readBinary(5);
                if (ch.selectById(WALLET_ID).isOk()) {
                    ApduResponse iper = ch.getBalance(true);

                    ArrayList payment_apps = readLog(ch, 24);

                    ApplicationEntry r = new ApplicationEntry(ch, res);
                    r.parseBalance(iper);

                    r.parseRecord(card_uid, rsa_pub_key_mod);

                    r.parseLog(payment_apps);

                    return r;
                }
            }
        }
        return null;
    }

    private void parseRecord(ApduResponse card_uid, ApduResponse rsa_pub_key_modulus) {
        // Needs at least 32 bytes: bytes 0-7 are the serial, 8-10 the version and 24-31 the
        // validity. For example 20 24 01 01 20 29 12 31 gives "2024.01.01 - 2029.12.31".
        if (card_uid.isOk() && card_uid.size() >= 32) {
            byte[] buf = card_uid.getBytes();

            serial = ByteUtil.toHex(buf, 0, 8);
            version = String.format("%02X.%02X%02X", buf[8], buf[9], buf[10]);
            validity =
                    String.format(
                            "%02X%02X.%02X.%02X - %02X%02X.%02X.%02X",
                            buf[24],
                            buf[25],
                            buf[26],
                            buf[27],
                            buf[28],
                            buf[29],
                            buf[30],
                            buf[31]);
            counter = null;

            if (rsa_pub_key_modulus != null && rsa_pub_key_modulus.isOk() && rsa_pub_key_modulus.size() > 4) {
                buf = rsa_pub_key_modulus.getBytes();
                // The counter comes from bytes 1-4. A non-zero byte 0 adds the "*" mark.
                int i_value = ByteUtil.toInt(buf, 1, 4);
                if (buf[0] == 0x00) {
                    counter = String.format("%d ", i_value);
                } else {
                    counter = String.format("%d* ", i_value);
                }
            }
        } else {
            counter = null;
            validity = null;
            version = null;
            serial = null;
        }
    }
}
