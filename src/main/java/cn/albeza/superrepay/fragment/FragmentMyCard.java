/*
 * Hosts the credit-card and savings-card child fragments in one container and switches between
 * them with a radio group, showing one and hiding the other. The card list is requested whenever
 * the page is both resumed and visible to the user, whichever of onResume and setUserVisibleHint
 * comes last. One reply then feeds both child lists.
 */
package cn.albeza.superrepay.fragment;

import android.support.v4.app.FragmentManager;
import android.widget.RadioGroup;

import butterknife.BindView;

import cn.albeza.superrepay.bean.CardInfoBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseFragment;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 我的卡包：信用卡和储蓄卡两个子页，可见时重新查询用户的卡并交给子页显示
 */
public class FragmentMyCard extends BaseFragment {
    @BindView(R.id.rg_card)
    RadioGroup rgCard;

    private FragmentMyCreditCard creditCardFragment;
    private FragmentMyDepositCard depositCardFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_card;
    }

    @Override
    public void initView() {
        FragmentManager fm = getChildFragmentManager();
        // The child fragments are looked up by tag first because the child manager restores them
        // after recreation; creating new ones at that point would add duplicates.
        creditCardFragment = (FragmentMyCreditCard) fm.findFragmentByTag("credit");
        depositCardFragment = (FragmentMyDepositCard) fm.findFragmentByTag("deposit");
        // Both are created and added in one transaction with the savings page hidden, so the
        // credit page is shown first.
        if (creditCardFragment == null) {
            creditCardFragment = new FragmentMyCreditCard();
            depositCardFragment = new FragmentMyDepositCard();
            fm.beginTransaction()
                    .add(R.id.fl_card_container, creditCardFragment, "credit")
                    .add(R.id.fl_card_container, depositCardFragment, "deposit")
                    .hide(depositCardFragment)
                    .commit();
        }
    }

    @Override
    public void initListener() {
        rgCard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_credit_card shows the savings page.
                boolean credit = checkedId == R.id.rb_credit_card;
                getChildFragmentManager().beginTransaction()
                        .show(credit ? creditCardFragment : depositCardFragment)
                        .hide(credit ? depositCardFragment : creditCardFragment)
                        .commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visibility check keeps a resume on a page that is not visible from loading;
        // setUserVisibleHint loads when the page later becomes visible.
        if (getUserVisibleHint()) {
            loadCards();
        }
    }

    /**
     * 子页删除卡后调用setUserVisibleHint(true)，由此重新加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed skips a hint that arrives before the fragment is resumed; onResume then does
        // the load if the page is still visible.
        if (isVisibleToUser && isResumed()) {
            loadCards();
        }
    }

    /**
     * 查询用户的信用卡和借记卡列表
     */
    private void loadCards() {
        Map<String, String> params = ApiUrls.buildCommonHeaders(context);
        params.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        HttpUtil.post(ApiUrls.queryMyCardByAppUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                LogUtils.log("queryMyCardByApp response : " + response);
                try {
                    CardInfoBean bean = new Gson().fromJson((String) response, CardInfoBean.class);
                    if ("200".equals(bean.getStatus())) {
                        // Both lists come from the same reply, so the two child pages are always
                        // refreshed together.
                        creditCardFragment.showCards(bean.getData().getCreditCardList());
                        depositCardFragment.showCards(bean.getData().getDebitCardList());
                    } else {
                        showToast(bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata), ApiUrls.debitCardAddId));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                showToast(String.format(getString(R.string.network_error), ApiUrls.debitCardAddId));
            }
        });
    }
}
