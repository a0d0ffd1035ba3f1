/*
 * A minimal activity whose only behaviour is that tapping tv_test opens HomeSecondActivity;
 * initData and initListener do nothing.
 */
package cn.albeza.superrepay.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.ui.BaseActivity;

public class Test extends BaseActivity
{
    @BindView(R.id.et_test)
    EditText etTest;
    @BindView(R.id.tv_test)
    TextView tvTest;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_test;
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void initListener()
    {

    }

    /**
     * The binding routes only tv_test here, so clicks through it never reach the default case.
     */
    @OnClick(R.id.tv_test)
    public void onViewClicked(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_test:
                goActivity(HomeSecondActivity.class);
                break;
            default:
                break;
        }
    }
}
