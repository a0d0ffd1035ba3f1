/*
 * Immutable heading for one day; the two totals are doubles, while the date and the method stay
 * text.
 */
package cn.albeza.superrepay.bean;

/**
 * Head of one day of collection records: the date, the T1 and T0 totals and the settlement
 * method ("0" or "1") that prefixes each record's status.
 */
public class TransactionRecordHead {

    private String trans_date;
    /**
     * Doubles, so sums of decimal amounts can carry binary rounding error; format them before
     * showing.
     */
    private double t1Money;
    private double t0Money;
    /**
     * A string code, not a number; compare it with equals.
     */
    private String settlement_method;

    public TransactionRecordHead(String trans_date, double t1Money, double t0Money, String settlement_method) {
        this.trans_date = trans_date;
        this.t1Money = t1Money;
        this.t0Money = t0Money;
        this.settlement_method = settlement_method;
    }

    public String getTrans_date() {
        return trans_date;
    }

    public double getT1Money() {
        return t1Money;
    }

    public double getT0Money() {
        return t0Money;
    }

    public String getSettlement_method() {
        return settlement_method;
    }
}
