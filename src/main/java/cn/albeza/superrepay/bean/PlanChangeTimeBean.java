/*
 * Reply carrying a period count and the two ends of a repayment window, all as strings.
 */
package cn.albeza.superrepay.bean;

/**
 * The instalment window of a card (loadPlanChangeTime): the number of periods and the first and
 * last repayment dates (yyyy-MM-dd).
 */
public class PlanChangeTimeBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Despite its name, this is the number of periods, as text; parse it before counting.
         */
        private String planChangeTime;
        /**
         * Both ends are yyyy-MM-dd text, so comparing them as strings puts them in date order.
         */
        private String repayBeginTime;
        private String repayEndTime;

        public String getPlanChangeTime() {
            return planChangeTime;
        }

        public String getRepayBeginTime() {
            return repayBeginTime;
        }

        public String getRepayEndTime() {
            return repayEndTime;
        }
    }
}
