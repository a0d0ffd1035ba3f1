/*
 * Fluent front end for the pay SDK, kept as a single static instance. Callers get it through
 * getInstance, chain setters that forward each value to the wrapped builder, and then call one
 * goTo method to launch the matching screen.
 */
package com.albeza.v2_pay_library.admin;

import android.content.Context;

import com.albeza.v2_pay_library.utils.PaySdkConstants;

public class PaySdkDirector {

    private static PaySdkDirector paySdkDirector = null;
    private PaySdkBuilder paySdkBuilder = null;

    private PaySdkDirector(PaySdkBuilder paySdkBuilder) {
        this.paySdkBuilder = paySdkBuilder;
    }

    public static PaySdkDirector getInstance(PaySdkBuilder paySdkBuilder) {
        // Only the first builder ever passed is kept. Later calls return that same instance and
        // ignore their argument.
        if (paySdkDirector == null)
            paySdkDirector = new PaySdkDirector(paySdkBuilder);
        // Every call clears the shared payment data, so getInstance must come before the setters.
        // Values set earlier are lost each time it is called again.
        PaySdkConstants.payDataInstance.setEmpty();
        return paySdkDirector;
    }

    public PaySdkDirector setMerchantNo(String merchantNo) {
        paySdkBuilder.setMerchantNo(merchantNo);
        // Returns the shared instance, not this, so chained calls always reach the single static
        // director.
        return paySdkDirector;
    }

    public PaySdkDirector setMerchantType(String merchantType) {
        paySdkBuilder.setMerchantType(merchantType);
        return paySdkDirector;
    }

    public PaySdkDirector setIsNfc(boolean isNfc) {
        paySdkBuilder.setisNFC(isNfc);
        return paySdkDirector;
    }

    public PaySdkDirector setTMoney(String tMoney) {
        paySdkBuilder.setTMoney(tMoney);
        return paySdkDirector;
    }

    public PaySdkDirector setLoginPhone(String loginPhone) {
        paySdkBuilder.setLoginPhone(loginPhone);
        return paySdkDirector;
    }

    public PaySdkDirector setAmount(String amount) {
        paySdkBuilder.setAmount(amount);
        return paySdkDirector;
    }

    public PaySdkDirector setMemberId(String memberId) {
        paySdkBuilder.setMemberId(memberId);
        return paySdkDirector;
    }

    public PaySdkDirector setOrderId(String orderId) {
        paySdkBuilder.setOrderId(orderId);
        return paySdkDirector;
    }

    public PaySdkDirector setKsn(String ksn) {
        paySdkBuilder.setKsn(ksn);
        return paySdkDirector;
    }

    /**
     * Must have the following fields:
     * merchantNo, loginPhone, amount, memberId, orderId,ksn
     */
    public void goToSwipe(Context context) {
        paySdkBuilder.goToSwipe(context);
    }

    public void goToNFC(Context context) {
        paySdkBuilder.goToNFC(context);
    }

    public void goToConnDevice(Context context) {
        paySdkBuilder.goToConnDevice(context);
    }
}
