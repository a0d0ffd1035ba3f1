/*
 * Collects fixed string keys for broadcasts and data, an integer request code, dialog style codes,
 * and one public static mutable PayDataInstance that any class can read or replace as shared
 * payment state.
 */
package com.albeza.v2_pay_library.utils;

import com.albeza.v2_pay_library.admin.PayDataInstance;

public class PaySdkConstants {

    //退出Sdk广播标识
    public static final String BROADCAST_EXIT_SDK = "broadcast_exit_sdk";
    //绑定蓝牙广播标识
    public static final String CONNECT_INTO = "connect_into";
    //刷卡广播标识
    public static final String CONNECT_SWIPE = "connect_swipe";
    //是否有提示
    public static final String HAS_HINT = "hasHint";
    //pay_data，存放支付请求数据和配置参数
    public static PayDataInstance payDataInstance = new PayDataInstance();

    public static final String INTENT_FLAG = "intent_flag";

    public static final String TICKET_INFO = "ticket_info";
    public static final String PAY_RESULT = "pay_result";
    public static final String NFC_PAY = "nfc_pay";

    /**
     * Keys are matched by their string value, so the two sides that use a key must use the same
     * constant.
     */
    public static final String PAY_SDK_KSN = "pay_sdk_ksn";

    public static final String PAY_SDK_DEVICE_NAME = "pay_sdk_device_name";

    public static final String PAY_FAIL_INFO = "pay_fail_info";
    /**
     * Any code that tells results apart by request code needs 10001 to stay distinct.
     */
    public static final int REQUEST_CODE_GET_KSN = 10001;
    /**
     * The dialog style codes run from 0 to 2.
     */
    public static final int Dialog_General = 0;// 一般Dialog
    public static final int Dialog_HorizontalProgress = 1;// 水平进度条
    public static final int Dialog_VerticalProgress = 2; // 圆形进度条
}
