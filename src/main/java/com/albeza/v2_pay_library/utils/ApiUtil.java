/*
 * Server addresses and the base parameters for requests.
 */
package com.albeza.v2_pay_library.utils;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Addresses of the payment server and the parameters every request carries.
 */
public class ApiUtil {

    /**
     * Each address below is built from BASE_URL when the class loads. Changing BASE_URL afterwards
     * leaves those addresses as they are.
     */
    public static String BASE_URL = "http://pay.example/";

    //获取收款码（核对机具后）
    public static String get_gather_code_url = BASE_URL + "gather/getGatherCode";
    //刷卡鉴权
    public static String swipe_auth_url = BASE_URL + "swipe/swipeAuth";
    //认证短信验证码
    public static String ver_mobile_code_url = BASE_URL + "verify/mobileCode";
    //持卡人身份认证
    public static String ver_user_url = BASE_URL + "verify/user";
    //获取交易单号
    public static String get_bill_no_url = BASE_URL + "trade/getBillNo";
    //刷卡交易
    public static String swipe_card_url = BASE_URL + "trade/swipeCard";
    //上传签名图片
    public static String sign_up_load_url = BASE_URL + "trade/uploadSign";
    //机具签到，获取工作密钥
    public static String work_url = BASE_URL + "device/workKey";

    /**
     * A new mutable map on every call, so callers add their own fields to it.
     */
    public static Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Every request built from this map states the platform and the Android release string.
        params.put("platform", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        return params;
    }
}
