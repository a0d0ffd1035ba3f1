/*
 * A plain holder of strings, filled by setters and read by getters with no checks or conversion;
 * every field is null until it is set. Being Serializable, an instance can be passed whole in an
 * Intent extra or a Bundle.
 */
package cn.albeza.yfbnfc.bean;

import java.io.Serializable;

/**
 * One contactless bank-card read: amount, field-55 IC data, card sequence number, track 2
 * ("PAN=..."), trade time (yyMMddHHmmss) and card number.
 */
public class BankInfo implements Serializable {

    private String amt;
    private String icMsg;
    private String seq;
    private String track2;
    /**
     * Stored exactly as given; nothing here checks that it has the twelve-digit form.
     */
    private String tradeTime;
    private String bankNo;

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getIcMsg() {
        return icMsg;
    }

    public void setIcMsg(String icMsg) {
        this.icMsg = icMsg;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }
}
