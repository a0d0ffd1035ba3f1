/*
 * Reply for the credit line; which data fields matter depends on the inherited status.
 */
package cn.albeza.superrepay.bean;

/**
 * White-card (full repayment credit line) reply: "200" gives lineAmount (available), totalAmount
 * (the whole line) and the url of the loan-management page; "205" gives the url of the page to
 * open instead.
 */
public class WhiteCardInfoBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * lineAmount and totalAmount are text; parse both before comparing the available part with
         * the whole line.
         */
        private String lineAmount;
        /**
         * One field serves both cases, and what it points to changes with status.
         */
        private String url;
        private String totalAmount;

        public String getLineAmount() {
            return lineAmount;
        }

        public String getUrl() {
            return url;
        }

        public String getTotalAmount() {
            return totalAmount;
        }
    }
}
