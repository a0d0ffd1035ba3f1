/*
 * Reply for a rejected quick payment, carrying one channel message inside data.
 */
package cn.albeza.superrepay.bean;

/**
 * A failed quick payment: data.resMsg is the channel's message when msg is empty.
 */
public class QuickPay2Bean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Fallback text; check both this value and msg for null before showing either.
         */
        private String resMsg;

        public String getResMsg() {
            return resMsg;
        }
    }
}
