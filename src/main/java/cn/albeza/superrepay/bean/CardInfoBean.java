/*
 * Wraps the card-list reply: an inner object carries two lists, one of CreditCardInfo and one of
 * DepositCardInfo.
 */
package cn.albeza.superrepay.bean;

import java.util.List;

/**
 * The merchant's cards: credit cards and debit cards in two lists.
 */
public class CardInfoBean extends CommonBean {

    /**
     * Unset until filled, and neither inner list is initialised either, so check each level before
     * use.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<CreditCardInfo> creditCardList;
        private List<DepositCardInfo> debitCardList;

        public List<CreditCardInfo> getCreditCardList() {
            return creditCardList;
        }

        public List<DepositCardInfo> getDebitCardList() {
            return debitCardList;
        }
    }
}
