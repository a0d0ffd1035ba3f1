/*
 * Settings screen for the signed-in user. It links to changing the phone, the pay-password
 * screens, the version page and logout. Changing the login password is a two-step flow in place: a
 * tap reveals a panel with the stored phone, the user asks for an SMS code (which starts a
 * 60-second countdown on the label), and the entered code is checked by the server. If the check
 * passes, ForgetInputPwdAct opens with the phone and a server-issued code. The countdown is the
 * shared state here: it is started on request, and it is reset by cancelCountdown on any send
 * failure and whenever the screen stops.
 */
package cn.albeza.superrepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 设置: 修改手机号、修改登录密码、支付密码、当前版本、退出登录
 */
public class SettingAct extends BaseActivity {

    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.tv_update_phone)
    TextView tvUpdatePhone;
    @BindView(R.id.tv_update_loginpwd)
    TextView tvUpdateLoginpwd;
    @BindView(R.id.layout_loginpwd_check)
    LinearLayout layoutLoginpwdCheck;
    @BindView(R.id.tv_current_phone)
    TextView tvCurrentPhone;
    @BindView(R.id.et_msgcode)
    EditText etMsgcode;
    @BindView(R.id.txt_msgcode)
    TextView txtMsgcode;
    @BindView(R.id.btn_check)
    Button btnCheck;
    @BindView(R.id.tv_pay_pwd)
    TextView tvPayPwd;
    @BindView(R.id.tv_reset_pay_pwd)
    TextView tvResetPayPwd;
    @BindView(R.id.tv_current_version)
    TextView tvCurrentVersion;
    @BindView(R.id.btn_logout)
    Button btnLogout;

    /**
     * Built once in initView. start is called on each code request, and cancelCountdown resets it.
     */
    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        titlebar.setTiteTextView(getString(R.string.shop_setting));
        // Runs 60 s with a tick every 1 s. Each tick shows the whole seconds left; for example,
        // 59800 ms left shows "59".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtMsgcode.setText(String.format(getString(R.string.reg_getmsgcode_again), millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                // Restores the original label and makes it tappable again. cancelCountdown also
                // calls this directly.
                txtMsgcode.setText(getString(R.string.reg_getmsgcode));
                txtMsgcode.setEnabled(true);
            }
        };
    }

    @Override
    protected void onResume() {
        // The flag is re-read on every resume, so a change to the stored user made while another
        // screen was open shows up when this one returns.
        super.onResume();
        // The pay-password entries follow the stored flag: "0" means none is set yet.
        if ("0".equals(UserInfo.loadFromStorage().getPayPwd())) {
            tvPayPwd.setText(R.string.set_pay_pwd);
            tvResetPayPwd.setVisibility(View.GONE);
        } else {
            tvPayPwd.setText(R.string.update_pay_pwd);
            tvResetPayPwd.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.tv_update_phone, R.id.tv_update_loginpwd, R.id.txt_msgcode, R.id.btn_check,
            R.id.tv_pay_pwd, R.id.tv_reset_pay_pwd, R.id.tv_current_version, R.id.btn_logout})
    void onViewClicked(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.tv_update_phone:
                // The phone change goes through ForgetAct, started with a title and the stored
                // mobile number.
                bundle.putString("title", getString(R.string.update_phone));
                bundle.putString("phone", UserInfo.loadFromStorage().getMobile());
                goActivity(ForgetAct.class, bundle);
                break;
            case R.id.tv_update_loginpwd:
                // 先验证当前手机号和短信验证码
                tvCurrentPhone.setText(UserInfo.loadFromStorage().getMobile());
                // Only reveals the check panel. No request is sent until a code is asked for or
                // btn_check is tapped.
                layoutLoginpwdCheck.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_msgcode:
                // The label is disabled before the countdown starts, so a second tap cannot send
                // another SMS. It becomes tappable again only through onFinish.
                txtMsgcode.setEnabled(false);
                countDownTimer.start();
                requestSmsCode();
                break;
            case R.id.btn_check:
                // Only emptiness is checked here; whether the code is right is decided by the
                // server in checkPhoneAndCode.
                if (TextUtils.isEmpty(etMsgcode.getText().toString().trim())) {
                    showToast(getString(R.string.reg_input_msgcode_hint));
                } else {
                    checkPhoneAndCode();
                }
                break;
            case R.id.tv_pay_pwd:
                // Passes the label chosen in onResume, so PayPwd1Act gets either the "set" or the
                // "update" title.
                bundle.putString("title", tvPayPwd.getText().toString());
                goActivity(PayPwd1Act.class, bundle);
                break;
            case R.id.tv_reset_pay_pwd:
                bundle.putString("title", getString(R.string.reset_pay_pwd));
                goActivity(PayPwd1Act.class, bundle);
                break;
            case R.id.tv_current_version:
                goActivity(CurrentVersionAct.class);
                break;
            case R.id.btn_logout:
                // Stored user data is cleared first. The new task flags then drop every screen on
                // the back stack, so Back cannot return to signed-in pages.
                UserInfo.clearStorage();
                Intent intent = new Intent(mContext, LoginAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 向当前手机号发送修改登录密码的短信验证码
     */
    private void requestSmsCode() {
        // Sends to the stored mobile number with a freshly generated random id each time.
        UserApi.getInstance().sendSmsCode(UserInfo.loadFromStorage().getMobile(), "", RandomIdGenerator.generate(),
                "1003", "1", new UserApi.ResultCallback<CommonBean>() {
            @Override
            public void onFailure(CommonBean errorMsgBean, Exception e) {
                showToast(String.format(getString(R.string.network_error), ApiUrls.newCreateMobileCodeId));
                // Stops the countdown at once, so the user can ask again without waiting out the
                // 60 s.
                cancelCountdown();
            }

            @Override
            public void onSuccess(CommonBean commonBean) {
                // Any status other than "200" counts as a refusal: its message is shown and the
                // countdown is reset. A "200" reply leaves the countdown running.
                if (!TextUtils.equals("200", commonBean.getStatus())) {
                    showToast(commonBean.getMsg());
                    cancelCountdown();
                }
            }
        });
    }

    /**
     * 验证当前手机号和验证码, 通过后设置新的登录密码
     */
    private void checkPhoneAndCode() {
        showProgressDialog();
        // Kept final so the success callback can pass the same number on to the next screen.
        final String phone = UserInfo.loadFromStorage().getMobile();
        // Starts from the shared common parameters, then adds the phone and the trimmed code.
        Map<String, String> params = ApiUrls.buildCommonHeaders(mContext);
        params.put("mobile_no", phone);
        params.put("mobile_code", etMsgcode.getText().toString().trim());
        HttpUtil.post(ApiUrls.updateMobileOrPwdCheckUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                dismissProgressDialog();
                LogUtils.log("response  : " + response);
                try {
                    // The reply body is cast to String and parsed here. Any parse failure, wrong
                    // type or missing data drops into the catch below.
                    RegBean regBean = new Gson().fromJson((String) response, RegBean.class);
                    if ("200".equals(regBean.getStatus())) {
                        // On success the panel is hidden and the code field cleared, so returning
                        // to this screen shows a clean state.
                        layoutLoginpwdCheck.setVisibility(View.GONE);
                        etMsgcode.setText("");
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getString(R.string.update_loginpwd));
                        bundle.putString("phone", phone);
                        // The code passed on is the one returned by the server, not the SMS code
                        // the user typed.
                        bundle.putString("code", regBean.getData().getCode());
                        goActivity(ForgetInputPwdAct.class, bundle);
                    } else {
                        showToast(regBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata), ApiUrls.updateMobileOrPwdCheckId));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(String.format(getString(R.string.network_error), ApiUrls.updateMobileOrPwdCheckId));
            }
        }, ApiUrls.updateMobileOrPwdCheckUrl);
    }

    private void cancelCountdown() {
        // CountDownTimer.cancel does not call onFinish, so it is called directly to restore the
        // label and enable it.
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the countdown whenever the screen leaves view, so it never keeps ticking in the
        // background and the label is usable on return.
        cancelCountdown();
    }
}
