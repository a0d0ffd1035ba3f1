/*
 * Runs the first step of changing or setting the payment password. The title extra picks the mode.
 * The change title hides the SMS row and makes the user enter the old password, which updatePayPwd
 * sends to the server encrypted. The set and reset titles hide the password field and use an SMS
 * code instead: sendSmsCode requests the code while a 60-second countdown locks the resend link,
 * and verifySmsCode checks it. Either path, if it succeeds, opens PayPwd2Act with the shared
 * mBundle and finishes this screen. A shared TextWatcher uses checkInput to restyle the submit
 * button while the user types.
 */
package cn.albeza.superrepay.ui;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.albeza.v2_pay_library.model.JsonHeader;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.crypto.RsaUtils;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付密码修改 第一步.
 */
public class PayPwd1Act extends BaseActivity {
    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.et_update_pwd)
    EditText etUpdatePwd;
    @BindView(R.id.et_reg_msgcode)
    EditText etRegMsgcode;
    @BindView(R.id.txt_msgcode)
    TextView txtMsgcode;
    @BindView(R.id.layout_sms_code)
    LinearLayout layoutSmsCode;
    @BindView(R.id.btn_update)
    Button btnUpdate;

    /**
     * Stays 0 if the title matches none of the three strings; then neither submit branch runs.
     */
    private int mode;//1，修改支付密码 2，设置/重置支付密码
    private String title;
    private String hint;
    /**
     * Created only in mode 2; in any other mode it stays null, which cancelCountDown checks for.
     */
    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_pwd_1;
    }

    @Override
    public void initView() {
        title = mBundle.getString("title");
        titlebar.setTiteTextView(title);

        // The mode comes from comparing the title extra with string resources, so a caller must
        // pass exactly one of those strings.
        if (getString(R.string.update_pay_pwd).equals(title)) {
            mode = 1;
            layoutSmsCode.setVisibility(View.GONE);
            //设置原始密码的hint
            hint = getString(R.string.input_original_pwd);
            // The watcher goes on whichever field is shown, and checkInput reads the same field,
            // so the two stay paired.
            etUpdatePwd.addTextChangedListener(textWatcher);

        } else if (getString(R.string.set_pay_pwd).equals(title) ||
                getString(R.string.reset_pay_pwd).equals(title)) {
            mode = 2;
            etUpdatePwd.setVisibility(View.GONE);
            hint = getString(R.string.reg_input_msgcode_hint);
            etRegMsgcode.addTextChangedListener(textWatcher);

            //验证码倒计时
            countDownTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {

                    // Whole seconds left, by integer division: 45300 ms shows as 45.
                    txtMsgcode.setText(String.format(mContext.getResources().getString(R.string.reg_getmsgcode_again), millisUntilFinished / 1000 + ""));
                }

                public void onFinish() {
                    txtMsgcode.setText(getString(R.string.reg_getmsgcode));
                    txtMsgcode.setEnabled(true);
                }
            };
        }

    }

    @Override
    public void initListener() {
    }

    @OnClick({R.id.txt_msgcode, R.id.btn_update})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.txt_msgcode:

                // The link is disabled and the countdown started before the request goes out; the
                // send callbacks call cancelCountDown on failure to give the link back.
                txtMsgcode.setEnabled(false);
                countDownTimer.start();

                sendSmsCode();
                break;

            case R.id.btn_update:
                // Passing 2 makes checkInput show the hint toast when the field is empty.
                if (checkInput(2)) {
                    if (1 == mode) {
                        // Only the change path puts this flag into the bundle passed to
                        // PayPwd2Act; the SMS path puts sms_code there instead.
                        mBundle.putInt("flag", mode);
                        updatePayPwd();
                    } else if (2 == mode) {
                        verifySmsCode();

                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * 发送验证码.
     * 发送短信验证码
     */
    public void sendSmsCode() {
        // Same type value as in verifySmsCode.
        Map<String, String> formBody = ApiUrls.buildCommonHeaders(mContext);
        formBody.put("mobile", UserInfo.loadFromStorage().getMobile());
        formBody.put("type", "100050");
        HttpUtil.post(ApiUrls.mobileCodeUrl, formBody, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.debug("  onError : ");
                cancelCountDown();
                // The numbers 211, 212 and 213 go into the error strings so each request's failure
                // message can be told apart.
                showToast(String.format(mContext.getResources().getString(R.string.network_error), "211"));
            }

            public void handleResponse(String response) {
                LogUtils.debug("response  : " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    // A reply that reports failure or can't be parsed resets the countdown at
                    // once, so the user can ask again; a successful one leaves the countdown
                    // running.
                    if (!jsonHeader.getHeader().getSucceed()) {
                        cancelCountDown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelCountDown();
                }
            }
        }, ApiUrls.mobileCodeUrl);
    }

    /**
     * 校验 验证码是否正确.
     */
    public void verifySmsCode() {
        showLoading();
        Map<String, String> formBody = ApiUrls.buildCommonHeaders(mContext);
        formBody.put("mobile", UserInfo.loadFromStorage().getMobile());
        formBody.put("type", "100050");
        formBody.put("code", etRegMsgcode.getText().toString().trim());
        HttpUtil.post(ApiUrls.verifyMobileCodeUrl, formBody, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissLoading();
                LogUtils.debug("  onError : ");
                showToast(String.format(mContext.getResources().getString(R.string.network_error), "212"));
            }

            public void handleResponse(String response) {
                dismissLoading();
                LogUtils.debug("response  : " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        // The reply's body string is stored as sms_code in the bundle handed to
                        // PayPwd2Act.
                        String temp_token = jsonObject.getString("body");
                        mBundle.putString("sms_code", temp_token);
                        goActivity(PayPwd2Act.class, mBundle);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(mContext.getResources().getString(R.string.exception_getdata), "212"));
                }
            }
        }, ApiUrls.verifyMobileCodeUrl);
    }

    /**
     * 先校验是否正确,再修改支付密码.
     */
    public void updatePayPwd() {
        showLoading();
        Map<String, String> formBody = ApiUrls.buildCommonHeaders(mContext);
        formBody.put("mobile", UserInfo.loadFromStorage().getMobile());
        try {
            // The trimmed old password is sent encrypted with RsaUtils, the literal being the
            // second argument; if encrypt throws, the exception is only printed and the request
            // still goes out with no password entry.
            formBody.put("password", RsaUtils.encrypt(etUpdatePwd.getText().toString().trim(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1mecWBLMB1snW3J089PGK/yICyWRzXnheUuIHD756S9g9XT0QqeR2l8k8L946VnTWLm3QmtpkS32c2ejfarvVnzkuJrYZyGZivN2hswz+PRxwresR8n/8NQOJ9hu9XVURL24owRKICQg5pD3lqRVL0MFxW+BJB/BZn+uSUFQMIwIDAQAB"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.post(ApiUrls.userValidationPayPwdUrl, formBody, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissLoading();
                LogUtils.debug("  onError : ");
                showToast(String.format(mContext.getResources().getString(R.string.network_error), "213"));
            }

            public void handleResponse(String response) {
                dismissLoading();
                LogUtils.debug("response  : " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {

                        // A successful reply forwards the bundle, which still holds the title and
                        // the flag set in onViewClicked.
                        goActivity(PayPwd2Act.class, mBundle);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata), "213"));
                }
            }
        }, ApiUrls.userValidationPayPwdUrl);
    }


    /**
     * 检验输入框是否为空.
     */
    private boolean checkInput(int flag) {
        // Reads the field that belongs to the current title. Flag 1, used by the watcher, checks
        // without a toast; any other flag also shows the mode's hint when the field is empty.
        boolean isValid = true;
        String input = "";
        if (getString(R.string.update_pay_pwd).equals(title)) {
            input = etUpdatePwd.getText().toString().trim();
        } else if (getString(R.string.set_pay_pwd).equals(title) ||
                getString(R.string.reset_pay_pwd).equals(title)) {
            input = etRegMsgcode.getText().toString().trim();
        }
        if (TextUtils.isEmpty(input)) {

            if (1 != flag) {
                showToast(hint);
            }
            isValid = false;
        }
        return isValid;
    }

    /**
     * A field initializer, so it already exists when initView attaches it. It only swaps the
     * button background; the button stays clickable, and onViewClicked checks the input again.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (checkInput(1)) {
                btnUpdate.setBackgroundResource(R.drawable.mian_btn_bg_select);
            } else {
                btnUpdate.setBackgroundResource(R.drawable.mian_btn_disable_bg_shape);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 取消倒计时.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            // cancel does not call onFinish, so onFinish is called by hand here to restore the
            // link text and enable it again.
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen resets the countdown, so the resend link is enabled again on return.
        cancelCountDown();
    }
}
