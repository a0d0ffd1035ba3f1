/*
 * Paged withdrawal-list reply. data wraps a list that is also named data, so items are reached as
 * getData().getData().
 */
package cn.albeza.superrepay.bean;

import java.util.List;

/**
 * One page of withdrawals. status "0" initial, "1" paying out, "2" paid, "3" failed; fee is a
 * decimal string.
 */
public class WithdrawDetailInfo extends CommonBean {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private String order_no;
            /**
             * A text code; compare it with equals.
             */
            private String status;
            /**
             * The amount as text; parse it, like fee, before any arithmetic.
             */
            private String amount;
            /**
             * The account number as sent; this class does no masking.
             */
            private String acc_no;
            private String create_time;
            /**
             * Parsing fails on empty or null text, so guard before converting it.
             */
            private String fee;

            public String getOrder_no() {
                return order_no;
            }

            public String getStatus() {
                return status;
            }

            public String getAmount() {
                return amount;
            }

            public String getAcc_no() {
                return acc_no;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getFee() {
                return fee;
            }
        }
    }
}
