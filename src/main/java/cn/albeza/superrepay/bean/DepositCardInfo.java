/*
 * Holds one debit card's fields; only hasAcc can change after creation, through its setter.
 */
package cn.albeza.superrepay.bean;

/**
 * One debit (deposit) card of the merchant. hasAcc "1" marks the default settlement card. id is a
 * number because cards are compared by id with ==.
 */
public class DepositCardInfo {

    /**
     * A primitive int, so == compares values. An id that was never set reads as 0.
     */
    private int id;
    private String bank_code;
    private String bank_name;
    private String account_no;
    private String account_name;
    private String card_no;
    private String business_code;
    private String hasAcc;

    public int getId() {
        return id;
    }

    public String getBank_code() {
        return bank_code;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getBusiness_code() {
        return business_code;
    }

    public String getHasAcc() {
        return hasAcc;
    }

    /**
     * Changes the default mark in place, so every other holder of this same object sees the new
     * value.
     */
    public void setHasAcc(String hasAcc) {
        this.hasAcc = hasAcc;
    }
}
