/*
 * Payment-result reply whose data holds seven display strings, readable only through getters.
 */
package cn.albeza.superrepay.bean;

/**
 * Result of a payment order: order number, amounts (repayment, deposit, fee, total) and the
 * repayment time and cycle, all as display strings.
 */
public class PaySuccBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String resOrderNo;
        private String repayAmount;
        private String ensureAmount;
        private String repayFee;
        /**
         * Used as sent; this class does not check it against the sum of the other amounts.
         */
        private String transTotle;
        private String repayTime;
        /**
         * repayTime and repayCycle are display texts, not parsed dates.
         */
        private String repayCycle;

        public String getResOrderNo() {
            return resOrderNo;
        }

        public String getRepayAmount() {
            return repayAmount;
        }

        public String getEnsureAmount() {
            return ensureAmount;
        }

        public String getRepayFee() {
            return repayFee;
        }

        public String getTransTotle() {
            return transTotle;
        }

        public String getRepayTime() {
            return repayTime;
        }

        public String getRepayCycle() {
            return repayCycle;
        }
    }
}
