/*
 * Second step of changing the pay password: the commit button checks two entries of the new
 * password, then sends them to commitPayPwdUrl with the user's mobile and an RSA-encrypted copy of
 * the password. The incoming bundle supplies the title, a flag and, when the flag is not 1, the
 * sms_code from the earlier step. On success the stored user is marked as having a pay password
 * and the screen closes.
 */
package cn.albeza.superrepay.ui;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.albeza.v2_pay_library.model.JsonHeader;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.crypto.RsaUtils;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 支付密码修改 第二步: 输入两次新支付密码并提交.
 */
public class PayPwd2Act extends BaseActivity {
    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.et_pay_pwd)
    EditText etPayPwd;
    @BindView(R.id.et_pay_pwd_again)
    EditText etPayPwdAgain;
    @BindView(R.id.btn_commit)
    Button btnCommit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_pwd_2;
    }

    @Override
    public void initView() {
        titlebar.setTiteTextView(mBundle.getString("title"));
    }

    @OnClick(R.id.btn_commit)
    void onViewClicked() {
        String pwd = etPayPwd.getText().toString().trim();
        String pwdAgain = etPayPwdAgain.getText().toString().trim();
        // The first entry must be exactly six digits after trimming: "123456" passes, while
        // "12345" or "12a456" shows the new-password hint.
        if (!pwd.matches("\\d{6}")) {
            showToast(getString(R.string.input_new_pay_pwd));
        } else if (TextUtils.isEmpty(pwdAgain)) {
            showToast(getString(R.string.input_pay_pwd_again));
        } else if (!pwd.equals(pwdAgain)) {
            showToast(getString(R.string.forget_pwd_diff_hint));
        } else {
            commitPayPwd(pwd);
        }
    }

    /**
     * 提交新支付密码. 设置/重置时带上验证短信后得到的 sms_code, 修改时(flag 1)由原密码的校验放行.
     */
    private void commitPayPwd(String pwd) {
        showLoading();
        // Starts from the common header map and adds the form fields onto it.
        Map<String, String> formBody = ApiUrls.buildCommonHeaders(mContext);
        formBody.put("mobile", UserInfo.loadFromStorage().getMobile());
        try {
            formBody.put("password", RsaUtils.encrypt(pwd,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1mecWBLMB1snW3J089PGK/yICyWRzXnheUuIHD756S9g9XT0QqeR2l8k8L946VnTWLm3QmtpkS32c2ejfarvVnzkuJrYZyGZivN2hswz+PRxwresR8n/8NQOJ9hu9XVURL24owRKICQg5pD3lqRVL0MFxW+BJB/BZn+uSUFQMIwIDAQAB"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bundle.getInt returns 0 for a missing key, so a bundle without flag is treated as
        // set/reset and sends sms_code.
        if (mBundle.getInt("flag") != 1) {
            formBody.put("sms_code", mBundle.getString("sms_code"));
        }
        HttpUtil.post(ApiUrls.commitPayPwdUrl, formBody, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                dismissLoading();
                LogUtils.debug("response  : " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson((String) response, JsonHeader.class);
                    // Success is read from the header of the JSON reply; a false flag shows the
                    // server's error message and keeps the screen open for another try.
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        // Stores payPwd as "1" and saves the user info before closing.
                        UserInfo.loadFromStorage().setPayPwd("1");
                        UserInfo.loadFromStorage().saveToStorage();
                        showToast(getString(R.string.pay_pwd_success));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that is not a string or cannot be parsed lands here; "214" is
                    // inserted into the format string as given.
                    showToast(String.format(getString(R.string.exception_getdata), "214"));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissLoading();
                showToast(String.format(getString(R.string.network_error), "214"));
            }
        }, ApiUrls.commitPayPwdUrl);
    }
}
