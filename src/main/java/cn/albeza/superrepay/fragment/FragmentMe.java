/*
 * Builds the Me tab. The header shows the stored user's name, mobile and initial. The balance
 * lines start at 0.00 and are refreshed from the account-info request on every resume. A grid of
 * entries opens the feature screens; clicks are routed by comparing the clicked item's name with
 * the same string resources used to build the list, so initView and onItemClick must stay in step.
 * Two entries fetch data from the server before navigating, and the withdraw button forwards the
 * last known balance and frozen amount as strings.
 */
package cn.albeza.superrepay.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.adapter.SaleAdvAdapter;
import cn.albeza.superrepay.adapter.ShopGridAdapter;
import cn.albeza.superrepay.bean.AccInfoBean;
import cn.albeza.superrepay.bean.WhiteCardInfoBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserApi;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.model.BannerInfo;
import cn.albeza.superrepay.model.ShopInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.ui.FeeQuotaAct;
import cn.albeza.superrepay.ui.FullRepay1Act;
import cn.albeza.superrepay.ui.OrderDetailAct;
import cn.albeza.superrepay.ui.PerfectRepayAct;
import cn.albeza.superrepay.ui.QRCodeAct;
import cn.albeza.superrepay.ui.QuickPay1Act;
import cn.albeza.superrepay.ui.SettingAct;
import cn.albeza.superrepay.ui.TiXianAct;
import cn.albeza.superrepay.ui.WebViewActivity;
import cn.albeza.superrepay.view.ScrollGridView;

import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseFragment;
import com.ralmemex.android.util.AmountUtils;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的：用户信息、余额与冻结金额、提现、功能入口和banner
 */
public class FragmentMe extends BaseFragment implements AdapterView.OnItemClickListener {
    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.tv_myicon)
    TextView tvMyicon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.rl_my_name)
    RelativeLayout rlMyName;
    @BindView(R.id.btn_tixian)
    Button btnTixian;
    @BindView(R.id.rl_balance)
    RelativeLayout rlBalance;
    @BindView(R.id.tv_my_balance)
    TextView tvMyBalance;
    @BindView(R.id.tv_my_frozen)
    TextView tvMyFrozen;
    @BindView(R.id.gv_my_shop)
    ScrollGridView gvMyShop;
    @BindView(R.id.shop_rl_banner)
    RelativeLayout shopRlBanner;

    private ShopGridAdapter shopAdapter;
    private SaleAdvAdapter bannerAdapter;
    /**
     * Kept as formatted strings so the withdraw screen receives exactly the text shown. They stay
     * 0.00 until the first successful account-info reply and keep the last good values after a
     * failed one.
     */
    private String strAvaliBalance = "0.00";
    private String strFreezeAmount = "0.00";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void initView() {
        titleBar.setTiteTextView(getString(R.string.tab_me));
        titleBar.setShowLeft(View.GONE);
        UserInfo userInfo = UserInfo.loadFromStorage();
        String name = userInfo.getUserName();
        tvName.setText(name);
        tvNumber.setText(userInfo.getMobile());
        // A null or empty name leaves the initial view as laid out; otherwise its first character
        // is shown.
        if (!TextUtils.isEmpty(name)) {
            tvMyicon.setText(name.substring(0, 1));
        }
        // Shows the starting 0.00 values before any request returns.
        showBalance();

        // This order is the grid order. onItemClick matches by name, not by position, so
        // reordering entries needs no change there.
        List<ShopInfo> shops = new ArrayList<>();
        shops.add(new ShopInfo(R.drawable.tongyong_btn_nor, getString(R.string.shop_setting)));
        shops.add(new ShopInfo(R.drawable.perfect_img, getString(R.string.shop_perfect_repay)));
        shops.add(new ShopInfo(R.drawable.list_t0, getString(R.string.full_repay)));
        shops.add(new ShopInfo(R.drawable.list_t1, getString(R.string.shop_order_detail)));
        shops.add(new ShopInfo(R.drawable.list_quick_paymeant, getString(R.string.shop_quick_pay)));
        shops.add(new ShopInfo(R.drawable.list_nfc, getString(R.string.shop_nfc_pay)));
        shops.add(new ShopInfo(R.drawable.list_wechat, getString(R.string.shop_qr_code)));
        shops.add(new ShopInfo(R.drawable.system_notice_nor, getString(R.string.shop_fee_quota)));
        shopAdapter = new ShopGridAdapter(context);
        gvMyShop.setAdapter(shopAdapter);
        shopAdapter.replaceItems(shops);

        // The pager gets an empty adapter here; loadBanners fills it through setBanners when its
        // reply arrives.
        bannerAdapter = new SaleAdvAdapter(context);
        ((ViewPager) shopRlBanner.findViewById(R.id.vp_banner)).setAdapter(bannerAdapter);
    }

    @Override
    public void initListener() {
        gvMyShop.setOnItemClickListener(this);
        // Banners load once per view setup, while account info loads in onResume so the balance is
        // fetched again each time the fragment resumes.
        loadBanners();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAccInfo();
    }

    private void showBalance() {
        // Reads the two fields rather than taking arguments, so it must be called again after they
        // change.
        tvMyBalance.setText(String.format(getString(R.string.my_balance), strAvaliBalance));
        tvMyFrozen.setText(String.format(getString(R.string.my_frozen), strFreezeAmount));
    }

    @OnClick(R.id.btn_tixian)
    public void fragmentMyClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tixian:
                // A fresh Bundle each time, so extras from an earlier navigation do not carry over
                // into this one.
                extras = new Bundle();
                extras.putString("strAvaliBalance", strAvaliBalance);
                extras.putString("strFreezeAmount", strFreezeAmount);
                goActivityWithExtras(TiXianAct.class, extras);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current items, which are the list set in initView.
        String name = shopAdapter.getItems().get(position).getName();
        if (getString(R.string.shop_setting).equals(name)) {
            goActivity(SettingAct.class);
        } else if (getString(R.string.shop_perfect_repay).equals(name)) {
            goActivity(PerfectRepayAct.class);
        } else if (getString(R.string.full_repay).equals(name)) {
            openFullRepay();
        } else if (getString(R.string.shop_order_detail).equals(name)) {
            goActivity(OrderDetailAct.class);
        } else if (getString(R.string.shop_quick_pay).equals(name)) {
            // 快捷收款需要支付密码；设备号为空
            extras = new Bundle();
            // The two payment entries differ only in pay_tag (2 here, 5 for NFC below) and share
            // QuickPay1Act; sn_tag is empty in both.
            extras.putString("pay_tag", "2");
            extras.putString("sn_tag", "");
            goActivityWithExtras(QuickPay1Act.class, extras);
        } else if (getString(R.string.shop_nfc_pay).equals(name)) {
            // NFC收款：下单后由SDK读取银行卡
            extras = new Bundle();
            extras.putString("pay_tag", "5");
            extras.putString("sn_tag", "");
            goActivityWithExtras(QuickPay1Act.class, extras);
        } else if (getString(R.string.shop_qr_code).equals(name)) {
            openQrCode();
        } else if (getString(R.string.shop_fee_quota).equals(name)) {
            goActivity(FeeQuotaAct.class);
        }
    }

    /**
     * 商户到账信息：可用余额和冻结金额，提现页以字符串接收
     */
    private void loadAccInfo() {
        Map<String, String> params = ApiUrls.buildCommonHeaders(context);
        // This request sends the merchant number as merNo, while the banner and merchant-detail
        // requests use merchantNo.
        params.put("merNo", UserInfo.loadFromStorage().getMerchantNo());
        HttpUtil.post(ApiUrls.accInfoUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                LogUtils.log("accInfo response : " + response);
                try {
                    AccInfoBean bean = new Gson().fromJson((String) response, AccInfoBean.class);
                    if ("200".equals(bean.getStatus())) {
                        // Only the first element of data is used. An empty or missing list throws,
                        // and the catch turns that into the 105 data-error toast.
                        AccInfoBean.DataBean data = bean.getData().get(0);
                        strAvaliBalance = AmountUtils.format(String.valueOf(data.getAvaliBalance()));
                        strFreezeAmount = AmountUtils.format(String.valueOf(data.getFreezeAmount()));
                        // Both fields are updated before showBalance, so the two lines and the
                        // withdraw extras show the same reply.
                        showBalance();
                    } else {
                        showToast(bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 105 is the tag used in both this request's data-error and network-error
                    // messages.
                    showToast(String.format(getString(R.string.exception_getdata), "105"));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                showToast(String.format(getString(R.string.network_error), "105"));
            }
        });
    }

    private void loadBanners() {
        Map<String, String> params = ApiUrls.buildCommonHeaders(context);
        params.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        HttpUtil.post(ApiUrls.getBannerListUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    BannerInfo bean = new Gson().fromJson((String) response, BannerInfo.class);
                    // A non-200 reply or a parse failure leaves the pager as it was. No message is
                    // shown for banners; a network error is only logged.
                    if ("200".equals(bean.getStatus())) {
                        bannerAdapter.setBanners(bean.getData().getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.log("banner onError");
            }
        });
    }

    /**
     * 全额还款首页：额度来自白卡信息，未开通时打开开通页面
     */
    private void openFullRepay() {
        // The loading indicator is dismissed in both outcomes. On failure nothing else happens and
        // no message is shown.
        showLoading();
        UserApi.getInstance().fetchWhiteCardInfo(context, new UserApi.ResultCallback<WhiteCardInfoBean>() {
            @Override
            public void onSuccess(WhiteCardInfoBean bean) {
                dismissLoading();
                extras = new Bundle();
                // 200 opens the full-repay flow with the available credit, total credit and
                // personal-centre url. 205 opens the returned url in WebViewActivity with
                // intent_flag "ST". Any other status shows the server's message.
                if ("200".equals(bean.getStatus())) {
                    extras.putString("fullRepayAvailableCredit", bean.getData().getLineAmount());
                    extras.putString("fullRepayTotalCredit", bean.getData().getTotalAmount());
                    extras.putString("personal_center_url", bean.getData().getUrl());
                    goActivityWithExtras(FullRepay1Act.class, extras);
                } else if ("205".equals(bean.getStatus())) {
                    extras.putString("intent_flag", "ST");
                    extras.putString("title", getString(R.string.full_repay));
                    extras.putString("url", bean.getData().getUrl());
                    goActivityWithExtras(WebViewActivity.class, extras);
                } else {
                    showToast(bean.getMsg());
                }
            }

            @Override
            public void onFailure(WhiteCardInfoBean response, Exception exception) {
                dismissLoading();
            }
        });
    }

    /**
     * 收款码：收款码、结算方式和收款进度页的主机来自商户信息
     */
    private void openQrCode() {
        showLoading();
        Map<String, String> params = ApiUrls.buildCommonHeaders(context);
        params.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        HttpUtil.post(ApiUrls.getMerchantDetailUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                // Dismissed before parsing, so the indicator also closes when parsing fails.
                dismissLoading();
                try {
                    JSONObject json = new JSONObject((String) response);
                    // optString returns "" for a missing status, which falls into the msg toast.
                    // The getString calls below throw on a missing key, which lands in the 230
                    // data-error toast.
                    if ("200".equals(json.optString("status"))) {
                        JSONObject data = json.getJSONObject("data");
                        extras = new Bundle();
                        extras.putString("gather_code", data.getString("gatherCode"));
                        extras.putString("settlement", data.getString("settlement"));
                        extras.putString("ip", data.getString("ip"));
                        goActivityWithExtras(QRCodeAct.class, extras);
                    } else {
                        showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata), "230"));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissLoading();
                showToast(String.format(getString(R.string.network_error), "230"));
            }
        });
    }
}
