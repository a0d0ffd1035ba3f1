/*
 * Holds the balance reply: the inherited status and msg plus a list whose entries carry three
 * amounts as doubles, readable only through getters.
 */
package cn.albeza.superrepay.bean;

import java.util.List;

/**
 * Account balances for withdrawal: the first entry holds the available balance (avaliBalance, as
 * the server spells it), the frozen amount and the withdrawal fee.
 */
public class AccInfoBean extends CommonBean {

    /**
     * Not initialised here, so it is null until filled; check for null and for an empty list
     * before reading the first entry.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private double avaliBalance;
        private double freezeAmount;
        private double cashFee;

        public double getAvaliBalance() {
            return avaliBalance;
        }

        public double getFreezeAmount() {
            return freezeAmount;
        }

        public double getCashFee() {
            return cashFee;
        }
    }
}
