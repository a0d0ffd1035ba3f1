/*
 * Immutable holder for one payout row, built through its constructor and read through getters. All
 * three values stay text, so callers parse amounts and times themselves.
 */
package cn.albeza.superrepay.bean;

/**
 * One arrival (payout) record. settle_type "1" is T0, "3" and "4" are T1, anything else a manual
 * withdrawal; create_time is "yyyy-MM-dd HH:mm..." text.
 */
public class ArrivalRecordChildEntity {

    private String settle_type;
    private String create_time;
    private String out_amount;

    /**
     * Arguments are stored exactly as given, with no parsing and no null checks.
     */
    public ArrivalRecordChildEntity(String settle_type, String create_time, String out_amount) {
        this.settle_type = settle_type;
        this.create_time = create_time;
        this.out_amount = out_amount;
    }

    public String getSettle_type() {
        return settle_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getOut_amount() {
        return out_amount;
    }
}
