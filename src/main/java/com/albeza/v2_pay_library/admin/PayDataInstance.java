/*
 * Plain holder for one payment's input fields. Setters store exactly what they are given, with no
 * checks or conversion, so amount stays the text it was set to. setEmpty clears everything so the
 * same object can carry the next request.
 */
package com.albeza.v2_pay_library.admin;

/**
 * Data of one payment request, filled by the PaySdkBuilder setters and read by the SDK screens.
 */
public class PayDataInstance {

    /**
     * Every String field starts null and stays null until its setter is called. Readers must allow
     * for null.
     */
    private String merchantNo;
    private String merchantType;
    private String phone;
    private String amount;
    private String memberId;
    private String orderId;
    private String ksn;
    private String fastGetMoney;
    /**
     * Defaults to false, both on a new object and after setEmpty.
     */
    private boolean nfc;

    /**
     * Back to the state of a new object: every field null (false for nfc), so the goTo checks see a
     * field that was not set again as missing.
     */
    public void setEmpty() {
        merchantNo = null;
        merchantType = null;
        phone = null;
        amount = null;
        memberId = null;
        orderId = null;
        ksn = null;
        fastGetMoney = null;
        nfc = false;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public void setMerchantType(String merchantType) {
        this.merchantType = merchantType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getFastGetMoney() {
        return fastGetMoney;
    }

    public void setFastGetMoney(String fastGetMoney) {
        this.fastGetMoney = fastGetMoney;
    }

    public void setNfc(boolean nfc) {
        this.nfc = nfc;
    }
}
