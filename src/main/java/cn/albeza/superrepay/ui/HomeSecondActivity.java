package cn.albeza.superrepay.ui;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.ui.BaseActivity;

/**
 * 首页
 */
public class HomeSecondActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_second;
    }

    @Override
    public void initData() {

    }
}
