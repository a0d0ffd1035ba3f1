/*
 * Builds an entry by probing every place an application might sit and keeping whatever answers. A
 * balance is read first, then AIDs are gathered from record templates of SFIs 1 to 31 and each is
 * selected through selectAid. Every selected application contributes its log, and info file 21 is
 * read from it. DEFAULT_AID and then WALLET_ID are tried only while no OK info file has been read.
 * create returns null when neither SYSTEM_NAME nor MASTER_FILE_ID can be selected, or when nothing
 * was found.
 */
package cn.albeza.yfbnfc.emv;

import android.content.res.Resources;

import com.albeza.v2_pay_library.R;

import cn.albeza.yfbnfc.card.apdu.ApduChannel;
import cn.albeza.yfbnfc.card.apdu.ApduResponse;
import cn.albeza.yfbnfc.card.apdu.TagId;
import cn.albeza.yfbnfc.card.apdu.TlvTemplate;
import cn.albeza.yfbnfc.util.ByteUtil;

import java.util.ArrayList;

/**
 * Last-resort reader. It tries AIDs found in records, then DEFAULT_AID, then WALLET_ID. It builds
 * an entry if any balance, info file, log or AID turned up.
 */
final class FallbackEntry extends BaseEntry {
    private FallbackEntry(ApduChannel ch, byte[] aid, Resources res) {
        super(ch);

        // The name is the final AID in hex, or a resource label when the last attempt selected
        // nothing.
        name = aid != null ? ByteUtil.toHex(aid, 0, aid.length) : res.getString(R.string.name_unknowntag);
    }

    static final FallbackEntry create(ApduChannel ch, Resources res) {
        FallbackEntry r = null;
        // Either the named system directory or the master file must answer before anything is
        // read.
        boolean selected = ch.selectByName(SYSTEM_NAME).isOk() || ch.selectById(MASTER_FILE_ID).isOk();

        if (selected) {
            // This first balance read follows the system select, before any AID has been selected.
            ApduResponse rspBalance = readBalance(ch);

            ArrayList logRecords = new ArrayList();
            byte[] aid = null;
            ApduResponse rspInfo = null;
            ArrayList<byte[]> records = collectRecords(ch);

            // Logs from every selectable AID are added together. The balance is retried only while
            // not OK, and the info file is read only until one succeeds. aid ends as the result of the
            // last record, which may be null.
            for (byte[] sfiRecord : records) {
                aid = selectAid(ch, sfiRecord);

                if (aid != null) {
                    if (!rspBalance.isOk()) {
                        rspBalance = readBalance(ch);
                    }

                    if (rspInfo == null || !rspInfo.isOk()) {
                        rspInfo = ch.readBinary(21);
                    }

                    logRecords.addAll(readLog(ch, 24));
                }
            }

            if (rspInfo == null || !rspInfo.isOk()) {
                // Unlike the record loop, this step replaces any earlier failed info answer with a
                // fresh read.
                aid = selectAid(ch, DEFAULT_AID);

                if (aid != null) {
                    if (!rspBalance.isOk()) {
                        rspBalance = readBalance(ch);
                    }

                    rspInfo = ch.readBinary(21);

                    logRecords.addAll(readLog(ch, 24));
                }
            }

            if ((rspInfo == null || !rspInfo.isOk()) && ch.selectById(WALLET_ID).isOk()) {
                // WALLET_ID is selected by file id rather than by name, and its bytes become the
                // entry name.
                aid = WALLET_ID;

                if (!rspBalance.isOk()) {
                    rspBalance = readBalance(ch);
                }

                rspInfo = ch.readBinary(21);

                logRecords.addAll(readLog(ch, 24));
            }

            // A non-null rspInfo counts here even when its status is not OK.
            if (rspBalance.isOk() ||
                    rspInfo != null ||
                    !logRecords.isEmpty() ||
                    aid != null) {
                r = new FallbackEntry(ch, aid, res);
                r.parseBalance(rspBalance);
                if (rspInfo != null) {
                    r.parseInfo(rspInfo, 0, false);
                }
                r.parseLog(logRecords);
            }
        }

        return r;
    }

    private static byte[] selectAid(ApduChannel ch, byte[] aid) {
        // Each attempt goes back to the system directory or the master file first, so one AID's
        // select does not depend on the one before it.
        boolean selected = ch.selectByName(SYSTEM_NAME).isOk() || ch.selectById(MASTER_FILE_ID).isOk();

        if (selected) {
            ApduResponse rsp = ch.selectByName(aid);
            if (rsp.isOk()) {
                TlvTemplate tlvTemplate = TlvTemplate.parse(rsp);
                // With an FCI 6F that carries a DF name, the card's name is returned, and it can
                // differ from the requested bytes.
                if (tlvTemplate.tag.match((byte) 0x6f)) {
                    TlvTemplate nestedTlvTemplate = tlvTemplate.find(TagId.DF_NAME);
                    if (nestedTlvTemplate != null) {
                        return nestedTlvTemplate.value.getBytes();
                    }
                }
                // selected, but no name in the answer: keep the requested one
                return aid;
            }
        }

        return null;
    }

    private static ArrayList<byte[]> collectRecords(ApduChannel ch) {
        ArrayList<byte[]> potentialRecords = new ArrayList<byte[]>();

        // Every SFI from 1 to 31 is scanned. Records are read from 1 upward until a read fails or
        // a record holds no AID, which ends only that SFI.
        for (int sfi = 1; sfi <= 31; sfi++) {
            int record = 1;

            ApduResponse rsp = ch.readRecord(sfi, record);
            while (rsp.isOk()) {
                byte[] potentialRecord = extractSfiRecord(rsp);
                if (potentialRecord != null) {
                    potentialRecords.add(potentialRecord);

                    rsp = ch.readRecord(sfi, ++record);
                } else {
                    break;
                }
            }
        }

        return potentialRecords;
    }

    private static byte[] extractSfiRecord(ApduResponse rsp) {
        TlvTemplate tlvTemplate = TlvTemplate.parse(rsp);

        // Only a record template 70 that holds an application template with an AID counts, and its
        // AID bytes are returned.
        if (tlvTemplate.tag.match((byte) 0x70)) {
            TlvTemplate nestedTlv = tlvTemplate.find(TagId.APP_TEMPLATE);

            if (nestedTlv != null) {
                nestedTlv = nestedTlv.find(TagId.AID);

                if (nestedTlv != null) {
                    return nestedTlv.value.getBytes();
                }
            }
        }

        return null;
    }

    private static ApduResponse readBalance(ApduChannel ch) {
        // Tries getBalance(true) first and falls back to getBalance(false). When both fail, the
        // second response is returned.
        ApduResponse rspBalance = ch.getBalance(true);
        if (!rspBalance.isOk()) {
            rspBalance = ch.getBalance(false);
        }

        return rspBalance;
    }
}
