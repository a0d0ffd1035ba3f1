/*
 * Reply with a single code string in data, handed to the next step of a flow.
 */
package cn.albeza.superrepay.bean;

/**
 * Reply of the code-checking steps (forgotten password, phone change): data.code is the verified
 * code passed on to the next step.
 */
public class RegBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Kept unchanged, so the next request can send it exactly as received.
         */
        private String code;

        public String getCode() {
            return code;
        }
    }
}
