/*
 * Reply for an accepted quick payment, with one order number inside data.
 */
package cn.albeza.superrepay.bean;

/**
 * A quick payment the server took: data.resOrderNo is the order it left.
 */
public class QuickPay1Bean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Text as sent; null until filled.
         */
        private String resOrderNo;

        public String getResOrderNo() {
            return resOrderNo;
        }
    }
}
