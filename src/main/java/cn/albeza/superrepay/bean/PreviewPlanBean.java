/*
 * Reply for a plan preview: data holds four strings.
 */
package cn.albeza.superrepay.bean;

/**
 * Preview of a full repayment plan: the merchant fee, remark, number of repayments and the
 * repayment date.
 */
public class PreviewPlanBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String merFee;
        private String remark;
        /**
         * repayNum is a count sent as text; parse it before using it as a number.
         */
        private String repayNum;
        /**
         * A single date, not a range.
         */
        private String repayDate;

        public String getMerFee() {
            return merFee;
        }

        public String getRemark() {
            return remark;
        }

        public String getRepayNum() {
            return repayNum;
        }

        public String getRepayDate() {
            return repayDate;
        }
    }
}
