/*
 * Carries a CommonBean response whose data holds three strings: minRepayDays, planDetail and
 * totalFee. All three stay text, so a caller that needs numbers must parse minRepayDays and
 * totalFee itself.
 */
package cn.albeza.superrepay.bean;

public class PerfectRepayBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String minRepayDays;
        private String planDetail;
        private String totalFee;

        public String getMinRepayDays() {
            return minRepayDays;
        }

        public void setMinRepayDays(String minRepayDays) {
            this.minRepayDays = minRepayDays;
        }

        public String getPlanDetail() {
            return planDetail;
        }

        public void setPlanDetail(String planDetail) {
            this.planDetail = planDetail;
        }

        public String getTotalFee() {
            return totalFee;
        }

        public void setTotalFee(String totalFee) {
            this.totalFee = totalFee;
        }
    }
}
