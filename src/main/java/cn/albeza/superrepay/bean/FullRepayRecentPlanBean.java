/*
 * Carries a CommonBean response whose data describes one recent full-repayment plan. It holds the
 * merchant and batch numbers, amounts and fee as text, creation time, status, repay type and
 * whiteCardUrl. The amounts stay strings, so callers must parse them before doing arithmetic.
 */
package cn.albeza.superrepay.bean;

import com.google.gson.annotations.SerializedName;

public class FullRepayRecentPlanBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * id is the only numeric field. It stays 0 when never set, while unset string fields stay
         * null.
         */
        private int id;
        private String merchant_no;
        private String batch_no;
        private String repay_amount;
        private String ensure_amount;
        private String repay_fee;
        private String create_time;
        /**
         * SerializedName makes Gson read and write the key "status" into statusX. The Java field
         * can therefore be renamed freely, but changing the annotation value changes which key is
         * read.
         */
        @SerializedName("status")
        private String statusX;
        /**
         * repay_type and whiteCardUrl are stored as received, with no checking or conversion here.
         */
        private String repay_type;
        private String whiteCardUrl;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMerchant_no() {
            return merchant_no;
        }

        public void setMerchant_no(String merchant_no) {
            this.merchant_no = merchant_no;
        }

        public String getBatch_no() {
            return batch_no;
        }

        public void setBatch_no(String batch_no) {
            this.batch_no = batch_no;
        }

        public String getRepay_amount() {
            return repay_amount;
        }

        public void setRepay_amount(String repay_amount) {
            this.repay_amount = repay_amount;
        }

        public String getEnsure_amount() {
            return ensure_amount;
        }

        public void setEnsure_amount(String ensure_amount) {
            this.ensure_amount = ensure_amount;
        }

        public String getRepay_fee() {
            return repay_fee;
        }

        public void setRepay_fee(String repay_fee) {
            this.repay_fee = repay_fee;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getStatusX() {
            return statusX;
        }

        public void setStatusX(String statusX) {
            this.statusX = statusX;
        }

        public String getRepay_type() {
            return repay_type;
        }

        public void setRepay_type(String repay_type) {
            this.repay_type = repay_type;
        }

        public String getWhiteCardUrl() {
            return whiteCardUrl;
        }

        public void setWhiteCardUrl(String whiteCardUrl) {
            this.whiteCardUrl = whiteCardUrl;
        }
    }
}
