/*
 * Runs two flows on one screen: resetting a forgotten password and changing the phone number. The
 * flow is chosen by the "title" string in the launch bundle. initData sets the hint and
 * image-captcha visibility for that flow, prepares a 60-second resend countdown and loads a first
 * image captcha. The code button checks inputs, starts the countdown and requests an SMS code. The
 * submit button validates all fields and then either verifies the code and opens
 * ForgetInputPwdAct, or submits the new number. Every flow decision compares title against string
 * resources, and captchaId links each SMS request to the image last shown.
 */
package cn.albeza.superrepay.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.bean.CommonBean;
import cn.albeza.superrepay.bean.RegBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.RandomIdGenerator;
import cn.albeza.superrepay.common.UserApi;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.util.ActivityLauncher;
import com.ralmemex.android.util.ImageLoader;
import com.ralmemex.android.util.PrefsUtils;
import com.ralmemex.android.util.RegexUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 忘记密码、修改手机号 界面
 */
public class ForgetAct extends BaseActivity {

    @BindView(R.id.et_forget_phone)
    EditText etForgetPhone;
    @BindView(R.id.et_forget_msgcode)
    EditText etForgetMsgcode;
    @BindView(R.id.txt_forget_msgcode)
    TextView txtForgetMsgcode;
    @BindView(R.id.btn_forget)
    Button btnForget;
    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.etxt_imagecode)
    EditText etxtImagecode;
    @BindView(R.id.ivew_code)
    ImageView ivewCode;
    @BindView(R.id.txt_changeimage)
    TextView txtChangeimage;
    @BindView(R.id.layout_forget_imagecode)
    LinearLayout layoutForgetImagecode;

    /**
     * Created in initData; forgetClick, cancelCountdown and onStop all use it, so initData must
     * have run first.
     */
    private CountDownTimer countDownTimer;
    String title;
    /**
     * Replaced by refreshImageCaptcha on every image load and sent with each SMS request.
     */
    String captchaId = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget;
    }

    @Override
    public void initData() {
        // The flow is fixed here from the launch bundle. If title matches neither string resource,
        // the image-code row keeps the visibility set in the layout, and the SMS request later
        // goes out with empty module and type values.
        title = bundle.getString("title");
        titlebar.setTiteTextView(title);
        // Counts down 60 seconds in 1-second ticks. onTick shows whole seconds by integer
        // division, so 59,400 ms remaining displays as 59.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtForgetMsgcode.setText(String.format(mContext.getResources().getString(R.string.reg_getmsgcode_again), millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                txtForgetMsgcode.setText(getString(R.string.reg_getmsgcode));
                txtForgetMsgcode.setEnabled(true);
            }
        };
        // Changing the number asks for the new number and hides the image captcha, since that flow
        // sends no image code.
        if (getString(R.string.update_phone).equals(title)) {                          //修改手机号码
            etForgetPhone.setHint(R.string.please_input_new_phone);
            layoutForgetImagecode.setVisibility(View.GONE);
        } else if (getString(R.string.forget_title).equals(title)) {
            layoutForgetImagecode.setVisibility(View.VISIBLE);
        }
        // Runs in both flows, so an image id exists even when the captcha row is hidden.
        refreshImageCaptcha();
    }

    @Override
    public void initListener() {

        // All three watchers apply the same rule. validateInputs(1) checks silently and only the
        // button background changes, so an incomplete form still reaches forgetClick, where
        // validateInputs(2) rejects it with a toast.
        etForgetPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (validateInputs(1)) {
                    btnForget.setBackgroundResource(R.drawable.mian_btn_bg_select);
                } else {
                    btnForget.setBackgroundResource(R.drawable.mian_btn_disable_bg_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etxtImagecode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (validateInputs(1)) {
                    btnForget.setBackgroundResource(R.drawable.mian_btn_bg_select);
                } else {
                    btnForget.setBackgroundResource(R.drawable.mian_btn_disable_bg_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etForgetMsgcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (validateInputs(1)) {
                    btnForget.setBackgroundResource(R.drawable.mian_btn_bg_select);
                } else {
                    btnForget.setBackgroundResource(R.drawable.mian_btn_disable_bg_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({R.id.txt_changeimage, R.id.txt_forget_msgcode, R.id.btn_forget})
    void forgetClick(View view) {
        switch (view.getId()) {
            case R.id.txt_changeimage:
                //刷新图片验证码
                refreshImageCaptcha();
                break;
            case R.id.txt_forget_msgcode:
                // The pattern requires the trimmed number to start with 1 followed by at least ten
                // digits, so 10-digit input is rejected before any request is made.
                if (!RegexUtil.matches(etForgetPhone.getText().toString().trim(), "^[1][0-9]+\\d{9}")) {
                    showToast(getString(R.string.reg_input_phone_hint));
                } else if (getString(R.string.forget_title).equals(title)
                        && TextUtils.isEmpty(etxtImagecode.getText().toString().trim())) {
                    showToast(getString(R.string.please_input_iamgecode));
                } else {

                    // The label is disabled and the countdown started before the request goes out;
                    // the failure paths in requestSmsCode undo both through cancelCountdown.
                    txtForgetMsgcode.setEnabled(false);
                    countDownTimer.start();
                    requestSmsCode();

                }
                break;
            case R.id.btn_forget:
                // Type 2 makes validateInputs show a toast for the first field that fails.
                if (validateInputs(2)) {
                    if (getString(R.string.update_phone).equals(title)) {
                        submitPhoneUpdate();
                    } else if (getString(R.string.forget_title).equals(title)) {

                        //检验短信验证码是否正确
                        submitVerifyCode();

                    }
                }
                break;

        }
    }

    /**
     * Checks the phone, then the image code (password-reset flow only), then the SMS code, and
     * stops at the first failure. Type 1 is silent; any other type shows that field's toast. For
     * example, a valid phone with an empty image code in the reset flow returns false, and with
     * type 2 it shows the image-code hint without checking the SMS code.
     */
    private boolean validateInputs(int type) {

        boolean validate = false;
        if (!RegexUtil.matches(etForgetPhone.getText().toString().trim(), "^[1][0-9]+\\d{9}")) {
            if (1 != type) {
                showToast(getString(R.string.reg_input_phone_hint));
            }
        } else if (getString(R.string.forget_title).equals(title) &&
                TextUtils.isEmpty(etxtImagecode.getText().toString().trim())) {
            if (1 != type) {
                showToast(getString(R.string.please_input_iamgecode));
            }
        } else if (TextUtils.isEmpty(etForgetMsgcode.getText().toString().trim())) {
            if (1 != type) {
                showToast(getString(R.string.reg_input_msgcode_hint));
            }
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * 验证验证码是否正确
     */
    private void submitVerifyCode() {

        // On a "200" status, the server-returned code, the phone and the title are passed on to
        // ForgetInputPwdAct; any other status shows the server message as a toast.
        showProgressDialog();
        Map<String, String> params = ApiUrls.buildCommonHeaders(mContext);
        params.put("mobile_no", etForgetPhone.getText().toString().trim());
        params.put("mobile_code", etForgetMsgcode.getText().toString().trim());

        HttpUtil.post(ApiUrls.pwdMobileCodeUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception exception) {
                dismissProgressDialog();
                LogUtils.log("  onError : ");
                showToast(String.format(mContext.getResources().getString(R.string.network_error), ApiUrls.verifyRegisterId));
            }

            public void handleResponse(String response) {
                LogUtils.log("response  : " + response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    RegBean regBean = gson.fromJson(response, RegBean.class);
                    if ("200".equals(regBean.getStatus())) {              //验证成功

                        // Replaces the inherited bundle with a fresh one that holds only these
                        // three keys.
                        bundle = new Bundle();
                        bundle.putString("code", regBean.getData().getCode());
                        bundle.putString("phone", etForgetPhone.getText().toString().trim());
                        bundle.putString("title", title);
                        goActivity(ForgetInputPwdAct.class, bundle);

                    } else {
                        showToast(regBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(mContext.getResources().getString(R.string.exception_getdata), ApiUrls.verifyRegisterId));
                }
            }
        }, ApiUrls.pwdMobileCodeUrl);
    }

    /**
     * 修改手机号
     */
    private void submitPhoneUpdate() {

        showProgressDialog();
        Map<String, String> params = ApiUrls.buildCommonHeaders(mContext);
        // The current number comes from the launch bundle's "phone" entry and the new one from the
        // phone field; they are sent as mobile_no and newMobileNo.
        params.put("mobile_no", bundle.getString("phone"));
        params.put("newMobileNo", etForgetPhone.getText().toString().trim());
        params.put("mobile_code", etForgetMsgcode.getText().toString().trim());
        HttpUtil.post(ApiUrls.updateMobileNoUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception exception) {
                dismissProgressDialog();
                LogUtils.log("  onError : ");
                showToast(String.format(mContext.getResources().getString(R.string.network_error), ApiUrls.updateMobileNoId));
            }

            public void handleResponse(String response) {
                LogUtils.log("response  : " + response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    RegBean regBean = gson.fromJson(response, RegBean.class);
                    if ("200".equals(regBean.getStatus())) {              //修改成功
                        // On success the new number is written to the stored user info and saved,
                        // and is also kept as login_phone in preferences, before SettingAct is
                        // launched.
                        UserInfo.loadFromStorage().setMobile(etForgetPhone.getText().toString().trim());
                        UserInfo.loadFromStorage().saveToStorage();
                        PrefsUtils.putString("login_phone", etForgetPhone.getText().toString().trim());
                        ActivityLauncher.launch(mContext, SettingAct.class);
                    } else {
                        showToast(regBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(mContext.getResources().getString(R.string.exception_getdata), ApiUrls.updateMobileNoId));
                }
            }
        }, ApiUrls.updateMobileNoUrl);
    }

    /**
     * 请求短信验证码
     */
    private void requestSmsCode() {
        // The module and type strings depend on the flow. The image code is sent only for password
        // reset, untrimmed; the number-change flow sends an empty one.
        String picCode = "";
        String moduleNoStr = "";
        String typeStr = "";
        Map<String, String> params = ApiUrls.buildCommonHeaders(mContext);
        params.put("mobile_no", etForgetPhone.getText().toString().trim());
        if (getString(R.string.update_phone).equals(title)) {
            moduleNoStr = "1005";
            typeStr = "1";
            picCode = "";
        } else if (getString(R.string.forget_title).equals(title)) {
            moduleNoStr = "1002";
            typeStr = "0";
            picCode = etxtImagecode.getText().toString();
        }

        UserApi.getInstance().sendSmsCode(etForgetPhone.getText().toString().trim(), picCode, captchaId, moduleNoStr, typeStr, new UserApi.ResultCallback<CommonBean>() {
            @Override
            public void onFailure(CommonBean errorMsgBean, Exception e) {
                // A network failure also stops the countdown, which re-enables the code label at
                // once.
                showToast(String.format(mContext.getResources().getString(R.string.network_error), ApiUrls.newCreateMobileCodeId));
                cancelCountdown();
            }

            @Override
            public void onSuccess(CommonBean commonBean) {
                // Only a non-"200" result is handled here: a new image captcha is loaded, the
                // server message is shown and the countdown is stopped so the user can retry. A
                // success leaves the countdown running.
                if (!TextUtils.equals("200", commonBean.getStatus())) {
                    //刷新图片验证码
                    refreshImageCaptcha();
                    showToast(commonBean.getMsg());
                    cancelCountdown();
                }
            }
        });
    }

    /**
     * 刷新图片验证码
     */
    private void refreshImageCaptcha() {
        //生成图形验证码ID
        captchaId = RandomIdGenerator.generate();
        // The image URL is the captcha endpoint with the new id appended, so the image on screen
        // and the captchaId sent later carry the same id.
        ImageLoader.displayImage(ApiUrls.createPicCodeUrl + captchaId, ivewCode, 0, 0);
    }

    /**
     * 取消计时
     */
    private void cancelCountdown() {
        // CountDownTimer.cancel does not call onFinish, so it is called by hand to reset the label
        // text and re-enable the label.
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops the countdown, so on return the code label is enabled and shows
        // its default text.
        super.onStop();
        cancelCountdown();
    }
}
