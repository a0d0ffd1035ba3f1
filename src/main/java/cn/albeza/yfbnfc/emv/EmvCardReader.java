/*
 * Reads a contactless bank card over IsoDep and turns it into a BankInfo for a payment of the
 * given amount. readCard runs fixed steps: select the PPSE, take the first AID from its directory,
 * select that AID to get its PDOL, send GET PROCESSING OPTIONS built by buildGpo, then repack the
 * card's answer with buildIcData. buildGpo stores the date and unpredictable number in fields that
 * buildIcData echoes back, so within one read buildGpo must come first. One shared instance holds
 * these per-read fields, and each read overwrites them.
 */
package cn.albeza.yfbnfc.emv;

import android.nfc.tech.IsoDep;
import android.text.TextUtils;

import cn.albeza.yfbnfc.bean.BankInfo;
import cn.albeza.yfbnfc.util.AmountFormatter;
import cn.albeza.yfbnfc.util.AppLog;
import cn.albeza.yfbnfc.util.DateFormatter;
import cn.albeza.yfbnfc.util.HexCodec;
import cn.albeza.yfbnfc.util.TlvDecoder;
import cn.albeza.yfbnfc.util.TlvHexCodec;
import cn.albeza.yfbnfc.util.TlvNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmvCardReader {

    private String logTag = "BankQPBOC";
    /**
     * Created lazily by getInstance and shared by every caller, so the per-read fields below
     * outlive a read until the next one overwrites them.
     */
    private static EmvCardReader instance;
    private byte[] ppseNameBytes = new byte[]{0x32, 0x50, 0x41, 0x59, 0x2E,
            0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31};//2PAY.SYS.DDF01
    private byte[] pseNameBytes = new byte[]{0x31, 0x50, 0x41, 0x59, 0x2E,
            0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31};//1PAY.SYS.DDF01


    /**
     * Per-read state filled during readCard, buildGpo and buildIcData and used by later steps.
     * amount holds the formatted value that buildGpo and buildIcData parse as an int.
     */
    private String amount = "";
    private String transactionDate = "";
    private String aid = "";
    private String serialNo = "";
    private String track2 = "";
    private String unpredictableNumber = "";
    private String bankNo = "";

    public static EmvCardReader getInstance() {
        if (instance == null) {
            instance = new EmvCardReader();
        }

        return instance;
    }

    /**
     * 读取银联卡信息
     * 卡信息流程，按照文档流程理即可
     *
     * @param isoDep
     * @throws Exception
     */
    public void readCard(ResultCallback callBack, IsoDep isoDep, String amount) throws Exception {
        String ppseResponse = "";
        String aidresponse = "";
        String pdol = "";
        String gpoResponse = "";
        String dataBlock = "";
        BankInfo bankInfo = null;
        // The field gets the formatted amount for the GPO and IC data. bankInfo.setAmt below
        // receives the caller's raw parameter instead, because the parameter shadows the field.
        this.amount = AmountFormatter.format(amount);
        //step1:选择PPSE
        ppseResponse = transceive(HexCodec.bytesToHex(HexCodec.buildSelectCommand(ppseNameBytes)), isoDep);
        // transceive returns an empty string when the exchange throws. A four-hex-digit answer is
        // a bare two-byte status word with no data. Either case ends the read with 1639 and a
        // prefix naming the step (tp, af or gp) followed by the raw answer.
        if (TextUtils.isEmpty(ppseResponse) || ppseResponse.length() == 4) {
            callBack.onResult(1639, "tp" + ppseResponse);
            return;
        }
        //Step2:获取aid。提取码或者关键字
        AppLog.log(logTag, "a4:" + ppseResponse);
        // The result is an empty string when no 4F sits under 6F/A5/BF0C/61, and the read still
        // goes on with it.
        aid = extractAid(ppseResponse);
        AppLog.log(logTag, "aid:" + aid);

        //Step3:通过上一步提取的aid形成下一步指令的字节流获得响应
        aidresponse = transceive("00A4040008" + aid + "00", isoDep);
        if (TextUtils.isEmpty(aidresponse) || aidresponse.length() == 4) {
            callBack.onResult(1639, "af" + aidresponse);
            return;
        }
        AppLog.log(logTag, "aid_response:" + aidresponse);
        //Step4:通过前一部的响应信息，提取处9f38的信息标签
        pdol = extractPdol(aidresponse);
        AppLog.log(logTag, "nineF38:" + pdol);
        //Step5:通过前一步获取的9f38信息，封装成一个新的指令，并获得响应
        gpoResponse = transceive(buildGpo(pdol), isoDep);
        if (TextUtils.isEmpty(gpoResponse) || gpoResponse.length() == 4) {
            callBack.onResult(1639, "gp" + gpoResponse);
            return;
        }
        //Step6:组装IC卡信息
        dataBlock = buildIcData(gpoResponse);
        // The channel is closed as soon as the card data is in hand. NfcReader.readCard closes it
        // again in its finally block.
        isoDep.close();

        bankInfo = new BankInfo();
        bankInfo.setAmt(amount);
        bankInfo.setIcMsg(dataBlock);
        bankInfo.setSeq(serialNo);
        bankInfo.setTrack2(track2);

        // Trade time comes from the phone's clock at this point, as twelve digits running from a
        // two-digit year down to seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        bankInfo.setTradeTime(format.format(Calendar.getInstance().getTime()));
        // The PAN is the track2 part before '='. buildIcData turned the D separator into '='.
        // Without '=', bankNo stays empty for this read.
        bankNo = "";
        if (!TextUtils.isEmpty(track2)) {
            if (track2.contains("=")) {
                bankNo = track2.substring(0, track2.indexOf("="));
            }
        }
        bankInfo.setBankNo(bankNo);
        // 1638 is sent only here, after every step above has succeeded.
        callBack.onResult(1638, bankInfo);
    }

    /**
     * Sends one hex-encoded APDU and returns the whole answer as hex, with the trailing status
     * word included. Any exception from encoding or transceive is printed and becomes an empty
     * string, which readCard treats as a failure.
     */
    private String transceive(String send, IsoDep isoDep) {
        byte[] responseBytes;
        try {
            responseBytes = isoDep.transceive(HexCodec.hexToBytes(send));
            AppLog.log(logTag, "send=" + send + "\n" + "response=" + HexCodec.bytesToHex(responseBytes));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return HexCodec.bytesToHex(responseBytes);
    }

    /**
     * 解析得到aid
     *
     * @param response
     * @return
     * @throws Exception
     */
    private String extractAid(String response) throws Exception {
        // Walks the PPSE answer one level at a time: FCI 6F, then A5, then BF0C, then each
        // directory entry 61. It returns the hex value of the first 4F it meets. Each level gets a
        // fresh decoder because a constructed tag's value is parsed again as its own TLV list.
        // Other tags are only logged, and a missing level anywhere yields an empty string.
        TlvDecoder tlvDecoder = new TlvDecoder();
        tlvDecoder.parse(TlvHexCodec.toBytes(response));
        Enumeration<TlvNode> en = tlvDecoder.elements();
        TlvNode tlv = null;
        while (en.hasMoreElements()) {
            tlv = en.nextElement();
            AppLog.log(logTag, String.format("tag:%s,value:%s", Integer.toHexString(tlv.getTag()), TlvHexCodec.toHex(tlv.getValue())));
            if (tlv.getTag() == 0x6f) {
                TlvDecoder tlvDecoder2 = new TlvDecoder();
                tlvDecoder2.parse(tlv.getValue());
                Enumeration<TlvNode> en2 = tlvDecoder2.elements();
                while (en2.hasMoreElements()) {
                    TlvNode tlv2 = en2.nextElement();
                    AppLog.log(logTag, String.format("tag:%s,value:%s", Integer.toHexString(tlv2.getTag()), TlvHexCodec.toHex(tlv2.getValue())));
                    if (tlv2.getTag() == 0xa5) {
                        TlvDecoder tlvDecoder3 = new TlvDecoder();
                        tlvDecoder3.parse(tlv2.getValue());
                        Enumeration<TlvNode> en3 = tlvDecoder3.elements();
                        while (en3.hasMoreElements()) {
                            TlvNode tlv3 = en3.nextElement();
                            AppLog.log(logTag, String.format("tag:%s,value:%s", Integer.toHexString(tlv3.getTag()), TlvHexCodec.toHex(tlv3.getValue())));
                            if (tlv3.getTag() == 0xbf0c) {
                                TlvDecoder tlvDecoder4 = new TlvDecoder();
                                tlvDecoder4.parse(tlv3.getValue());
                                Enumeration<TlvNode> en4 = tlvDecoder4.elements();
                                while (en4.hasMoreElements()) {
                                    TlvNode tlv4 = en4.nextElement();
                                    AppLog.log(logTag, String.format("tag:%s,value:%s", Integer.toHexString(tlv4.getTag()), TlvHexCodec.toHex(tlv4.getValue())));
                                    // Only a directory entry (61) of BF0C is parsed as a template.
                                    if (tlv4.getTag() == 0x61) {
                                        TlvDecoder tlvDecoder5 = new TlvDecoder();
                                        tlvDecoder5.parse(tlv4.getValue());
                                        Enumeration<TlvNode> en5 = tlvDecoder5.elements();
                                        while (en5.hasMoreElements()) {
                                            TlvNode tlv5 = en5.nextElement();
                                            AppLog.log(logTag, String.format("tag:%s,value:%s", Integer.toHexString(tlv5.getTag()), TlvHexCodec.toHex(tlv5.getValue())));
                                            // When several applications are listed, the first
                                            // directory entry holding a 4F decides the AID.
                                            if (tlv5.getTag() == AID_TAG) {
                                                return TlvHexCodec.toHex(tlv5.getValue());
                                            }
                                        }

                                    }

                                }

                            }

                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * 解析pdol
     *
     * @param response
     * @return
     * @throws Exception
     */
    private String extractPdol(String response) throws Exception {
        // Same descent as extractAid but stopping at A5 under 6F. It returns the hex value of
        // 9F38, or an empty string when that tag is absent. The value is the raw PDOL: tag and
        // length pairs with no data.
        TlvDecoder tlvDecoder = new TlvDecoder();
        tlvDecoder.parse(TlvHexCodec.toBytes(response));
        Enumeration<TlvNode> en = tlvDecoder.elements();
        TlvNode tlv = null;
        while (en.hasMoreElements()) {
            tlv = en.nextElement();
            AppLog.log(logTag, String.format("tag:%s,value:%s", Integer.toHexString(tlv.getTag()), TlvHexCodec.toHex(tlv.getValue())));
            if (tlv.getTag() == 0x6f) {
                TlvDecoder tlvDecoder2 = new TlvDecoder();
                tlvDecoder2.parse(tlv.getValue());
                Enumeration<TlvNode> en2 = tlvDecoder2.elements();
                while (en2.hasMoreElements()) {
                    tlv = en2.nextElement();
                    AppLog.log(logTag, String.format("tag:%s,value:%s", Integer.toHexString(tlv.getTag()), TlvHexCodec.toHex(tlv.getValue())));
                    if (tlv.getTag() == 0xa5) {
                        TlvDecoder tlvDecoder3 = new TlvDecoder();
                        tlvDecoder3.parse(tlv.getValue());
                        Enumeration<TlvNode> en3 = tlvDecoder3.elements();
                        while (en3.hasMoreElements()) {
                            tlv = en3.nextElement();
                            AppLog.log(logTag, String.format("tag:%s,value:%s", Integer.toHexString(tlv.getTag()), TlvHexCodec.toHex(tlv.getValue())));
                            if (tlv.getTag() == 0x9f38) {
                                return TlvHexCodec.toHex(tlv.getValue());
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * 封装gpo基本指令
     *
     * @param tlvString
     * @return
     */
    private String buildGpo(String tlvString) {
        // Builds the GPO command as a hex string. Its data is the PDOL filled with terminal
        // values, or an empty 83 template when the card asked for nothing.
        String gpo = "";
        String gpo_data_first_string = "";
        List<Map<String, String>> dataList = null;
        int count = 0;
        int n = 0;
        AppLog.log(logTag, "packagingGpo=" + tlvString);
        if (TextUtils.isEmpty(tlvString)) {
            // With no PDOL the data is just 8300, so Lc is 02 and Le is 00.
            gpo = "80A8000002830000";
            // The IC data still reports a 9A date and 9F37 number of this read.
            transactionDate = DateFormatter.format("yyMMdd");
            unpredictableNumber = HexCodec.randomHex(8);
        } else {
            StringBuilder strBuilder = new StringBuilder();
            StringBuilder tlvBuilder = new StringBuilder();
            strBuilder.append("80A80000");
            tlvBuilder.append("83");
            // Each map links a PDOL tag to a one-letter placeholder and the value the terminal
            // supplies. The placeholders G to S are not hex digits, so putting a hex value in for
            // one letter never creates or removes another letter.
            dataList = new ArrayList<Map<String, String>>();
            Map map = new HashMap<String, String>();
            map.put("key", "9F66");
            map.put("value", "24800000");
            map.put("id", "G");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "9F02");//金额N12
            // amount must be a decimal string that fits in an int, or parseInt throws and the read
            // fails. It is zero-padded to 12 digits, so 100 becomes 000000000100.
            map.put("value", String.format("%012d", Integer.parseInt(amount)));
            map.put("id", "H");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "9F03");//其他金额N12
            map.put("value", "000000000000");
            map.put("id", "I");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "9F1A");//终端国家代码N4
            map.put("value", "0156");
            map.put("id", "J");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "95");//终端验证结果B10
            map.put("value", "0000000000");
            map.put("id", "K");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "5F2A");//交易货币代码 N4
            map.put("value", "0156");
            map.put("id", "L");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "9A");//交易日期 N6
            // Kept in the field so buildIcData reports the same 9A that the card received.
            transactionDate = DateFormatter.format("yyMMdd");
            map.put("value", transactionDate);
            map.put("id", "M");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "9C");//交易类型 N2
            map.put("value", "00");
            map.put("id", "N");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "9F37");//不可预知数 B8
            // Kept in the field, like the date, so buildIcData echoes the exact 9F37 sent to the
            // card.
            unpredictableNumber = HexCodec.randomHex(8);
            AppLog.log(logTag, "9F37="+unpredictableNumber);
            map.put("value", unpredictableNumber);
            map.put("id", "O");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "9F21");//交易时间 N6
            map.put("value", DateFormatter.format("HHmmss"));
            map.put("id", "P");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "9F4E");//商户名称 ANS1-99
            map.put("value", "0000000000000000000000000000000000000001");
            map.put("id", "Q");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "8A");//授权响应码 AN2
            map.put("value", "0000");
            map.put("id", "R");
            dataList.add(map);
            map = new HashMap<String, String>();
            map.put("key", "DF60");//交易状态同步标识 AN2
            map.put("value", "00");
            map.put("id", "S");
            dataList.add(map);

            // Two passes turn the PDOL into data. The first replaces each tag plus a two-digit
            // length with its letter, so 9F66049F0206 becomes GH. The second replaces each letter
            // with its value, giving 24800000 followed by the 12-digit amount.
            count = dataList.size();
            gpo_data_first_string = tlvString;
            for (n = 0; n < count; n++) {
                gpo_data_first_string = gpo_data_first_string.replaceAll(dataList.get(n).get("key") + "\\d{2}", dataList.get(n).get("id"));
            }
            AppLog.log(logTag, "packagingGpo ninef38  first for content="+gpo_data_first_string);
            for (n = 0; n < count; n++) {
                gpo_data_first_string = gpo_data_first_string.replace(dataList.get(n).get("id"), dataList.get(n).get("value"));
            }
            AppLog.log(logTag, "packagingGpo ninef38  second for content="+gpo_data_first_string);
            // Wraps the data in tag 83 with its byte count, then adds the header, Lc and a
            // trailing 00. The counts are formatted as lowercase hex. In the GH example, 10 data
            // bytes give 830a, and the resulting 12 bytes give the command 80A800000c830a...00.
            gpo_data_first_string = tlvBuilder.append(String.format("%02x", gpo_data_first_string.length() / 2)).append(gpo_data_first_string).toString();
            strBuilder.append(String.format("%02x", gpo_data_first_string.length() / 2)).append(gpo_data_first_string);
            gpo = strBuilder.append("00").toString();
        }
        return gpo;
    }

    /**
     * 组装IC卡信息
     * @param gpoResponse
     * @return
     * @throws Exception
     */
    private String buildIcData(String gpoResponse) throws Exception {

        String s = "";
        TlvDecoder tlvDecoder = new TlvDecoder();
        // Parses the GPO answer, takes the value of template 77 and parses that into the same
        // decoder. Later lookups therefore read the card's data elements directly.
        tlvDecoder.parse(TlvHexCodec.toBytes(gpoResponse));
        s = tlvDecoder.getValue(0x77);
        tlvDecoder.parse(TlvHexCodec.toBytes(s));
        TlvDecoder tlvDecoder2 = new TlvDecoder();


        // The PAN sequence number gets a leading 0, so 01 becomes 001.
        serialNo = "0"+tlvDecoder.getValue(PAN_SN_TAG);
        // Track 2 is made uppercase hex. D becomes the '=' separator and every F is dropped, so
        // 1234D5678F turns into 1234=5678.
        track2 = tlvDecoder.getValue(TRACK2_TAG).toUpperCase();
        track2 = track2.replace("D", "=");
        track2 = track2.replace("F", "");
        // Assembles the outgoing IC data in this fixed order. 9F26, 9F10, 9F36 and 82 are copied
        // from the GPO answer, and 9F37 and 9A are the values kept by buildGpo. 95, 9C, 9F02,
        // 5F2A, 9F1A and 9F03 repeat the values put into the PDOL data. 84 is the AID from
        // extractAid, and the rest are terminal constants.
        putTlv(0x9f26, tlvDecoder.getValue(0x9f26), tlvDecoder2);
        putTlv(0x9f27, "80", tlvDecoder2);
        putTlv(0x9f10, tlvDecoder.getValue(0x9f10), tlvDecoder2);
        putTlv(0x9f37, unpredictableNumber, tlvDecoder2);
        putTlv(0x9f36, tlvDecoder.getValue(0x9f36), tlvDecoder2);
        putTlv(0x95, "0000000000", tlvDecoder2);
        putTlv(0x9a, transactionDate, tlvDecoder2);
        putTlv(0x9c, "00", tlvDecoder2);
        // The same int parse and 12-digit padding as in buildGpo, so both carry the same amount.
        putTlv(0x9f02, String.format("%012d", Integer.parseInt(amount)), tlvDecoder2);
        putTlv(0x5f2a, "0156", tlvDecoder2);
        putTlv(0x82, tlvDecoder.getValue(0x82), tlvDecoder2);
        putTlv(0x9f1a, "0156", tlvDecoder2);
        putTlv(0x9f03, "000000000000", tlvDecoder2);
        putTlv(0x9f33, "604800", tlvDecoder2);
        putTlv(0x9f34, "000000", tlvDecoder2);
        putTlv(0x9f35, "34", tlvDecoder2);
        putTlv(0x9f1e, "3132333435363738", tlvDecoder2);
        putTlv(0x84, aid, tlvDecoder2);
        putTlv(0x9f09, "0001", tlvDecoder2);
        putTlv(0x9f41, "00000001", tlvDecoder2);
        s = TlvHexCodec.toHex(tlvDecoder2.toBytes());
        AppLog.log(logTag, "packagingIC s="+s);
        return s;
    }

    /**
     * Appends one TLV to the target decoder, with the hex value converted to bytes.
     */
    private void putTlv(int tag, String value, TlvDecoder tlvDecoder) {
        TlvNode tlvNode = new TlvNode();
        tlvNode.setTag(tag);
        tlvNode.setValue(TlvHexCodec.toBytes(value));
        tlvDecoder.add(tlvNode);
    }

    /**
     * Tags read from the card: 4F in a PPSE directory entry, and 5F34 and 57 inside template 77.
     */
    private static final int AID_TAG = 0x4f;
    private static final int PAN_SN_TAG = 0x5f34;
    private static final int TRACK2_TAG = 0x57;
}
