/*
 * Collects the cardholder's name, ID number, mobile and SMS code for a card that swipe-auth
 * flagged for validation, then submits them for verification. The card number comes from the
 * bundle passed by the swipe step, and the amount from the shared pay data. Requesting an SMS code
 * generates orderNo, and the verification request sends that same orderNo, so the code request is
 * what sets it. A 60-second timer keeps the code button disabled between requests. On success the
 * screen shows a toast and opens PayStep3Activity with the same bundle after 2 s; on failure the
 * server message appears in a dialog.
 */
package com.albeza.v2_pay_library.app;

import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.pos.DateUtils;
import com.albeza.v2_pay_library.model.JsonHeader;
import com.albeza.v2_pay_library.utils.AllUtils;
import com.albeza.v2_pay_library.utils.ApiUtil;
import com.albeza.v2_pay_library.utils.CardTools;
import com.albeza.v2_pay_library.utils.OkHttpClientManager;
import com.albeza.v2_pay_library.utils.PaySdkConstants;
import com.albeza.v2_pay_library.view.CustomDialog;
import com.albeza.v2_pay_library.view.LabelEditText;
import com.albeza.v2_pay_library.view.LeftRightText;
import com.albeza.v2_pay_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 校验持卡人姓名、身份证号、手机号及短信验证码，认证通过后进入下一步
 */
public class PayStep2Activity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private LeftRightText lrtCardNo;
    private LabelEditText lrtName, etIdCardNo, lrtPhone;
    private EditText etSmsCode;
    /**
     * orderNo stays null until an SMS code is requested, and each new request replaces it.
     */
    private String cardNo, amount, orderNo;

    private Button btnGetCaptcha, btnStartCheck;
    private CountDownTimer countDownTimer;
    /**
     * The first code request is sent with smsType "sms" and every later one with "vsms".
     */
    private boolean firstSms = true;
    private CustomDialog dialog;


    @Override
    protected int getLayoutId() {
        return R.layout.v2pay_activity_pay_step2;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.lib_titlebar);
        lrtCardNo = getViewById(R.id.lrt_card_no);
        lrtName = getViewById(R.id.lrt_name);
        etIdCardNo = getViewById(R.id.lrt_id_card_no);

        lrtPhone = getViewById(R.id.lrt_phone);
        etSmsCode = getViewById(R.id.et_sms_code);
        btnGetCaptcha = getViewById(R.id.btn_get_sms_code);
        btnStartCheck = getViewById(R.id.btn_start_testing);

        cardNo = bundle.getString("cardNo");
        amount = PaySdkConstants.payDataInstance.getAmount();

        // The card number is shown masked by CardTools.
        lrtCardNo.setRightText(CardTools.hideCardNumWithStar(cardNo));

        // Runs 60 s with 1 s ticks. The label shows whole seconds left, for example 59999 ms gives
        // "59s"; at the end the label is restored and the button enabled again.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                btnGetCaptcha.setText(millisUntilFinished / 1000 + "s");
            }

            public void onFinish() {
                btnGetCaptcha.setText(getString(R.string.auth_code));
                btnGetCaptcha.setEnabled(true);
            }
        };
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.TitleBarClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnGetCaptcha.setOnClickListener(this);
        btnStartCheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start_testing) {
            // 开始设备交易权限验证
            if (validateInput()) {
                btnGetCaptcha.setEnabled(false);
                countDownTimer.start();
                submitVerification();
            }
        }

        else if (id == R.id.btn_get_sms_code) {
            // 向手机发送验证码
            if (CardTools.mobile(lrtPhone.getEditContent())) {
                countDownTimer.start();
                btnGetCaptcha.setEnabled(false);
                requestSmsCode();
            } else {
                showToast("请输入正确手机号");
            }
        }
    }

    // 向手机发送验证码
    private void requestSmsCode() {
        // The order number is a 14-digit timestamp followed by 3 random digits, 17 characters in
        // all.
        orderNo = DateUtils.formatNow("yyyyMMddHHmmss") + randomDigits(3);
        Map<String, String> params = ApiUtil.getParams();
        params.put("bizCode", "00");
        params.put("bizName", "PURCHASE");
        params.put("orderNo", orderNo);
        params.put("amount", amount);
        params.put("cardNo", cardNo);
        params.put("mobile", lrtPhone.getEditContent());
        params.put("type", "100031");
        if (firstSms) {
            params.put("smsType", "sms");
            firstSms = false;
        } else {
            params.put("smsType", "vsms");
        }
        // This request sends an empty merchantNo, while the verification request sends the
        // merchant number from the pay data.
        params.put("merchantNo", "");
        OkHttpClientManager.postAsyn(ApiUtil.ver_mobile_code_url, params,
                new OkHttpClientManager.ResultCallback() {
                    @Override
                    public void onResponse(Object response) {
                        checkSmsResult(new Gson().fromJson((String) response, JsonHeader.class));
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        showToast("网络错误");
                        // On a network error the countdown is cancelled and onFinish is called
                        // directly, so the button is usable again at once.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }

                    // Only a failure is reported; a successful send stays silent.
                    public void checkSmsResult(JsonHeader jsonHeader) {
                        if (!jsonHeader.getHeader().getSucceed()) {
                            showToast(jsonHeader.getHeader().getErrMsg());
                        }
                    }
                }, ApiUtil.ver_mobile_code_url);
    }

    // 设备交易权限验证
    private void submitVerification() {
        // The progress dialog stays up until either callback dismisses it.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        HashMap<String, String> reqMap = new HashMap<String, String>();

        reqMap.put("cardNo", cardNo);
        reqMap.put("mobileNo", lrtPhone.getEditContent());
        reqMap.put("merchantNo", PaySdkConstants.payDataInstance.getMerchantNo());
        reqMap.put("orderNo", orderNo);
        reqMap.put("bizName", "PURCHASE");
        reqMap.put("verifyCode", etSmsCode.getText().toString().trim());
        // A lowercase x in the ID number is sent as uppercase X.
        reqMap.put("idCred", etIdCardNo.getEditContent().replace("x", "X"));
        reqMap.put("name", lrtName.getEditContent());

        // Joins every entry as key=value&, leaving a trailing ampersand, in the HashMap's
        // unspecified iteration order. The string and the map are passed to setReqParam, and its
        // result is sent as "data".
        String encryptStr = "";
        for (Map.Entry<String, String> entry : reqMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            encryptStr += key + "=" + value + "&";
        }
        params.put("data", AllUtils.setReqParam(encryptStr, reqMap));
        params.put("type", "100031");

        // 执行姓名认证接口
        OkHttpClientManager.postAsyn(ApiUtil.ver_user_url, params,
                new OkHttpClientManager.ResultCallback() {
                    @Override
                    public void onResponse(Object response) {
                        checkVerifyResult(new Gson().fromJson((String) response, JsonHeader.class));
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast("网络错误");
                    }

                    public void checkVerifyResult(JsonHeader jsonHeader) {
                        dismissProgressDialog();

                        // On success the next screen opens after a 2 s delay, so the success toast
                        // stays visible.
                        if (jsonHeader.getHeader().getSucceed()) {
                            showToast("认证成功");
                            //延迟一会后进行下一步
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    //让认证成功框显示2秒
                                    goActivity(PayStep3Activity.class, bundle);
                                    finish();
                                }
                            }, 2000);
                        } else {

                            // A new dialog is built for each failure and kept in the field so its
                            // button can dismiss it.
                            dialog = new CustomDialog(PayStep2Activity.this.mContext);
                            dialog.setTitleText("温馨提示");
                            dialog.setMessage(jsonHeader.getHeader().getErrMsg(), getResources().getColor(R.color.red));
                            dialog.setOneButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                }, ApiUtil.swipe_auth_url);
    }

    // 检验手机号、姓名、身份证号码等有效性
    private boolean validateInput() {
        // Checks run in order (name, ID, mobile, code), and only the first failure is reported. A
        // true result from checkCard counts as an invalid ID number.
        boolean inputState = false;
        if (TextUtils.isEmpty(lrtName.getEditContent())) {
            showToast("请输入持卡人姓名");
        } else if (CardTools.getInstance().checkCard(etIdCardNo.getEditContent())) {
            showToast("请输入正确身份证号");
        } else if (!CardTools.mobile(lrtPhone.getEditContent())) {
            showToast("请输入正确手机号");
        } else {
            if (TextUtils.isEmpty(etSmsCode.getText().toString())) {
                showToast("请输入验证码");
            } else {
                inputState = true;
            }
        }
        return inputState;
    }

    // 生成num位的随机数字串
    public static String randomDigits(int num) {
        // A new Random is created on each call; a num of 0 or less returns an empty string.
        Random random = new Random();
        String result = "";
        for (int i = 0; i < num; i++) {
            // nextInt(10) yields 0 to 9, so each digit is in that range.
            result += random.nextInt(10);
        }
        return result;
    }
}
