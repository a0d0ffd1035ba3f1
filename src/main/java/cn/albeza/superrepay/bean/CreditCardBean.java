/*
 * Reply whose data is a plain list of CreditCardInfo, next to the inherited status and msg.
 */
package cn.albeza.superrepay.bean;

import java.util.List;

/**
 * A list of credit cards as the reply data.
 */
public class CreditCardBean extends CommonBean {

    private List<CreditCardInfo> data;

    public List<CreditCardInfo> getData() {
        return data;
    }
}
