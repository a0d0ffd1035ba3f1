/*
 * Shows a read-only list of supported banks taken from the "text" entry of the inherited bundle.
 * Rows have no click handling, and the close icon finishes the screen.
 */
package cn.albeza.superrepay.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.adapter.SupportBankAdapter;
import cn.albeza.superrepay.bean.SupportBankBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.ui.BaseActivity;

import java.util.List;

public class SupporCardAct extends BaseActivity
{
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.bankcard_listview)
    ListView bankcardListview;
    List<SupportBankBean.DataBean> supportBankList;
    SupportBankAdapter supportBankAdapter;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_suppor_card;
    }

    @Override
    public void initData()
    {
        // An unchecked cast: the entry must be a List, but the element type is not checked here.
        supportBankList = (List<SupportBankBean.DataBean>) bundle.getSerializable("text");
        supportBankAdapter = new SupportBankAdapter(mContext);
        bankcardListview.setAdapter(supportBankAdapter);
        supportBankAdapter.replaceItems(supportBankList);
    }


    /**
     * No item listener is set, so tapping a bank row does nothing.
     */
    @Override
    public void initListener()
    {

    }

    /**
     * Only iv_cancel is routed here, so the switch has a single case, which closes the activity.
     */
    @OnClick(R.id.iv_cancel)
    void supportCardClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_cancel:
                finish();
                break;
        }
    }
}
