/*
 * Abstract builder that declares one setter for each payment field and three entry points: card
 * swipe, NFC and device connection. The director forwards its calls here. Each builder owns a
 * fresh PayDataInstance that subclasses fill in.
 */
package com.albeza.v2_pay_library.admin;

import android.content.Context;

public abstract class PaySdkBuilder {

    /**
     * Created in the constructor, so every builder has its own data object, separate from the
     * shared one in PaySdkConstants.
     */
    protected PayDataInstance payDataInstance;

    public PaySdkBuilder() {
        payDataInstance = new PayDataInstance();
    }

    public abstract void setMerchantNo(String merchantNo);

    public abstract void setMerchantType(String merchantType);

    public abstract void setisNFC(boolean isNfc);

    public abstract void setTMoney(String tMoney);

    public abstract void setLoginPhone(String loginPhone);

    public abstract void setAmount(String amount);

    public abstract void setMemberId(String memberId);

    public abstract void setOrderId(String orderId);

    public abstract void setKsn(String ksn);

    public abstract void goToSwipe(Context context);

    public abstract void goToNFC(Context context);

    public abstract void goToConnDevice(Context context);

}
