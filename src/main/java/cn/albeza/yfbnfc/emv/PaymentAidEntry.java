/*
 * Recognizes one card application by selecting a fixed AID after the system directory. It then
 * reads info file 21, the balance and a log of up to 24 records into an entry. create returns null
 * when either select fails.
 */
package cn.albeza.yfbnfc.emv;

import android.content.res.Resources;

import com.albeza.v2_pay_library.R;

import cn.albeza.yfbnfc.card.apdu.ApduChannel;
import cn.albeza.yfbnfc.card.apdu.ApduResponse;

import java.util.ArrayList;

final class PaymentAidEntry extends BaseEntry {
    private static final byte[] aidBytes =
            new byte[] {
                    (byte) 0xa0,
                    0x00,
                    0x00,
                    0x00,
                    0x03,
                    (byte) 0x86,
                    (byte) 0x98,
                    0x07,
                    0x01
            };

    private PaymentAidEntry(ApduChannel ch, Resources res) {
        super(ch);

        name = res.getString(R.string.name_cac);
    }

    static final PaymentAidEntry create(ApduChannel ch, Resources res) {
        PaymentAidEntry r = null;

        if (ch.selectByName(SYSTEM_NAME).isOk() && ch.selectByName(aidBytes).isOk()) {
            // The info and balance answers go to the parsers without a status check here.
            // parseInfo starts at offset 4 for this application.
            ApduResponse rspInfo = ch.readBinary(21);
            ApduResponse rspBalance = ch.getBalance(true);

            ArrayList logRecords = readLog(ch, 24);

            r = new PaymentAidEntry(ch, res);
            r.parseBalance(rspBalance);
            r.parseInfo(rspInfo, 4, false);

            r.parseLog(logRecords);
        }

        return r;
    }
}
