/*
 * Holds a repayment plan as a three-level tree. DataBean carries the totals and plan numbers,
 * packRepaymentPlanList holds one PackRepaymentPlanListBean per plan day, and each day holds
 * DayPlanListBean entries with type, merchant type and amount. Unlike the other response beans, it
 * declares status and msg itself instead of extending CommonBean. Every class implements
 * Serializable, so the whole tree can be put into an Intent or Bundle as one extra.
 */
package cn.albeza.superrepay.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PerfectRepayInfoBean implements Serializable {


    private String status;
    private String msg;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Every nested class must stay Serializable. Adding a field of a non-serializable type would
     * make serializing the whole tree fail with NotSerializableException.
     */
    public static class DataBean implements Serializable {

        /**
         * The totals, maximum single amount, fee and repay date are all strings, so callers parse
         * them before summing or comparing.
         */
        private String origRepaymentPlanListNo;
        private String repaymentTotalAmount;
        private String singleRepayMaxAmount;
        private String merFee;
        private String repayDate;
        private String remark;
        private String totalQuickPayAmount;
        private String packRepaymentPlanListNo;
        /**
         * packRepaymentPlanList is declared as ArrayList, a serializable concrete type. The nested
         * dayPlanList is typed only as List, so whatever list is stored there must itself be
         * serializable.
         */
        private ArrayList<PackRepaymentPlanListBean> packRepaymentPlanList;

        public String getOrigRepaymentPlanListNo() {
            return origRepaymentPlanListNo;
        }

        public void setOrigRepaymentPlanListNo(String origRepaymentPlanListNo) {
            this.origRepaymentPlanListNo = origRepaymentPlanListNo;
        }

        public String getRepaymentTotalAmount() {
            return repaymentTotalAmount;
        }

        public void setRepaymentTotalAmount(String repaymentTotalAmount) {
            this.repaymentTotalAmount = repaymentTotalAmount;
        }

        public String getSingleRepayMaxAmount() {
            return singleRepayMaxAmount;
        }

        public void setSingleRepayMaxAmount(String singleRepayMaxAmount) {
            this.singleRepayMaxAmount = singleRepayMaxAmount;
        }

        public String getMerFee() {
            return merFee;
        }

        public void setMerFee(String merFee) {
            this.merFee = merFee;
        }

        public String getRepayDate() {
            return repayDate;
        }

        public void setRepayDate(String repayDate) {
            this.repayDate = repayDate;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getTotalQuickPayAmount() {
            return totalQuickPayAmount;
        }

        public void setTotalQuickPayAmount(String totalQuickPayAmount) {
            this.totalQuickPayAmount = totalQuickPayAmount;
        }

        public String getPackRepaymentPlanListNo() {
            return packRepaymentPlanListNo;
        }

        public void setPackRepaymentPlanListNo(String packRepaymentPlanListNo) {
            this.packRepaymentPlanListNo = packRepaymentPlanListNo;
        }

        public ArrayList<PackRepaymentPlanListBean> getPackRepaymentPlanList() {
            return packRepaymentPlanList;
        }

        public void setPackRepaymentPlanList(ArrayList<PackRepaymentPlanListBean> packRepaymentPlanList) {
            this.packRepaymentPlanList = packRepaymentPlanList;
        }

        /**
         * One plan day: planDay labels the day, and dayPlanList holds that day's entries in the
         * order they were stored.
         */
        public static class PackRepaymentPlanListBean implements Serializable {

            private String planDay;
            private List<DayPlanListBean> dayPlanList;

            public String getPlanDay() {
                return planDay;
            }

            public void setPlanDay(String planDay) {
                this.planDay = planDay;
            }

            public List<DayPlanListBean> getDayPlanList() {
                return dayPlanList;
            }

            public void setDayPlanList(List<DayPlanListBean> dayPlanList) {
                this.dayPlanList = dayPlanList;
            }

            /**
             * dayPlanIndex is a string, so sorting entries by it as text would put "10" before
             * "2".
             */
            public static class DayPlanListBean implements Serializable {

                private String dayPlanIndex;
                /**
                 * planType, planMerType and planAmount are kept as raw strings with no validation
                 * or parsing in this class.
                 */
                private String planType;
                private String planMerType;
                private String planAmount;


                public String getDayPlanIndex() {
                    return dayPlanIndex;
                }

                public void setDayPlanIndex(String dayPlanIndex) {
                    this.dayPlanIndex = dayPlanIndex;
                }

                public String getPlanType() {
                    return planType;
                }

                public void setPlanType(String planType) {
                    this.planType = planType;
                }

                public String getPlanMerType() {
                    return planMerType;
                }

                public void setPlanMerType(String planMerType) {
                    this.planMerType = planMerType;
                }

                public String getPlanAmount() {
                    return planAmount;
                }

                public void setPlanAmount(String planAmount) {
                    this.planAmount = planAmount;
                }
            }
        }
    }
}
