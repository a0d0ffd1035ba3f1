/*
 * Password login screen. initView pre-fills the last stored phone number and may start an update
 * check. A click on the login button checks both fields and calls UserApi; on success it opens
 * HomeSecondActivity and closes itself. The forget link opens ForgetAct with a title in its
 * bundle.
 */
package cn.albeza.superrepay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.common.AppUpdater;
import cn.albeza.superrepay.common.UserApi;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.util.PrefsUtils;
import com.ralmemex.android.util.ToastUtils;

/**
 * 登录
 */
public class LoginAct extends BaseActivity {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_forget)
    TextView tvForget;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        String phone = PrefsUtils.getString("login_phone");
        if (phone != null) {
            etPhone.setText(phone);
        }
        String downFlag = PrefsUtils.getString("downFlag");
        // The update check runs only when the stored downFlag is exactly "1" or "2"; a null or any
        // other value skips it.
        if ("1".equals(downFlag) || "2".equals(downFlag)) {
            AppUpdater.checkUpdate(this);
        }
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.tv_forget)
    public void onForgetClicked(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.forget_title));
        goActivity(ForgetAct.class, bundle);
    }

    @OnClick(R.id.btn_login)
    public void onViewClicked(View view) {
        // Both inputs are trimmed, so a field of only spaces counts as empty and is rejected with
        // a toast before any request.
        String phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getString(R.string.login_phone_empty));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(getString(R.string.login_pwd_empty));
            return;
        }
        // Stays disabled until the callback answers, so a second tap cannot send a second login;
        // onFailure turns it back on.
        btnLogin.setEnabled(false);
        UserApi.getInstance().loginByPassword(phone, pwd, new UserApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                goActivity(HomeSecondActivity.class);
                // Finishing removes the login screen from the back stack, so Back from the home
                // screen does not return here.
                finish();
            }

            @Override
            public void onFailure(String msg, Exception e) {
                btnLogin.setEnabled(true);
            }
        }, context);
    }
}
