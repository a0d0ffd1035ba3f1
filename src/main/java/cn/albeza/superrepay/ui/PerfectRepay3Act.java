/*
 * Shows the summary of a generated repayment plan and, on the next-step button, asks the server to
 * create it. initData reads every figure from the intent extras into the summary rows and hands
 * the plan groups list to the adapter. submit builds a request map from the same extras and posts
 * it. The callback parses a GeneratePlanBean and then does one of two things: it opens a web page
 * for binding a credit card, or it writes the batch data back into that extras bundle and forwards
 * the whole bundle to PerfectRepay4Act. A loading dialog is shown before the post and dismissed on
 * every callback path.
 */
package cn.albeza.superrepay.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.adapter.PerfectRepayGroupsAdapter;
import cn.albeza.superrepay.bean.GeneratePlanBean;
import cn.albeza.superrepay.bean.PerfectRepayInfoBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.util.AmountUtils;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerfectRepay3Act extends BaseActivity implements PerfectRepayGroupsAdapter.OnPlanClickListener {
    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.s_tv_amount)
    TextView sTvAmount;
    @BindView(R.id.s_tv_fee)
    TextView sTvFee;
    @BindView(R.id.s_tv_first_trade_amount)
    TextView sTvFirstTradeAmount;
    @BindView(R.id.s_tv_trade_amount)
    TextView sTvTradeAmount;
    @BindView(R.id.s_tv_plan_time)
    TextView sTvPlanTime;
    @BindView(R.id.s_tv_repay_cycle)
    TextView sTvRepayCycle;
    @BindView(R.id.btn_next_step)
    Button btnNextStep;
    @BindView(R.id.perfect_scroll)
    ScrollView scrollView;
    @BindView(R.id.layout_head)
    LinearLayout layoutHeader;
    private PerfectRepayGroupsAdapter adapter;
    private boolean loaded = false;
    private int currentStep = 1;
    private Map<String, String> requestParams = new HashMap<>();
    /**
     * Sent as repayType in every submit; nothing in this class assigns it again.
     */
    private String repayType = "3";
    private String repayAmount = "";
    private String singleMaxAmount = "";
    private String startDate = "";
    private String endDate = "";
    private String remark = "";
    private String origPlanListNo;// 原计划列表编号


    @Override
    public int getLayoutId() {
        return R.layout.activity_perfect_repay_3;
    }

    @Override
    public void initData() {
        // Nested scrolling is off and auto-measure is on, so the list inside the ScrollView
        // measures to the full height of its items and scrolls with the page rather than on its
        // own.
        rvList.setNestedScrollingEnabled(false);
        rvList.setHasFixedSize(false);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setAutoMeasureEnabled(true);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(manager);
        adapter = new PerfectRepayGroupsAdapter(context);
        rvList.setAdapter(adapter);
        // Posting defers the scroll until after layout, so the page starts at the top once the
        // list has been measured.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // The screen must be started with extras, because getExtras returns null otherwise and the
        // next line throws. The bundle stays in the inherited field because submit reads card_no
        // from it and later forwards it.
        extras = getIntent().getExtras();
        startDate = extras.getString("startDate");// 还款开始日期
        endDate = extras.getString("endDate"); // 还款结束日期
        repayAmount = extras.getString("repaymentTotalAmount"); // 还款金额
        singleMaxAmount = extras.getString("singleRepayMaxAmount"); // 单次最大还款金额
        origPlanListNo = extras.getString("origRepaymentPlanListNo"); // 原始计划列表编号
        remark = extras.getString("remark"); // 备注
        //设置数值
        sTvAmount.setText(AmountUtils.formatAmount(repayAmount));
        // Fee, total quick-pay amount and repay date are shown exactly as sent, while the two
        // amounts on either side go through formatAmount.
        sTvFee.setText(extras.getString("merFee"));
        sTvFirstTradeAmount.setText(AmountUtils.formatAmount(singleMaxAmount));
        sTvTradeAmount.setText(extras.getString("totalQuickPayAmount"));
        sTvPlanTime.setText(extras.getString("repayDate"));
        sTvRepayCycle.setText(remark);

        // This is an unchecked cast, so the caller must have put this key as a Serializable list
        // of these beans. An absent or empty list leaves the adapter untouched.
        packRepaymentPlans = (List<PerfectRepayInfoBean.DataBean.PackRepaymentPlanListBean>) extras.getSerializable("packRepaymentPlanList");
        if (packRepaymentPlans != null && packRepaymentPlans.size() > 0) {
            adapter.setPlans(packRepaymentPlans);
        }

    }

    @Override
    public void initListener() {
        adapter.setListener(this);
    }

    List<PerfectRepayInfoBean.DataBean.PackRepaymentPlanListBean> packRepaymentPlans;

    /**
     * Only reports the tapped position: group 1, child 2 shows "1<<<,>>>2".
     */
    @Override
    public void onPlanClick(int groupIndex, int childIndex) {
        showToast(groupIndex + "<<<,>>>" + childIndex);
    }

    @Override
    protected void onDestroy() {
        HttpUtil.cancelTag(ApiUrls.previewPlanUrl);
        super.onDestroy();
    }

    @OnClick({R.id.btn_next_step})
    public void onViewClicked() {
        submit();
    }

    /**
     * 调用 生成还款计划
     */
    private void submit() {
        // 组织参数
        String cardNo = extras.getString("card_no");
        // A null or empty card_no stops here, before the loading dialog is shown, so nothing needs
        // dismissing.
        if (TextUtils.isEmpty(cardNo)) {
            showToast(getString(R.string.card_no_empty));
            return;
        }
        showLoading();
        // The map starts from the common entries and is passed to HttpUtil.post as its parameter
        // map. Any key missing from the extras, such as origRepaymentPlanListNo, goes in as null.
        Map<String, String> header = ApiUrls.buildCommonHeaders(context);
        header.put("cardNo", cardNo);
        header.put("repayAmount", repayAmount);
        header.put("repayType", repayType);
        header.put("repayBeginTime", startDate);
        header.put("repayEndTime", endDate);
        header.put("remark", remark);
        header.put("origRepaymentPlanListNo", origPlanListNo);
        // 调接口
        HttpUtil.post(String.format(ApiUrls.appGenerateRepayPlanUrlFormat, UserInfo.loadFromStorage().getMerchantNo()), header, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissLoading();
                LogUtils.log("  onError : ");
                showToast(String.format(context.getResources().getString(R.string.network_error), ApiUrls.appQueryOrderInfoId));
            }

            public void handleResponse(String response) {
                LogUtils.log("response  : " + response);
                // Dismissed first so the dialog closes even when parsing below throws.
                dismissLoading();
                // 解析
                try {
                    Gson gson = new Gson();
                    GeneratePlanBean bean = gson.fromJson(response, GeneratePlanBean.class);
                    if ("200".equals(bean.getStatus())) {// 200=成功
                        // Only the exact string "true" sends the user to bind a card; "false",
                        // null or any other value goes on to the payment screen.
                        if (TextUtils.equals(bean.getData().getIsBindCard(), "true")) {
                            //需要绑定信用卡
                            Bundle bundle = new Bundle();
                            bundle.putString("url", bean.getData().getBindCardUrl());
                            bundle.putString("title", getString(R.string.bind_credit));
                            goActivity(WebViewActivity.class, bundle);
                        } else {
                            //无需绑定，更新数据后直接跳转
                            extras.putString("batch_no", bean.getData().getBatchNo());
                            extras.putString("ensure_and_fee", bean.getData().getEnsureAndFee());
                            extras.putString("duplicateTimeStamp_repay", bean.getData().getDuplicateTimeStamp_repay());
                            // The card list must be an ArrayList of Parcelable items; any other
                            // list type throws ClassCastException, which the catch below turns
                            // into a toast.
                            extras.putParcelableArrayList("credit_card_info", (ArrayList<? extends Parcelable>) bean.getData().getCardList());
                            goActivity(PerfectRepay4Act.class, extras);
                        }
                    } else {
                        //未成功，提示用户
                        showToast(bean.getMsg());
                    }
                } catch (Exception e) {
                    // Malformed JSON, a null data object and a failed cast all land here and end
                    // in the same data-error toast, with the dialog already dismissed.
                    e.printStackTrace();
                    showToast(String.format(context.getResources().getString(R.string.exception_getdata), ApiUrls.appQueryOrderInfoId));
                }
            }
        }, ApiUrls.previewPlanUrl); // the tag onDestroy cancels
    }
}
