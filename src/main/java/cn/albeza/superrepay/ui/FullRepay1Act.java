/*
 * Shows the merchant's available and total credit plus the latest full-repayment plan, and starts
 * a new full repayment. On setup it parses both credits from the launch bundle and queries the
 * recent plan, filling the order rows and a status badge or showing an empty state. The full-repay
 * button runs a chain: startFullRepay stores fee settings in the shared bundle, then queryCardInfo
 * adds the card list and opens SettlementCardAct with it. batchNo, whiteCardUrl and
 * personalCenterUrl carry data to the click handler, and onDestroy cancels the three requests by
 * their URL tags.
 */
package cn.albeza.superrepay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.bean.CreditCardBean;
import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.bean.FullRepayPublicDataBean;
import cn.albeza.superrepay.bean.FullRepayRecentPlanBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FullRepay1Act extends BaseActivity {
    @BindView(R.id.tv_available_credit)
    TextView tvAvailableCredit;
    @BindView(R.id.tv_total_credit)
    TextView tvTotalCredit;
    @BindView(R.id.s_tv_orderno)
    SuperTextView sTvOrderno;
    @BindView(R.id.s_tv_task_amount)
    SuperTextView sTvTaskAmount;
    @BindView(R.id.s_tv_poundage)
    SuperTextView sTvPoundage;
    @BindView(R.id.s_tv_order_type)
    SuperTextView sTvOrderType;
    @BindView(R.id.s_order_time)
    SuperTextView sOrderTime;
    @BindView(R.id.order_status)
    TextView orderStatus;
    @BindView(R.id.layout_no_data)
    LinearLayout layoutNoData;
    @BindView(R.id.layout_repay)
    LinearLayout layoutRepay;
    @BindView(R.id.layout_recent_order)
    RelativeLayout layoutRecentOrder;
    /**
     * Holds the last card list received and is only handed on to SettlementCardAct.
     */
    private List<CreditCardInfo> cardList;
    private String batchNo;
    /**
     * Reset to "" on every plan load and set only for status "7", the one case that also shows
     * layout_repay.
     */
    private String whiteCardUrl;
    private String personalCenterUrl;
    @Override
    public int getLayoutId() {
        return R.layout.activity_full_repay_1;
    }

    @Override
    public void initView() {
        // The pattern groups thousands and always keeps two decimals: 12345.5 becomes "12,345.50"
        // and 0 becomes "0.00". Both credits must be in the bundle as numeric strings. A missing
        // one makes parseFloat throw NullPointerException and a malformed one
        // NumberFormatException, before any view is filled.
        DecimalFormat df = new DecimalFormat("###,##0.00");
        float availableCredit = Float.parseFloat(bundle.getString("fullRepayAvailableCredit"));
        float totalCredit = Float.parseFloat(bundle.getString("fullRepayTotalCredit"));
        personalCenterUrl = bundle.getString("personal_center_url");
        tvAvailableCredit.setText(df.format(availableCredit));
        // total_credit is a format string that receives the already formatted total.
        tvTotalCredit.setText(String.format(getString(R.string.total_credit), df.format(totalCredit)));
    }

    @Override
    public void initListener() {
        // Runs the plan query once during setup, so the screen loads it without any user action.
        queryRecentPlan();
    }

    private void queryRecentPlan() {
        // Hidden again by whichever callback below runs.
        showLoading();
        Map<String, String> headerParams = ApiUrls.buildCommonHeaders(mContext);
        headerParams.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        HttpUtil.post(ApiUrls.getMerFullRepayPlanUrl, headerParams, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
                LogUtils.debug("  onError : ");
                // The literal "226" is formatted into the message to tell this request's failures
                // apart; queryCardInfo uses "228" and startFullRepay "227".
                showToast(String.format(mContext.getResources().getString(R.string.network_error), "226"));
            }

            public void handleResponse(String response) {
                LogUtils.debug("response  : " + response);
                hideLoading();
                try {
                    Gson gson = new Gson();
                    FullRepayRecentPlanBean recentPlanBean = gson.fromJson(response, FullRepayRecentPlanBean.class);
                    // All three checks must hold to show a plan. A success with no data or no
                    // batch_no shows the no-data layout, the same as a non-200 status.
                    if ("200".equals(recentPlanBean.getStatus()) && recentPlanBean.getData() != null && recentPlanBean.getData().getBatch_no() != null) {
                        layoutNoData.setVisibility(View.GONE);
                        layoutRecentOrder.setVisibility(View.VISIBLE);
                        FullRepayRecentPlanBean.DataBean dataBean = recentPlanBean.getData();
                        batchNo = dataBean.getBatch_no();
                        sTvOrderno.b(batchNo);
                        sTvTaskAmount.b(dataBean.getRepay_amount() );
                        sTvPoundage.b(dataBean.getRepay_fee());
                        sTvOrderType.b("全额还款");
                        sOrderTime.b(dataBean.getCreate_time());
                        // Statuses are compared as strings "0" to "7", and TextUtils.equals
                        // accepts null, so a missing status falls to the last branch. The repay
                        // layout is hidden and whiteCardUrl cleared first so a reload never keeps
                        // the repay entry from an earlier overdue result.
                        String batchStatus = dataBean.getStatusX();
                        layoutRepay.setVisibility(View.GONE);
                        whiteCardUrl = "";
                        if (TextUtils.equals(batchStatus, "0")) {
                            orderStatus.setText("待支付");
                            orderStatus.setBackground(mContext.getResources().getDrawable(R.drawable.status_wjs_corners_shape));
                        } else if (TextUtils.equals(batchStatus, "1")) {
                            orderStatus.setText("未执行");
                            orderStatus.setBackground(mContext.getResources().getDrawable(R.drawable.status_yjs_corners_shape));
                        } else if (TextUtils.equals(batchStatus, "2")) {
                            orderStatus.setText("还款中");
                            orderStatus.setBackground(mContext.getResources().getDrawable(R.drawable.status_hk_corners_shape));
                        } else if (TextUtils.equals(batchStatus, "3")) {
                            orderStatus.setText("已完成");
                            orderStatus.setBackground(mContext.getResources().getDrawable(R.drawable.status_js_corners_shape));
                        } else if (TextUtils.equals(batchStatus, "4")) {
                            orderStatus.setText("任务失败");
                            orderStatus.setBackground(mContext.getResources().getDrawable(R.drawable.status_hkxf_corners_shape));
                        } else if (TextUtils.equals(batchStatus, "5")) {
                            orderStatus.setText("挂起");
                            orderStatus.setBackground(mContext.getResources().getDrawable(R.drawable.status_hkxf_corners_shape));
                        } else if (TextUtils.equals(batchStatus, "6")) {
                            orderStatus.setText("终止");
                            orderStatus.setBackground(mContext.getResources().getDrawable(R.drawable.status_wjs_corners_shape));
                        } else if (TextUtils.equals(batchStatus, "7")) {
                            orderStatus.setText("已逾期");
                            orderStatus.setBackground(mContext.getResources().getDrawable(R.drawable.status_yyq_corners_shape));
                            // Only the overdue case shows the repay layout and keeps the plan's
                            // whiteCardUrl, which both the repay link and the order detail screen
                            // use.
                            layoutRepay.setVisibility(View.VISIBLE);
                            whiteCardUrl = dataBean.getWhiteCardUrl();
                        } else {
                            orderStatus.setText("---");
                            orderStatus.setBackground(mContext.getResources().getDrawable(R.drawable.status_stopplan_corners_shape));
                            // Only this fallback branch also sets the badge text colour, to white.
                            orderStatus.setTextColor(mContext.getResources().getColor(com.linkface.liveness.R.color.white));
                        }
                    } else {
                        layoutNoData.setVisibility(View.VISIBLE);
                        layoutRecentOrder.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(mContext.getResources().getString(R.string.exception_getdata), "226"));
                }
            }
        }, ApiUrls.getMerFullRepayPlanUrl);
    }

    /**
     * Called only after startFullRepay succeeds, so it shows no loading of its own and relies on
     * the indicator started there. Both callbacks hide it.
     */
    private void queryCardInfo() {
        Map<String, String> headerParams = ApiUrls.buildCommonHeaders(mContext);
        headerParams.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        HttpUtil.post(ApiUrls.getSupportCardUrl, headerParams, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
                LogUtils.debug("getCardInfo  onError : ");
                showToast(String.format(mContext.getResources().getString(R.string.network_error), "228"));
            }

            public void handleResponse(String response) {
                LogUtils.debug("response  : " + response);
                hideLoading();
                try {
                    Gson gson = new Gson();
                    CreditCardBean creditCardBean = gson.fromJson(response, CreditCardBean.class);
                    if ("200".equals(creditCardBean.getStatus())) {
                        cardList = creditCardBean.getData();
                        // By now the shared bundle holds the launch extras and the two fee values
                        // from startFullRepay. intent_flag and the card list are added before
                        // opening SettlementCardAct. If getData() did not return an ArrayList, the
                        // raw cast throws and the catch below shows the "228" data error.
                        bundle.putString("intent_flag", "flag_full_repay");
                        bundle.putParcelableArrayList("merCardList", (ArrayList) cardList);
                        goActivity(SettlementCardAct.class, bundle);
                    } else {
                        showToast(creditCardBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(mContext.getResources().getString(R.string.exception_getdata), "228"));
                }
            }
        }, ApiUrls.getSupportCardUrl);
    }

    private void startFullRepay() {
        showLoading();
        Map<String, String> headerParams = ApiUrls.buildCommonHeaders(mContext);
        headerParams.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        // The reply to this request supplies the fee rate and single fee, stored as floats for the
        // next screen.
        headerParams.put("repayType", "2");
        HttpUtil.post(ApiUrls.loadPublicDataUrl, headerParams, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
                LogUtils.debug("  onError : ");
                showToast(String.format(getString(R.string.network_error), "227"));
            }

            public void handleResponse(String response) {
                LogUtils.debug("response  : " + response);
                // Unlike the other handlers, this one keeps loading shown on success, because
                // queryCardInfo continues the chain and hides it when its own reply arrives.
                try {
                    Gson gson = new Gson();
                    FullRepayPublicDataBean publicDataBean = gson.fromJson(response, FullRepayPublicDataBean.class);
                    if ("200".equals(publicDataBean.getStatus())) {
                        // A null data object throws here and reaches the catch, which hides
                        // loading and shows the "227" data error.
                        bundle.putFloat("fullRepayFeeRate", publicDataBean.getData().getFullRepayFeeRate());
                        bundle.putFloat("fullRepaySingleFee", publicDataBean.getData().getFullRepaySingleFee());
                        queryCardInfo();
                    } else {
                        hideLoading();
                        showToast(publicDataBean.getMsg());
                    }
                } catch (Exception e) {
                    hideLoading();
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata), "227"));
                }
            }
        }, ApiUrls.loadPublicDataUrl);
    }

    @Override
    protected void onDestroy() {
        // Each request was posted with its URL as tag, so these calls use the same tags to cancel
        // any still pending.
        HttpUtil.cancelTag(ApiUrls.getMerFullRepayPlanUrl);
        HttpUtil.cancelTag(ApiUrls.getSupportCardUrl);
        HttpUtil.cancelTag(ApiUrls.loadPublicDataUrl);
        super.onDestroy();
    }

    @OnClick({R.id.tv_personal_center, R.id.btn_full_repay,R.id.layout_order,R.id.layout_repay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_personal_center:
                // The shared bundle already holds the launch extras and keys added by earlier
                // clicks or replies, and it is passed on whole.
                bundle.putString("url",personalCenterUrl);
                bundle.putString("title","借款管理");
                goActivity(WebViewActivity.class,bundle);
                break;
            case R.id.btn_full_repay:
                startFullRepay();
                break;
            case R.id.layout_order:
                // batchNo stays null until a plan has loaded, and whiteCardUrl is non-empty only
                // for an overdue plan.
                bundle.putString("whiteCardUrl", whiteCardUrl);
                bundle.putString("batchNo",batchNo);
                goActivity(OrderDetail2Activity.class,bundle);
                break;
            case R.id.layout_repay: {
                // A fresh local Bundle shadows the field, so the page gets only isShowTitle and
                // url. This case is reachable only while layoutRepay is visible, meaning status
                // "7".
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowTitle", false);
                bundle.putString("url", whiteCardUrl);
                goActivity(WebViewActivity.class, bundle);
                break;
            }
            default:
                break;
        }
    }
}
