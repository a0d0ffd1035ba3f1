/*
 * An activity that only shows activity_xqf_test; its view and data setup methods do nothing.
 */
package cn.albeza.superrepay.ui;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.ui.BaseActivity;

public class XqfTestAct extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_xqf_test;
    }

    @Override
    public void initView() {

    }
    @Override
    public void initData() {
    }

}
