/*
 * Reply listing the settlement cards; each entry carries four strings.
 */
package cn.albeza.superrepay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The merchant's settlement cards. accNoT holds the last four digits of the account number.
 * The bean and its items travel in Bundles as Serializable.
 */
public class MerCardListBean extends CommonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable in its own right, so a single entry can go into a Bundle; the outer bean is
     * already Serializable through CommonBean.
     */
    public static class DataBean implements Serializable {

        private String cardNo;
        private String bankName;
        /**
         * Only four digits, so show it as a suffix rather than as a full account number.
         */
        private String accNoT;
        private String accName;

        public String getCardNo() {
            return cardNo;
        }

        public String getBankName() {
            return bankName;
        }

        public String getAccNoT() {
            return accNoT;
        }

        public String getAccName() {
            return accName;
        }
    }
}
