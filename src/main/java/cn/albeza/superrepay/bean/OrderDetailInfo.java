/*
 * Paged plan-list reply. data holds the paging flag, a page address and the list of plans, each
 * plan with its codes and amounts as text. nextPage tells whether another page exists.
 */
package cn.albeza.superrepay.bean;

import java.util.List;

/**
 * One page of the merchant's repayment plans. nextPage "1" means more pages follow; whiteCardUrl
 * is the page used to repay an overdue plan.
 */
public class OrderDetailInfo extends CommonBean {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        /**
         * Test it with "1".equals(nextPage), so that a null flag counts as no further page instead
         * of throwing.
         */
        private String nextPage;
        /**
         * One address for the whole page, not one per plan.
         */
        private String whiteCardUrl;
        private List<DataBean> data;

        public String getNextPage() {
            return nextPage;
        }

        public String getWhiteCardUrl() {
            return whiteCardUrl;
        }

        public List<DataBean> getData() {
            return data;
        }

        /**
         * One plan. status "0".."7", repay_type "1" instalment, "2" full, "3" perfect repayment.
         */
        public static class DataBean {

            private String batch_no;
            private String status;
            private String repay_type;
            /**
             * A code separate from status; this class gives it no meaning.
             */
            private String expect_status;
            /**
             * Amounts arrive as strings. Parse them before summing; parsing fails on empty text.
             */
            private String repay_amount;
            private String ensure_amount;
            private String repay_fee;
            private String create_time;

            public String getBatch_no() {
                return batch_no;
            }

            public String getStatus() {
                return status;
            }

            public String getRepay_type() {
                return repay_type;
            }

            public String getExpect_status() {
                return expect_status;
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

            public String getCreate_time() {
                return create_time;
            }
        }
    }
}
