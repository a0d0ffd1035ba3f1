/*
 * Information page with two controls, the title-bar button and btn_know. Both only finish this
 * activity, which returns the user to the screen beneath it.
 */
package com.albeza.v2_pay_library.app;

import android.view.View;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.view.TitleBar;

/**
 * 签名须知：PayStep3首次签名前打开一次，用户看完后关闭回到签名页
 */
public class SignHintActivity extends BaseActivity {

    private TitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.v2pay_activity_sign_hint;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.lib_titlebar);
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.TitleBarClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setViewOnclickListener(R.id.btn_know, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
