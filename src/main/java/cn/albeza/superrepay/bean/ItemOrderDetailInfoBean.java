/*
 * Reply for a single plan: data carries eleven text fields with no parsing and no derived values,
 * so amounts, the rate and the times all arrive as strings.
 */
package cn.albeza.superrepay.bean;

/**
 * Details of one repayment plan (batch): holder, merchant, amounts, deposit rate, status
 * "0".."7", period, remark and creation time.
 */
public class ItemOrderDetailInfoBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String user_name;
        private String merchant_no;
        /**
         * repay_amount, ensure_amount and repay_fee are separate strings; the reader must compute
         * any total.
         */
        private String repay_amount;
        private String ensure_amount;
        private String repay_fee;
        /**
         * Kept as sent; this class does not convert it to a number.
         */
        private String ensure_amount_rate;
        /**
         * A text code; compare it with equals, because == on strings tests identity rather than
         * content.
         */
        private String status;
        /**
         * repay_begin_time and repay_end_time are the two ends of the period, both as unparsed
         * text.
         */
        private String repay_begin_time;
        private String repay_end_time;
        private String remark;
        private String create_time;

        public String getUser_name() {
            return user_name;
        }

        public String getMerchant_no() {
            return merchant_no;
        }

        public String getRepay_amount() {
            return repay_amount;
        }

        public String getEnsure_amount() {
            return ensure_amount;
        }

        public String getRepay_fee() {
            return repay_fee;
        }

        public String getEnsure_amount_rate() {
            return ensure_amount_rate;
        }

        public String getStatus() {
            return status;
        }

        public String getRepay_begin_time() {
            return repay_begin_time;
        }

        public String getRepay_end_time() {
            return repay_end_time;
        }

        public String getRemark() {
            return remark;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
