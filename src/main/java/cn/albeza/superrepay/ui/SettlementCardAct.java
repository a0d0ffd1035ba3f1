/*
 * Lets the user pick one card from a list and either returns it to the caller or forwards it to
 * the full-repayment screen, depending on the "intent_flag" string in the inherited bundle.
 * initData picks one of three modes and fills the list view with the matching adapter. The
 * item-click listener only records which row is selected, and confirmCardClick reads that
 * selection back by index into the same list that was given to the adapter. Modes "flag_pay" and
 * "flag_full_repay" share creditCardAdapter and creditCardList, while every other value, including
 * a missing key, uses merCardAdapter and merCardItems.
 */
package cn.albeza.superrepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.adapter.MerCardAdapter;
import cn.albeza.superrepay.adapter.SettlementCardAdapter;
import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.bean.MerCardListBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.ui.BaseActivity;

import java.util.List;

public class SettlementCardAct extends BaseActivity
{
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.sett_bankcard_listview)
    ListView settBankcardListview;
    /**
     * Kept so the confirm handler can turn the adapter's selected position back into a card; it is
     * the list passed to merCardAdapter.replaceItems.
     */
    private List<MerCardListBean.DataBean> merCardItems;
    private MerCardAdapter merCardAdapter;
    private MerCardListBean merCardListBean;
    private Intent resultIntent;
    private Bundle resultBundle;
    @BindView(R.id.tv_head_title)
    TextView tvHeadTitle;
    @BindView(R.id.tv_head_left)
    TextView tvHeadLeft;
    @BindView(R.id.tv_cancel_1)
    TextView tvCancel1;
    private SettlementCardAdapter creditCardAdapter;
    private List<CreditCardInfo> creditCardList;
    private String intentFlag;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_settlement_card;
    }

    @Override
    public void initData()
    {
        intentFlag = bundle.getString("intent_flag");
        // When the key is absent, intentFlag is null, both equals checks fail and the default
        // merchant-card branch runs.
        if (bundle.containsKey("intent_flag") && "flag_pay".equals(intentFlag)) {
            creditCardAdapter = new SettlementCardAdapter(mContext);
            creditCardList = bundle.getParcelableArrayList("merCardList");
            creditCardAdapter.replaceItems(creditCardList);
            settBankcardListview.setAdapter(creditCardAdapter);

            tvHeadLeft.setVisibility(View.GONE);
            tvCancel1.setVisibility(View.VISIBLE);
        } else if (bundle.containsKey("intent_flag") && "flag_full_repay".equals(intentFlag)) {
            tvHeadLeft.setVisibility(View.GONE);
            tvCancel1.setVisibility(View.VISIBLE);
            tvHeadTitle.setVisibility(View.VISIBLE);
            creditCardAdapter = new SettlementCardAdapter(mContext);
            creditCardAdapter.setMode(1);
            creditCardList = bundle.getParcelableArrayList("merCardList");
            creditCardAdapter.replaceItems(creditCardList);
            settBankcardListview.setAdapter(creditCardAdapter);
        } else {
            tvHeadLeft.setVisibility(View.VISIBLE);
            tvCancel1.setVisibility(View.GONE);
            merCardListBean = (MerCardListBean) bundle.getSerializable("merCardList");
            merCardItems = merCardListBean.getData();
            merCardAdapter = new MerCardAdapter(mContext);
            merCardAdapter.replaceItems(merCardItems);
            settBankcardListview.setAdapter(merCardAdapter);
        }


    }


    @Override
    public void initListener()
    {
        settBankcardListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // A tap only moves the single selection and redraws; nothing is returned until the
                // tv_cancel control is clicked.
                if (bundle.containsKey("intent_flag") && "flag_pay".equals(intentFlag)) {
                    creditCardAdapter.setSelectedPosition(position);
                    creditCardAdapter.notifyDataSetChanged();
                } else if (bundle.containsKey("intent_flag") && "flag_full_repay".equals(intentFlag)) {
                    creditCardAdapter.setSelectedPosition(position);
                    creditCardAdapter.notifyDataSetChanged();
                } else {
                    merCardAdapter.setSelectedPosition(position);
                    merCardAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @OnClick(R.id.tv_cancel)
    void confirmCardClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_cancel:

                resultIntent = new Intent();
                resultBundle = new Bundle();
                if (bundle.containsKey("intent_flag") && "flag_pay".equals(intentFlag)) {
                    // -1 is treated as no row chosen, and the toast plus early return keep the
                    // screen open. For example, confirming before any tap only shows the toast.
                    if (creditCardAdapter.getSelectedPosition() == -1) {
                        showToast("请选择卡片");
                        return;
                    }
                    // The chosen CreditCardInfo goes back under "merCardBean" with result code
                    // 202, the same key and code as the default branch, so the caller can tell
                    // them apart only by the value's type.
                    resultBundle.putParcelable("merCardBean", creditCardList.get(creditCardAdapter.getSelectedPosition()));
                    resultIntent.putExtras(resultBundle);
                    this.setResult(202, resultIntent);
                    finish();
                } else if (bundle.containsKey("intent_flag") && "flag_full_repay".equals(intentFlag)) {
                    if (creditCardAdapter.getSelectedPosition() == -1) {
                        showToast("请选择还款卡片");
                        return;
                    }
                    // Adds the card to the incoming bundle itself, so FullRepay2Act receives every
                    // original extra plus "credit_card_info".
                    bundle.putParcelable("credit_card_info", creditCardList.get(creditCardAdapter.getSelectedPosition()));
                    goActivity(FullRepay2Act.class, bundle);
                    finish();
                } else {
                    if (merCardAdapter.getSelectedPosition() == -1) {
                        showToast("请选择卡片");
                        return;
                    }
                    resultBundle.putSerializable("merCardBean", merCardItems.get(merCardAdapter.getSelectedPosition()));
                    resultIntent.putExtras(resultBundle);
                    this.setResult(202, resultIntent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes without calling setResult, so the caller gets no 202 result.
     */
    @OnClick(R.id.tv_cancel_1)
    public void onViewClicked()
    {
        finish();
    }
}
