/*
 * Builds an entry for one card application. create selects SYSTEM_NAME, reads binary files 4 and
 * 5, selects WALLET_ID, then reads the balance and a log of up to 24 records before any parsing. A
 * failed system select, a failed file-4 read or a failed wallet select makes create return null.
 */
package cn.albeza.yfbnfc.emv;

import android.content.res.Resources;

import com.albeza.v2_pay_library.R;

import cn.albeza.yfbnfc.card.apdu.ApduChannel;
import cn.albeza.yfbnfc.card.apdu.ApduResponse;
import cn.albeza.yfbnfc.util.ByteUtil;

import java.util.ArrayList;

final class ApplicationEntry extends BaseEntry {
    private ApplicationEntry(ApduChannel ch, Resources res) {
        super(ch);

        name = res.getString(R.string.name_bj);
    }

    static final ApplicationEntry create(ApduChannel ch, Resources res) {
        if (ch.selectByName(SYSTEM_NAME).isOk()) {
            ApduResponse rspInfo = ch.readBinary(4);
            if (rspInfo.isOk()) {
                ApduResponse rspCounter = ch.readBinary(5);
                if (ch.selectById(WALLET_ID).isOk()) {
                    ApduResponse rspBalance = ch.getBalance(true);

                    ArrayList logRecords = readLog(ch, 24);

                    ApplicationEntry r = new ApplicationEntry(ch, res);
                    r.parseBalance(rspBalance);

                    r.parseRecord(rspInfo, rspCounter);

                    r.parseLog(logRecords);

                    return r;
                }
            }
        }
        return null;
    }

    private void parseRecord(ApduResponse rspInfo, ApduResponse rspCounter) {
        // The info file needs at least 32 bytes. The serial is bytes 0-7 in hex. The version is
        // bytes 8-10, so 01 02 03 gives 01.0203. Validity is two four-byte groups, bytes 24-27 and
        // 28-31, each printed as hex digits. A short or non-OK answer clears all four fields.
        if (rspInfo.isOk() && rspInfo.size() >= 32) {
            byte[] buf = rspInfo.getBytes();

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

            // The counter needs more than 4 bytes. Bytes 1-4 give the value and byte 0 marks it. A
            // zero mark with value 12 prints "12 ", and any other mark prints "12* ".
            if (rspCounter != null && rspCounter.isOk() && rspCounter.size() > 4) {
                buf = rspCounter.getBytes();
                int value = ByteUtil.toInt(buf, 1, 4);
                if (buf[0] == 0x00) {
                    counter = String.format("%d ", value);
                } else {
                    counter = String.format("%d* ", value);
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
