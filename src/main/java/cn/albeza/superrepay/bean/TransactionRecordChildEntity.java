/*
 * Immutable holder for one collection row; every value is text and no parsing happens here.
 */
package cn.albeza.superrepay.bean;

/**
 * One collection record. pay_method "1" NFC, "2" Alipay, "3" WeChat, "4" quick pay; trans_time is
 * "yyyy-MM-dd HH:mm..." text; gather_code is the confirmation code, possibly null.
 */
public class TransactionRecordChildEntity {

    private String pay_method;
    /**
     * The status text that the day's settlement_method is put in front of, as
     * TransactionRecordHead describes.
     */
    private String settle_status_n;
    private String trans_time;
    /**
     * The amount as text; parse it before summing it into a day total.
     */
    private String trans_amount;
    private String gather_code;

    /**
     * All five arguments are stored as given and none is checked, so a null pay_method stays null.
     */
    public TransactionRecordChildEntity(String pay_method, String settle_status_n, String trans_time,
                                        String trans_amount, String gather_code) {
        this.pay_method = pay_method;
        this.settle_status_n = settle_status_n;
        this.trans_time = trans_time;
        this.trans_amount = trans_amount;
        this.gather_code = gather_code;
    }

    public String getPay_method() {
        return pay_method;
    }

    public String getSettle_status_n() {
        return settle_status_n;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public String getTrans_amount() {
        return trans_amount;
    }

    public String getGather_code() {
        return gather_code;
    }
}
