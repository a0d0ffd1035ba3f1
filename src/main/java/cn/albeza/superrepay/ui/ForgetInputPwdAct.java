/*
 * Lets the user enter a new login password twice and submits it, either for a forgotten password
 * or to change the login password. initView reads title, code and phone from the launch bundle,
 * and the title later picks both the endpoint and the screen opened on success. Both password
 * fields re-run checkInput silently on every change to restyle the button. A click runs the same
 * check with toasts, then submitNewPassword posts the phone, the RSA-encrypted password and the
 * code. The reply is parsed as a RegBean, and status "200" counts as success.
 */
package cn.albeza.superrepay.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.bean.RegBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.crypto.RsaUtils;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.util.ActivityLauncher;
import com.ralmemex.android.util.PrefsUtils;
import com.ralmemex.android.util.RegexUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class ForgetInputPwdAct extends BaseActivity {


    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.et_forget_pwd)
    EditText etForgetPwd;
    @BindView(R.id.et_forget_pwd_again)
    EditText etForgetPwdAgain;
    @BindView(R.id.btn_forget)
    Button btnForget;
    /**
     * Filled in initView. phone and code are sent unchanged as mobile_no and mobile_code, and
     * title is compared with string resources to choose the endpoint and the next screen.
     */
    String code = "";
    String phone = "";
    String title = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_input_pwd;
    }

    @Override
    public void initView() {
        // title has no default here, so when it is missing it is null and matches neither resource
        // string in the later comparisons.
        title = bundle.getString("title");
        titlebar.setTiteTextView(title);
        code = bundle.getString("code", "");
        phone = bundle.getString("phone", "");
    }

    @Override
    public void initListener() {
        // These watchers change only the button's background drawable. The click handler still
        // runs its own full check.
        etForgetPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Flag 1 keeps the check silent so typing raises no toasts. Either field can
                // complete the form, which is why the second watcher repeats this logic.
                if (checkInput(1)) {
                    btnForget.setBackgroundResource(R.drawable.mian_btn_bg_select);
                } else {
                    btnForget.setBackgroundResource(R.drawable.mian_btn_disable_bg_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etForgetPwdAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (checkInput(1)) {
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

    @OnClick(R.id.btn_forget)
    void forgetClick() {
        // Any flag other than 1 shows a toast for the first failing rule, so the user sees one
        // message per click.
        if (checkInput(2)) {
          submitNewPassword();
        }
    }

    /**
     * 检测输入框的格式，flag 为 1 时不弹出提示
     */
    private boolean checkInput(int flag) {
        // Rules are tried in order and stop at the first failure: password format, then a
        // non-empty confirmation, then equality, all after trim(). The pattern allows 6 to 16
        // letters or digits, and its lookahead needs a letter next to a digit somewhere, which any
        // mix of both has. "abc123" passes, "abcdef" and "123456" fail on the lookahead, and "ab1"
        // fails on length.
        boolean isOk = false;
        if (!RegexUtil.matches(etForgetPwd.getText().toString().trim(), "^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{6,16}$")) {
            if (1 != flag) {
                showToast(getString(R.string.reg_input_pwd_hint));
            }
        } else if (TextUtils.isEmpty(etForgetPwdAgain.getText().toString().trim())) {
            if (1 != flag) {
                showToast(getString(R.string.forget_pwd_hint));
            }
        } else if (!etForgetPwdAgain.getText().toString().trim().equals(etForgetPwd.getText().toString().trim())){
            if (1 != flag) {
                showToast(getString(R.string.forget_pwd_diff_hint));
            }
        }else {
            isOk = true;
        }
        return isOk;
    }

    private void submitNewPassword() {
        // The loading indicator shown here is hidden in onError or at the start of handleResponse.
        showLoading();
        Map<String, String> headerParams = ApiUrls.buildCommonHeaders(mContext);
        headerParams.put("mobile_no", phone);
        try {
            // Only the first field is sent, after trim(), since checkInput already required the
            // confirmation to equal it. If encrypt throws, the stack trace is printed and the
            // request still goes out without login_pwd.
            headerParams.put("login_pwd", RsaUtils.encrypt(etForgetPwd.getText().toString().trim(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1mecWBLMB1snW3J089PGK/yICyWRzXnheUuIHD756S9g9XT0QqeR2l8k8L946VnTWLm3QmtpkS32c2ejfarvVnzkuJrYZyGZivN2hswz+PRxwresR8n/8NQOJ9hu9XVURL24owRKICQg5pD3lqRVL0MFxW+BJB/BZn+uSUFQMIwIDAQAB"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        headerParams.put("mobile_code", code);
        // updatePwdUrl is the default, so a title matching neither resource string still posts to
        // it.
        String urlStr = ApiUrls.updatePwdUrl;
        if (getString(R.string.forget_title).equals(title)) {
            urlStr = ApiUrls.updatePwdUrl;
        } else if (getString(R.string.update_loginpwd).equals(title)){
            urlStr = ApiUrls.setUpdatePwdUrl;
        }
        // urlStr is passed again as the last argument, the same value other screens hand to
        // HttpUtil.cancelTag.
        HttpUtil.post(urlStr, headerParams, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
                LogUtils.debug("  onError : ");
                if (getString(R.string.forget_title).equals(title)) {
                    // The id formatted into the message is chosen by the same title test. For a
                    // title matching neither string, no toast is shown.
                    showToast(String.format(mContext.getResources().getString(R.string.network_error), ApiUrls.updatePwdId));
                } else if (getString(R.string.update_loginpwd).equals(title)){
                    showToast(String.format(mContext.getResources().getString(R.string.network_error), ApiUrls.setUpdatePwdId));
                }
            }

            public void handleResponse(String response) {
                LogUtils.debug("response  : " + response);
                hideLoading();
                try {
                    Gson gson = new Gson();
                    RegBean regBean = gson.fromJson(response, RegBean.class);
                    // Status is compared as a string, and any other value shows the server's msg.
                    // On success the title decides the next screen: LoginAct for the
                    // forgotten-password title, SettingAct for the change title.
                    if ("200".equals(regBean.getStatus())) {
                        showToast("修改成功");
                        if (getString(R.string.forget_title).equals(title)) {
                            ActivityLauncher.launch(mContext, LoginAct.class);
                        } else if (getString(R.string.update_loginpwd).equals(title)) {
                            PrefsUtils.putString("login_pwd", ""); // the password itself is never kept on the device
                            ActivityLauncher.launch(mContext, SettingAct.class);
                        }

                    } else {
                        showToast(regBean.getMsg());
                    }
                } catch (Exception e) {
                    // Any parse failure, including a null result from Gson that fails on
                    // getStatus, lands here and shows the data-error message with the endpoint id.
                    e.printStackTrace();
                    if (getString(R.string.forget_title).equals(title)) {
                        showToast(String.format(mContext.getResources().getString(R.string.exception_getdata), ApiUrls.updatePwdId));
                    } else if (getString(R.string.update_loginpwd).equals(title)){
                        showToast(String.format(mContext.getResources().getString(R.string.exception_getdata), ApiUrls.setUpdatePwdId));
                    }
                }
            }
        }, urlStr);

    }
}
