/*
 * Collects a payment amount on a custom number pad. It then either continues to QuickPay2Act or,
 * when the pay tag is "5", creates an order on the server and starts the payment SDK's NFC flow
 * with that order id. On start it also fetches merchant categories for the device SN and shows
 * them as a horizontal strip headed by a fixed "不限" entry; the selected category becomes the SDK's
 * merchant type. A local broadcast receiver, registered in initView and removed in onDestroy,
 * turns the SDK's exit broadcast into a success or failure toast. When the pay tag is "2" and the
 * stored pay-password flag is "0", each resume prompts the user to set a payment password.
 */
package cn.albeza.superrepay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.albeza.superrepay.adapter.GalleryAdapter;
import cn.albeza.superrepay.bean.AcqMerTypeEntity;
import com.albeza.v2_pay_library.model.JsonHeader;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.model.AcqMerTypeInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.view.MyCustomRecyclerView;
import cn.albeza.superrepay.view.Numpad;

import com.albeza.v2_pay_library.admin.PaySdkDirector;
import com.albeza.v2_pay_library.admin.PaySdkImplBuilder;
import com.ralmemex.android.dialog.CustomDialog;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.util.AmountUtils;
import com.ralmemex.android.util.StringUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收款金额输入界面
 * <p>
 * 在本界面注册广播接收者，接收SDK返回的支付结果
 */

public class QuickPay1Act extends BaseActivity {

    @BindView(R.id.num_pad)
    Numpad numPad; // 自定义键盘

    @BindView(com.albeza.v2_pay_library.R.id.tv_money)
    TextView tvMoney; // 金额

    private LocalBroadcastManager broadcastManager;
    /**
     * One-element icon arrays for the "不限" entry. initIcons fills them only after merchant types
     * load, so they are null until then.
     */
    private Integer[] unselectedIcons;
    private Integer[] selectedIcons;
    private List<AcqMerTypeEntity> merchantTypes;

    /**
     * Formatted amount that createOrder posts. It changes only when the pad's pay action passes
     * validation.
     */
    String amount = "0.00";
    String payTag = "";
    /**
     * Set from the createOrder response body and handed to the SDK. It stays empty in flows that
     * never create an order.
     */
    String orderId = "";
    /**
     * Device SN from the "sn_tag" bundle entry. It is sent as divNo for merchant types and as the
     * KSN for NFC pay.
     */
    private String snNo;

    /**
     * Index into merchantTypes of the highlighted category. Index 0 is the "不限" entry, which sends
     * no merchant type.
     */
    private int selectedPosition = 0;

    @BindView(R.id.recycler_view)
    MyCustomRecyclerView recyclerView;

    @BindView(R.id.ll_merchant_category)
    LinearLayout llMerchantCategory;

    private GalleryAdapter categoryAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_quick_pay_1;
    }

    @Override
    public void initView() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_exit_sdk");
        // The receiver is registered at the start of initView and stays registered until onDestroy
        // unregisters it.
        broadcastManager.registerReceiver(payResultReceiver, filter);

        // 动态设置自定义键盘的宽高比以及TextView
        //  屏幕宽高 单位像素
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 px wide screen gives a 972 px tall pad.
        int height = (int) (dm.widthPixels * 0.9);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        numPad.setLayoutParams(params);
        numPad.setTextView(tvMoney);

        // A missing pay_tag defaults to "0", which takes the QuickPay2Act path in the pad
        // listener.
        payTag = mBundle.getString("pay_tag", "0");

        recyclerView.setHasFixedSize(true);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // 设置为横向布局
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        categoryAdapter = new GalleryAdapter(mContext);
        recyclerView.setAdapter(categoryAdapter);
        loadMerchantTypes();
    }

    @Override
    public void initListener() {
        numPad.setPayCardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = tvMoney.getText().toString().trim();
                // isNumber is checked first, so Double.valueOf is only reached for text it
                // accepts. Zero or negative amounts, e.g. "0.00", are rejected with a toast.
                if (!StringUtils.isNumber(moneyStr) || Double.valueOf(moneyStr) <= 0) {
                    showToast("请输入正确金额");
                } else {
                    // The formatted amount goes into mBundle for QuickPay2Act and into the amount
                    // field that createOrder posts.
                    amount = AmountUtils.formatAmount(moneyStr);
                    // 交易金额
                    mBundle.putString("amount", amount);
                    // Pay tag "5" creates a server order and then starts NFC pay. Every other tag
                    // hands the amount to QuickPay2Act.
                    if (TextUtils.equals(payTag, "5")) {
                        createOrder();
                    } else {
                        goActivity(QuickPay2Act.class, mBundle);
                    }
                }

            }
        });

        categoryAdapter.setListener(new GalleryAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // Moves selection and icons from the old item to the new one. For example, moving
                // from 0 to 2: item 0 is unselected and gets unselectedIcons[0], item 2 gets
                // R.drawable.tongyong_btn_pree, and selectedPosition becomes 2. Index 0 uses the
                // initIcons pair and all other indexes use the tongyong drawables.
                merchantTypes.get(selectedPosition).setSelected(false);
                merchantTypes.get(position).setSelected(true);
                if (selectedPosition == 0) {
                    merchantTypes.get(selectedPosition).setResId(unselectedIcons[0]);
                } else {
                    merchantTypes.get(selectedPosition).setResId(R.drawable.tongyong_btn_nor);
                }
                if (position == 0) {
                    merchantTypes.get(position).setResId(selectedIcons[0]);
                } else {
                    merchantTypes.get(position).setResId(R.drawable.tongyong_btn_pree);
                }
                selectedPosition = position;
                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });

    }

    /**
     * 启动SDK进行NFC支付
     */
    private void startNfcPay() {

        String type = "";
        // Position 0 leaves the merchant type empty. Otherwise the selected entry's sys_value is
        // sent.
        if (selectedPosition != 0) {
            type = merchantTypes.get(selectedPosition).getSys_value();
        }
        // The amount passed to the SDK is re-read and formatted from the pad text rather than
        // taken from the amount field. The member id and TMoney are fixed values.
        PaySdkDirector
                .getInstance(new PaySdkImplBuilder())
                .setAmount(AmountUtils.formatAmount(tvMoney.getText().toString().trim()))
                .setLoginPhone(UserInfo.loadFromStorage().getMobile())
                .setMerchantNo(UserInfo.loadFromStorage().getMerchantNoCore())
                .setMemberId("SK987654321")
                .setTMoney("0")
                .setIsNfc(true)
                .setMerchantType(type)
                .setOrderId(orderId)
                .setKsn(snNo)
                .goToNFC(this);
    }

    private void showPasswordDialog() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitleText(getString(R.string.dialog_title))
                .setMessageText(getString(R.string.pay_pwd_hint))
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBundle.putString("title", getString(R.string.set_pay_pwd));
                        goActivity(PayPwd1Act.class, mBundle);
                    }
                });
        // Not cancelable: the user must either go to PayPwd1Act or press cancel, which finishes
        // this screen.
        dialog.setCancelable(false);
        dialog.show();
    }

    BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing pay_result extra counts as failure. A missing pay_fail_info shows as
            // "null" in the toast.
            if ("broadcast_exit_sdk".equals(intent.getAction()))
            {
                if (intent.getBooleanExtra("pay_result", false)) {
                    showToast("支付成功");
                } else {
                    String failInfo = intent.getStringExtra("pay_fail_info");
                    showToast("支付失败 : " + failInfo);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // UserInfo is reloaded on every resume, so the dialog stops appearing once the stored flag
        // is no longer "0".
        if (TextUtils.equals(payTag, "2") && "0".equals(UserInfo.loadFromStorage().getPayPwd()))
        {
            showPasswordDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(payResultReceiver);
        // Cancels by the url that createOrder passes as its last HttpUtil.post argument.
        HttpUtil.cancelTag(ApiUrls.shopOrderShowUrl);
    }

    /**
     * 创建订单，成功后启动NFC支付
     */
    private void createOrder() {
        showProgressDialog();
        String url = ApiUrls.shopOrderShowUrl;
        Map<String, String> ralmemex = ApiUrls.buildCommonHeaders(mContext);
        ralmemex.put("merchantNo", UserInfo.loadFromStorage().getMerchantNoCore());
        ralmemex.put("amount", amount);
        HttpUtil.post(url, ralmemex, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.log("  onError : ");
                showToast(String.format(getString(R.string.network_error), ApiUrls.shopOrderShowId));
            }

            public void handleResponse(String response) {
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    // The header's succeed flag decides the outcome. On success the body is parsed
                    // again with JSONObject to read orderId, and a body without orderId ends
                    // without starting NFC pay.
                    JsonHeader bean = gson.fromJson(response, JsonHeader.class);
                    JsonHeader.HeaderEntity header = bean.getHeader();
                    if (!header.getSucceed()) {
                        showToast(header.getErrMsg());
                    } else {
                        JSONObject obj = new JSONObject(response);
                        JSONObject body = obj.getJSONObject("body");
                        if (body.has("orderId")) {
                            orderId = body.getString("orderId");
                            startNfcPay();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata), ApiUrls.shopOrderShowId));
                }
            }
        }, url);
    }

    /**
     * 获取商家类型列表
     */
    private void loadMerchantTypes() {
        showProgressDialog();
        String url = ApiUrls.getAcqMerchatTypeListUrl;
        final Map<String, String> ralmemex = ApiUrls.buildCommonHeaders(mContext);
        ralmemex.put("merchantNo", UserInfo.loadFromStorage().getMerchantNoCore());
        // snNo is stored before the request is sent, so startNfcPay has the KSN even if this
        // category request fails.
        snNo = mBundle.getString("sn_tag", "");     // SN
        ralmemex.put("divNo", snNo);

        HttpUtil.post(url, ralmemex, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            public void handleResponse(String response) {
                dismissProgressDialog();
                LogUtils.logWithTag("TAG", "response = " + response);
                try {
                    Gson gson = new Gson();
                    AcqMerTypeInfo bean = gson.fromJson(response, AcqMerTypeInfo.class);
                    if (!bean.getHeader().getSucceed()) {
                        showToast(bean.getHeader().getErrMsg());
                    } else {
                        // 成功
                        if (bean.getBody() != null && bean.getBody().size() > 0) {
                            llMerchantCategory.setVisibility(View.VISIBLE);
                            // Must run before the "不限" entry below reads selectedIcons[0].
                            initIcons();
                            merchantTypes = new ArrayList<>();
                            // The "不限" entry is inserted at index 0 already selected, so server
                            // categories start at index 1 with the normal icon.
                            merchantTypes.add(new AcqMerTypeEntity("0", "不限", selectedIcons[0], true));
                            for (int i = 0; i < bean.getBody().size(); i++) {
                                AcqMerTypeEntity entity = new AcqMerTypeEntity();
                                entity.setSys_name(bean.getBody().get(i).getSys_name());
                                entity.setSys_value(bean.getBody().get(i).getSys_value());
                                entity.setResId(R.drawable.tongyong_btn_nor);
                                merchantTypes.add(entity);
                            }
                            categoryAdapter.setItems(merchantTypes);
                            recyclerView.setAdapter(categoryAdapter);
                        } else {
                            llMerchantCategory.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure also hides the strip, leaving the amount entry and pay flow
                    // usable without categories.
                    llMerchantCategory.setVisibility(View.GONE);
                    showToast(String.format(getString(R.string.exception_getdata), ApiUrls.getAcqMerchatTypeListId));
                }
            }
        });
    }

    /**
     * Provides the icon pair used only for index 0. The other entries use the tongyong drawables
     * directly.
     */
    private void initIcons() {
        unselectedIcons = new Integer[]{R.drawable.quanbu_btn_nor};
        selectedIcons = new Integer[]{R.drawable.quanbu_btn_pree};
    }

}
