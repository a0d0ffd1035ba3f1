/*
 * Concrete builder. Each setter writes the value twice: to its own data object and to the static
 * shared one in PaySdkConstants. Screens read the shared object. goToSwipe and goToNFC check that
 * the six required fields are present and then start either the Bluetooth connect screen in swipe
 * mode or the NFC screen. goToConnDevice skips the checks and starts the connect screen for a
 * result. That result carries the device's KSN and type.
 */
package com.albeza.v2_pay_library.admin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.albeza.yfbnfc.ui.NfcSwiperAct;

import com.albeza.v2_pay_library.app.ConnectDeviceActivity;
import com.albeza.v2_pay_library.utils.PaySdkConstants;

public class PaySdkImplBuilder extends PaySdkBuilder {

    @Override
    public void setMerchantNo(String merchantNo) {
        // Writes both copies. The launch checks below read only the shared PaySdkConstants copy,
        // so that is the one that counts for validation.
        payDataInstance.setMerchantNo(merchantNo);
        PaySdkConstants.payDataInstance.setMerchantNo(merchantNo);
    }

    @Override
    public void setMerchantType(String merchantType) {
        payDataInstance.setMerchantType(merchantType);
        PaySdkConstants.payDataInstance.setMerchantType(merchantType);
    }

    @Override
    public void setisNFC(boolean isNfc) {
        payDataInstance.setNfc(isNfc);
        PaySdkConstants.payDataInstance.setNfc(isNfc);
    }

    @Override
    public void setTMoney(String tMoney) {
        payDataInstance.setFastGetMoney(tMoney);
        PaySdkConstants.payDataInstance.setFastGetMoney(tMoney);
    }

    @Override
    public void setLoginPhone(String loginPhone) {
        payDataInstance.setPhone(loginPhone);
        PaySdkConstants.payDataInstance.setPhone(loginPhone);
    }

    @Override
    public void setAmount(String amount) {
        payDataInstance.setAmount(amount);
        PaySdkConstants.payDataInstance.setAmount(amount);
    }

    @Override
    public void setMemberId(String memberId) {
        payDataInstance.setMemberId(memberId);
        PaySdkConstants.payDataInstance.setMemberId(memberId);
    }

    @Override
    public void setOrderId(String orderId) {
        payDataInstance.setOrderId(orderId);
        PaySdkConstants.payDataInstance.setOrderId(orderId);
    }

    @Override
    public void setKsn(String ksn) {
        payDataInstance.setKsn(ksn);
        PaySdkConstants.payDataInstance.setKsn(ksn);
    }

    @Override
    public void goToSwipe(Context context) {
        // 商户号
        if (PaySdkConstants.payDataInstance.getMerchantNo() == null) {
            // The checks run in this order and the first null field throws. For example, with
            // merchantNo set but loginPhone missing, the call fails with the loginPhone message.
            // merchantType, isNfc and tMoney are never checked.
            throw new IllegalArgumentException("merchantNo can not be null");
        }

        // 登录手机号
        if (PaySdkConstants.payDataInstance.getPhone() == null) {
            throw new IllegalArgumentException("loginPhone can not be null");
        }

        // 交易金额
        if (PaySdkConstants.payDataInstance.getAmount() == null) {
            throw new IllegalArgumentException("amount can not be null");
        }

        // 会员id
        if (PaySdkConstants.payDataInstance.getMemberId() == null) {
            throw new IllegalArgumentException("memberId can not be null");
        }

        // 订单id
        if (PaySdkConstants.payDataInstance.getOrderId() == null) {
            throw new IllegalArgumentException("orderId can not be null");
        }

        // 机具的SN
        if (PaySdkConstants.payDataInstance.getKsn() == null) {
            throw new IllegalArgumentException("ksn can not be null");
        }

        // The "connect_swipe" flag makes ConnectDeviceActivity compare the connected device's KSN
        // with the stored one and, on a match, request a gather code before going to the first pay
        // step.
        Intent intent = new Intent(context, ConnectDeviceActivity.class);
        intent.putExtra("intent_flag", "connect_swipe");

        context.startActivity(intent);
    }

    @Override
    public void goToConnDevice(Context context) {
        // The context must be an Activity, because it is cast for startActivityForResult. The
        // result arrives under PaySdkConstants.REQUEST_CODE_GET_KSN with the extras pay_sdk_ksn
        // and pay_sdk_device_name.
        Intent intent = new Intent(context, ConnectDeviceActivity.class);
        intent.putExtra("intent_flag", "connect_into");
        ((Activity) context).startActivityForResult(intent, PaySdkConstants.REQUEST_CODE_GET_KSN);
    }

    @Override
    public void goToNFC(Context context) {
        // The same six required-field checks as goToSwipe, in the same order, before the NFC
        // screen opens.
        if (PaySdkConstants.payDataInstance.getMerchantNo() == null) {
            throw new IllegalArgumentException("merchantNo can not be null");
        }

        // 登录手机号
        if (PaySdkConstants.payDataInstance.getPhone() == null) {
            throw new IllegalArgumentException("loginPhone can not be null");
        }

        // 交易金额
        if (PaySdkConstants.payDataInstance.getAmount() == null) {
            throw new IllegalArgumentException("amount can not be null");
        }

        // 会员id
        if (PaySdkConstants.payDataInstance.getMemberId() == null) {
            throw new IllegalArgumentException("memberId can not be null");
        }

        // 订单id
        if (PaySdkConstants.payDataInstance.getOrderId() == null) {
            throw new IllegalArgumentException("orderId can not be null");
        }

        if (PaySdkConstants.payDataInstance.getKsn() == null) {
            throw new IllegalArgumentException("ksn can not be null");
        }

        // The NFC path goes straight to NfcSwiperAct with the "nfc_pay" flag; no Bluetooth connect
        // screen is involved.
        Intent intent = new Intent(context, NfcSwiperAct.class);
        intent.putExtra("intent_flag", "nfc_pay");
        context.startActivity(intent);
    }

}
