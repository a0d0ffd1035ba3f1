/*
 * Carries a CommonBean response whose data describes a generated plan. It holds a batch number, an
 * ensureAndFee text, a duplicateTimeStamp_repay value, candidate cards, and a bind-card flag with
 * its URL. cardList uses the same CreditCardInfo type that SettlementCardAdapter displays, so the
 * list can be given to that adapter.
 */
package cn.albeza.superrepay.bean;

import java.util.List;

public class GeneratePlanBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String duplicateTimeStamp_repay;
        private String ensureAndFee;
        private String batchNo;
        /**
         * cardList is null rather than empty when it was never set, so check it before iterating.
         */
        private List<CreditCardInfo> cardList;
        /**
         * isBindCard is kept as a string, so its value arrives as text rather than as a boolean.
         */
        private String isBindCard;
        private String bindCardUrl;

        public String getDuplicateTimeStamp_repay() {
            return duplicateTimeStamp_repay;
        }

        public void setDuplicateTimeStamp_repay(String duplicateTimeStamp_repay) {
            this.duplicateTimeStamp_repay = duplicateTimeStamp_repay;
        }

        public String getBatchNo() {
            return batchNo;
        }

        public void setBatchNo(String batchNo) {
            this.batchNo = batchNo;
        }

        public String getEnsureAndFee() {
            return ensureAndFee;
        }

        public void setEnsureAndFee(String ensureAndFee) {
            this.ensureAndFee = ensureAndFee;
        }

        public List<CreditCardInfo> getCardList() {
            return cardList;
        }

        public void setCardList(List<CreditCardInfo> cardList) {
            this.cardList = cardList;
        }

        public String getIsBindCard() {
            return isBindCard;
        }

        public void setIsBindCard(String isBindCard) {
            this.isBindCard = isBindCard;
        }

        public String getBindCardUrl() {
            return bindCardUrl;
        }

        public void setBindCardUrl(String bindCardUrl) {
            this.bindCardUrl = bindCardUrl;
        }
    }
}
