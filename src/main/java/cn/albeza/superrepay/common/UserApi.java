/*
 * Sends the app's account requests (password login, wechatLogin, version info, SMS code and white
 * card info) through HttpUtil.post. Each request starts from the common header map built by
 * ApiUrls and adds its own fields as headers. An anonymous HttpUtil.ResultCallback casts the
 * response body to String and parses it with Gson. On status "200" the login methods copy the data
 * into the shared UserInfo instance, save it, and write preference keys. Results reach the caller
 * only through the caller's own ResultCallback, after the request completes.
 */
package cn.albeza.superrepay.common;

import android.content.Context;
import android.text.TextUtils;

import cn.albeza.superrepay.bean.CommonBean;
import cn.albeza.superrepay.bean.LoginBean;
import cn.albeza.superrepay.bean.PubBean;
import cn.albeza.superrepay.bean.WhiteCardInfoBean;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.jpush.android.api.JPushInterface;

import com.ralmemex.android.crypto.HashUtils;
import com.ralmemex.android.crypto.RsaUtils;
import com.ralmemex.android.crypto.StringCipher;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.ui.GApplication;
import com.ralmemex.android.util.PrefsUtils;
import com.ralmemex.android.util.TimeUtils;
import com.ralmemex.android.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Holds no fields of its own, so every request behaves the same whichever instance runs it.
 */
public class UserApi {
    public static UserApi instance;
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static UserApi getInstance() {
        if (null == instance)
            instance = new UserApi();
        return instance;
    }
    /**
     * 登录
     *
     * @param mobile
     * @param password
     * @param callback
     */
    public void loginByPassword(final String mobile, final String password, final ResultCallback callback, final Context context) {
        // Sends the mobile number, the RSA-encrypted password, the push registration ID and an
        // encrypted timestamp as headers. On status "200" the shared UserInfo is filled and saved
        // before the caller's onSuccess receives the raw JSON string.
        Map<String, String> headers = ApiUrls.buildCommonHeaders(context);
        headers.put("mobile_no", mobile);
        try {
            // Encryption and the device ID share one try block. If encryption throws, neither
            // login_pwd nor device_id is put, and the request is still sent without them.
            String encrypedString = RsaUtils.encrypt(password,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1mecWBLMB1snW3J089PGK/yICyWRzXnheUuIHD756S9g9XT0QqeR2l8k8L946VnTWLm3QmtpkS32c2ejfarvVnzkuJrYZyGZivN2hswz+PRxwresR8n/8NQOJ9hu9XVURL24owRKICQg5pD3lqRVL0MFxW+BJB/BZn+uSUFQMIwIDAQAB");
            headers.put("login_pwd", encrypedString);
            // The registration ID is read through the application context, not the context passed
            // in.
            String registrationID = JPushInterface.getRegistrationID(GApplication.appContext);
            LogUtils.log("极光生成的id:" + registrationID);
            headers.put("device_id", registrationID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The current time is formatted with TimeUtils.TIMESTAMP_PATTERN and then encrypted. A
            // failure is only logged, and the request goes out without a timestamp header.
            String timeEnc = StringCipher.getInstance().encrypt(TimeUtils.formatNow(TimeUtils.TIMESTAMP_PATTERN));
            headers.put("timestamp", timeEnc);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("enc " + "exception " + " onError : ");
        }
        HttpUtil.post(ApiUrls.loginUrl, headers, new HttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.log("getPubData " + " onError : ");
                // The network_error string must hold a format placeholder, which String.format
                // fills with ApiUrls.loginId.
                ToastUtils.show(String.format(context.getResources().getString(R.string.network_error), ApiUrls.loginId));
                // Transport failures pass the exception on. The status and parse failures below
                // pass null instead.
                callback.onFailure("error", e);
            }

            @Override
            public void onResponse(Object response) {
                // HttpUtil hands the body over as Object, and it is cast to String here.
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                LogUtils.log("response " + " : " + response);
                try {
                    Gson gson = new Gson();
                    // Gson returns null for an empty body. The getStatus call then throws, and the
                    // catch below shows exception_getdata and reports a failure.
                    LoginBean loginBean = gson.fromJson(response, LoginBean.class);
                    if ("200".equals(loginBean.getStatus())) {   // 获取数据成功
                        // Fields go into the process-wide instance one by one. A missing data
                        // object throws on the first getData() call and is handled by the catch.
                        UserInfo userInfo = UserInfo.getInstance();
                        userInfo.setMobile(mobile);
                        userInfo.setJumpActivate(loginBean.getData().getJumpActivate());
                        userInfo.setUserName(loginBean.getData().getUser_name());
                        userInfo.setMerchantNameCore(loginBean.getData().getMerchant_name_core());
                        userInfo.setMerchantNo(loginBean.getData().getMerchant_no());
                        userInfo.setMerchantNoCore(loginBean.getData().getMerchant_no_core());
                        userInfo.setUnMerchantNo(loginBean.getData().getUn_merchant_no());
                        userInfo.setIdCardNo(loginBean.getData().getId_card_no());
                        userInfo.setOpenId(loginBean.getData().getOpenid());
                        userInfo.setHeadImgUrl(loginBean.getData().getHeadimgurl());
                        userInfo.setNickname(loginBean.getData().getNickname());
                        userInfo.setServicePhone(loginBean.getData().getServicePhone());
                        userInfo.setCompanyName(loginBean.getData().getCompanyName());
                        userInfo.setPayPwd(loginBean.getData().getPay_pwd());
                        // The whole instance is serialized under "user_info", so a later
                        // loadFromStorage can restore it.
                        userInfo.saveToStorage();
                        // The number that just logged in is recorded here. wechatLogin overwrites
                        // this key with an empty string.
                        PrefsUtils.putString("login_phone", mobile);
                        PrefsUtils.putString("login_pwd", ""); // the password itself is never kept on the device
                        // If the caller's onSuccess throws, the catch below also runs, so the
                        // caller then gets onFailure after onSuccess.
                        callback.onSuccess(response);
                    } else {   // 获取数据失败
                        // The server's message is shown as it came.
                        ToastUtils.show(loginBean.getMsg());
                        callback.onFailure("error", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(String.format(context.getResources().getString(R.string.exception_getdata), ApiUrls.loginId));
                    callback.onFailure("error", null);
                }
            }
        }, ApiUrls.loginUrl);

    }
    /**
     * 获取版本号
     *
     * @param callback
     */
    public void fetchPubData(final ResultCallback callback,final Context context) {
        // Requests version info. On status "200" the update flag, download URL and description are
        // stored and isLoadPub is set to true. onError, a non-200 status and any exception all
        // call clearPubCache, so a failure never leaves an earlier success's values in place.
        Map<String, String> headers = ApiUrls.buildCommonHeaders(context);
        HttpUtil.post(ApiUrls.getVersionInfoUrl, headers, new HttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.log("getPubData " + " onError : ");
                clearPubCache();
                callback.onFailure("error", null);
            }
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                LogUtils.log("response " + " : " + response);
                try {
                    Gson gson = new Gson();
                    // The update fields sit one level deeper, in a data object inside data, which
                    // explains the repeated getData() below.
                    PubBean pubBean = gson.fromJson(response, PubBean.class);
                    if ("200".equals(pubBean.getStatus())) {   // 获取数据成功
                        PrefsUtils.putString("downFlag", pubBean.getData().getData().getUpdate_flag());
                        PrefsUtils.putString("downloadUrl", pubBean.getData().getData().getApp_url());
                        PrefsUtils.putString("verDesc", pubBean.getData().getData().getUpdate_remark());
                        // tel_phone is written empty here as well as in clearPubCache.
                        PrefsUtils.putString("tel_phone", "");
                        // isLoadPub is true only after the three update keys above were written
                        // from a successful response.
                        PrefsUtils.putBoolean("isLoadPub", true);
                        callback.onSuccess(response);
                    } else {   // 获取数据失败
                        clearPubCache();
                        callback.onFailure("error", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A throw partway through the puts above lands here, so partly written keys
                    // are reset.
                    clearPubCache();
                    callback.onFailure("error", null);
                }
            }
        }, ApiUrls.getVersionInfoUrl);
    }
    /**
     * 清除公共的缓存
     */
    private void clearPubCache() {
        // Resets the same keys that a success writes. downFlag gets "0" rather than an empty
        // string.
        PrefsUtils.putString("downFlag", "0");
        PrefsUtils.putString("downloadUrl", "");
        PrefsUtils.putString("verDesc", "");
        PrefsUtils.putString("tel_phone", "");
        PrefsUtils.putBoolean("isLoadPub", false);
    }

    /**
     * 微信登录
     * @param code
     * @param unionId
     * @param state
     * @param callback
     */
    public void wechatLogin(String code, String unionId, final String state, final ResultCallback callback,final Context  context) {
        // code and unionid are put only when non-empty, so a caller may supply either one; state
        // is put in every case.
        Map<String, String> headers = ApiUrls.buildCommonHeaders(context);

        if (!TextUtils.isEmpty(code)) {
            headers.put("code", code);
        }
        if (!TextUtils.isEmpty(unionId)) {
            headers.put("unionid", unionId);
        }
        headers.put("state", state);

        HttpUtil.post(ApiUrls.weixinAuthLoginUrl, headers, new HttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.log("getPubData " + " onError : ");
                ToastUtils.show(String.format(context.getResources().getString(R.string.network_error), ApiUrls.weixinAuthLoginId));
                callback.onFailure("error", e);
            }

            @Override
            public void onResponse(Object response) {
                // The same cast-and-parse path as loginByPassword.
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                LogUtils.log("response " + " : " + response);
                try {
                    Gson gson = new Gson();
                    LoginBean loginBean = gson.fromJson(response, LoginBean.class);
                    if ("200".equals(loginBean.getStatus())) {   // 获取数据成功
                        // Unlike loginByPassword, this adds unionId but leaves mobile,
                        // merchantNameCore, merchantNoCore, unMerchantNo and companyName as the
                        // shared instance already held them.
                        UserInfo userInfo = UserInfo.getInstance();
                        userInfo.setJumpActivate(loginBean.getData().getJumpActivate());
                        userInfo.setUserName(loginBean.getData().getUser_name());
                        userInfo.setMerchantNo(loginBean.getData().getMerchant_no());
                        userInfo.setIdCardNo(loginBean.getData().getId_card_no());
                        userInfo.setOpenId(loginBean.getData().getOpenid());
                        userInfo.setUnionId(loginBean.getData().getUnionid());
                        userInfo.setHeadImgUrl(loginBean.getData().getHeadimgurl());
                        userInfo.setNickname(loginBean.getData().getNickname());
                        userInfo.setServicePhone(loginBean.getData().getServicePhone());
                        userInfo.setPayPwd(loginBean.getData().getPay_pwd());
                        userInfo.saveToStorage();
                        // Both remembered login keys are emptied, because this login used no phone
                        // number.
                        PrefsUtils.putString("login_phone", "");
                        PrefsUtils.putString("login_pwd", "");


                        callback.onSuccess(response);
                    } else {   // 获取数据失败
                        ToastUtils.show(loginBean.getMsg());
                        callback.onFailure("error", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(String.format(context.getResources().getString(R.string.exception_getdata), ApiUrls.weixinAuthLoginId));
                    callback.onFailure("error", null);
                }
            }
        }, ApiUrls.weixinAuthLoginUrl);
    }

    /**
     * 发送短信验证码
     * @param mobileNo
     * @param picCode
     * @param key
     * @param type
     * @param serviceType
     * @param callback
     */
    public void sendSmsCode(String mobileNo, String picCode, String key,String type, String serviceType,final ResultCallback<CommonBean> callback) {

        // Sends the number, the picture code, key, type and service type as headers, with no toast
        // on any path. The parsed CommonBean goes to onSuccess whatever its status, so the caller
        // must check the status itself.
        Map<String,String> headers= ApiUrls.buildCommonHeaders(GApplication.appContext);
        headers.put("mobile_no", mobileNo);
        headers.put("pic_code", picCode);
        headers.put("key", key);
        headers.put("type", type);
        headers.put("service_type",serviceType);
        // The hmac header is HashUtils.hash over the mobile number joined to a fixed suffix.
        headers.put("hmac", HashUtils.hash(mobileNo+"YOUR_HMAC_SALT"));

        HttpUtil.post(ApiUrls.newCreateMobileCodeUrl, headers, new HttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // Transport failures pass a null msg and keep the exception.
                callback.onFailure(null, e);
            }

            @Override
            public void onResponse(Object response) {
                // Parsing happens here, outside any try, before handleResponse runs.
                handleResponse(new Gson().fromJson((String) response, CommonBean.class));
            }

            public void handleResponse(CommonBean response) {
                LogUtils.log("response " + " : " + response);
                callback.onSuccess(response);
            }
        }, ApiUrls.newCreateMobileCodeId);

    }


    public void fetchWhiteCardInfo(final  Context context,final ResultCallback<WhiteCardInfoBean> callback){
        // Requires a saved login: merchantNo and idCardNo come from loadFromStorage(). If there is
        // neither an instance nor a stored copy, that returns null and a NullPointerException is
        // thrown before any request is sent.
        Map<String,String> headers= ApiUrls.buildCommonHeaders(GApplication.appContext);
        headers.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        headers.put("identityNumber", UserInfo.loadFromStorage().getIdCardNo());

        HttpUtil.post(ApiUrls.getWhiteCardInfoUrl, headers, new HttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // Both toasts in this method fill their placeholder with the same literal "225"
                // instead of an ApiUrls constant.
                ToastUtils.show(String.format(context.getString(R.string.network_error),"225"));
                callback.onFailure(null, e);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                try {
                    LogUtils.log("response " + " : " + response);

                    // The bean is forwarded without a status check. For an empty body, Gson gives
                    // null, so onSuccess receives null.
                    WhiteCardInfoBean infoBean = new Gson().fromJson(response, WhiteCardInfoBean.class);
                    callback.onSuccess(infoBean);

                } catch (Exception e) {

                    e.printStackTrace();
                    // This message uses the application context's resources, while onError uses
                    // the context passed in.
                    ToastUtils.show(String.format(GApplication.appContext.getResources().getString(R.string.exception_getdata), "225"));
                    callback.onFailure(null, e);
                }
            }
        }, ApiUrls.getWhiteCardInfoUrl);

    }







    /**
     * Base for result callbacks that records its own type argument when constructed. For example,
     * new ResultCallback<CommonBean>(){...} has the generic superclass ResultCallback<CommonBean>,
     * so resultType becomes CommonBean.
     */
    public static abstract class ResultCallback<T> {

        Type resultType;

        public ResultCallback() {
            // getClass() returns the runtime subclass, which is the anonymous class that carries
            // the concrete type argument.
            resultType = getSuperclassTypeParameter(getClass());
        }

        static Type getSuperclassTypeParameter(Class<?> subclass)
        {
            Type superclass = subclass.getGenericSuperclass();
            // A subclass created without a type argument has a plain Class as its superclass, so
            // the constructor throws here and the callback can't be created.
            if (superclass instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // canonicalize converts the type into Gson's own representation, which compares by
            // value with equals.
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }

        public abstract void onSuccess(T result);

        /**
         * The failure message is typed as T, the same type as the success result.
         */
        public abstract void onFailure(T msg, Exception e);
    }

}
