/*
 * Immutable pair of texts for a day heading; the total is already a display string, not a number.
 */
package cn.albeza.superrepay.bean;

/**
 * Head of one day of arrival (payout) records: the date and that day's arrived total.
 */
public class ArrivalRecordHead {

    private String date;
    private String tv_arrival_amount;

    /**
     * Both values are stored unchanged; no formatting or validation happens here.
     */
    public ArrivalRecordHead(String date, String tv_arrival_amount) {
        this.date = date;
        this.tv_arrival_amount = tv_arrival_amount;
    }

    public String getDate() {
        return date;
    }

    public String getTv_arrival_amount() {
        return tv_arrival_amount;
    }
}
