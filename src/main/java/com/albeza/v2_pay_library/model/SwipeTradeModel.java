/*
 * Gson model of the trade reply. PayStep4 checks the header and then passes the body on.
 */
package com.albeza.v2_pay_library.model;

import java.io.Serializable;

/**
 * Reply of swipe_card_url: the usual header and the trade it created. The body is passed on in a
 * Bundle as "ticket_info".
 */
public class SwipeTradeModel {

    private JsonHeader.HeaderEntity header;
    private Body body;

    public JsonHeader.HeaderEntity getHeader() {
        return header;
    }

    public Body getBody() {
        return body;
    }

    /**
     * Serializable so it can travel in a Bundle and in the exit broadcast.
     */
    public static class Body implements Serializable {
        private String orderId;
        private String amount;
        private String cardNo;
        private String transTime;

        public String getOrderId() {
            return orderId;
        }

        public String getAmount() {
            return amount;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getTransTime() {
            return transTime;
        }

        @Override
        public String toString() {
            // Shows only orderId, so logging a body leaves out the card number and amount.
            return "Body{orderId=" + orderId + "}";
        }
    }
}
