package cn.albeza.superrepay.bean;

/**
 * White-card (full repayment credit line) reply: "200" gives lineAmount, "205" gives the url of
 * the page to open instead.
 */
public class WhiteCardInfoBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String lineAmount;
        private String url;

        public String getLineAmount() {
            return lineAmount;
        }

        public String getUrl() {
            return url;
        }
    }
}
