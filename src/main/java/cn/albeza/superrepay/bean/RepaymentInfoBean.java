/*
 * Paged reply nested three levels deep: data holds the paging flag and a list of days, and each
 * day holds a list of steps. Reading one step means walking
 * getData().getData().get(i).getDate().get(j), with a null check at each level, because no list is
 * created here.
 */
package cn.albeza.superrepay.bean;

import java.util.List;

/**
 * Execution details of a plan, one page of plan dates (transDate). Each entry of date is one
 * step: plan_type "IN" (payment into the card) or "OUT" (spending), plan_status "0".."3".
 */
public class RepaymentInfoBean extends CommonBean {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private String nextPage;
        /**
         * One entry per plan date, in the order sent.
         */
        private List<DataBean> data;

        /**
         * "1" when another page of dates follows.
         */
        public String getNextPage() {
            return nextPage;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private String transDate;
            /**
             * Named date but holds that day's steps, not a date; transDate carries the date
             * itself.
             */
            private List<DateBean> date;

            public String getTransDate() {
                return transDate;
            }

            public List<DateBean> getDate() {
                return date;
            }

            public static class DateBean {

                /**
                 * A code separate from plan_type; this class gives it no meaning.
                 */
                private String planMerType;
                private String plan_type;
                /**
                 * A text code; compare it with equals.
                 */
                private String plan_status;
                private String card_no;
                /**
                 * The amount as text; parse it before adding steps together.
                 */
                private String plan_amount;
                private String create_time;

                public String getPlanMerType() {
                    return planMerType;
                }

                public String getPlan_type() {
                    return plan_type;
                }

                public String getPlan_status() {
                    return plan_status;
                }

                public String getCard_no() {
                    return card_no;
                }

                public String getPlan_amount() {
                    return plan_amount;
                }

                public String getCreate_time() {
                    return create_time;
                }
            }
        }
    }
}
