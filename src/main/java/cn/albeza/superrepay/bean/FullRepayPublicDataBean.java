/*
 * Carries a response that extends CommonBean with one data object of full-repayment parameters.
 * DataBean groups a fee rate and a single fee as floats, a plan change time as text, and two
 * begin/end pairs of long amounts. Each getter returns its stored value unchanged, with no
 * conversion.
 */
package cn.albeza.superrepay.bean;

public class FullRepayPublicDataBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * The rate and the single fee are float, so values with many decimal places are held only
         * approximately. Anything displaying or multiplying them should round explicitly.
         */
        private float fullRepayFeeRate;
        private String planChangeTime;
        private float fullRepaySingleFee;
        /**
         * planAmountBegin/planAmountEnd form one range and repayAmountBegin/repayAmountEnd
         * another. Nothing here checks that a begin is not above its end, and a field never set
         * stays 0.
         */
        private long planAmountBegin;
        private long planAmountEnd;
        private long repayAmountBegin;
        private long repayAmountEnd;

        public float getFullRepayFeeRate() {
            return fullRepayFeeRate;
        }

        public void setFullRepayFeeRate(float fullRepayFeeRate) {
            this.fullRepayFeeRate = fullRepayFeeRate;
        }

        public String getPlanChangeTime() {
            return planChangeTime;
        }

        public void setPlanChangeTime(String planChangeTime) {
            this.planChangeTime = planChangeTime;
        }

        public float getFullRepaySingleFee() {
            return fullRepaySingleFee;
        }

        public void setFullRepaySingleFee(float fullRepaySingleFee) {
            this.fullRepaySingleFee = fullRepaySingleFee;
        }

        public long getPlanAmountBegin() {
            return planAmountBegin;
        }

        public void setPlanAmountBegin(long planAmountBegin) {
            this.planAmountBegin = planAmountBegin;
        }

        public long getPlanAmountEnd() {
            return planAmountEnd;
        }

        public void setPlanAmountEnd(long planAmountEnd) {
            this.planAmountEnd = planAmountEnd;
        }

        public long getRepayAmountBegin() {
            return repayAmountBegin;
        }

        public void setRepayAmountBegin(long repayAmountBegin) {
            this.repayAmountBegin = repayAmountBegin;
        }

        public long getRepayAmountEnd() {
            return repayAmountEnd;
        }

        public void setRepayAmountEnd(long repayAmountEnd) {
            this.repayAmountEnd = repayAmountEnd;
        }
    }
}
