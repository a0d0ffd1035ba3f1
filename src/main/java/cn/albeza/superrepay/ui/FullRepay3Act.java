/*
 * Third step of the full-repayment flow: it asks the server for a preview of the repayment plan
 * for the amount chosen earlier, shows it, and on confirmation asks the server to generate the
 * plan before handing over to CreditRepay3Act. The preview request fires from initListener, and
 * its reply fills merFee and remark. requestGeneratePlan depends on those two values and, while
 * merFee is still empty, sends the preview again instead of generating. Both requests put their
 * parameters in the map from buildCommonHeaders, post it through HttpUtil, and handle the reply in
 * callbacks that first hide the loading indicator.
 */
package cn.albeza.superrepay.ui;

import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.DateUtils;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.bean.GeneratePlanBean;
import cn.albeza.superrepay.bean.PreviewPlanBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.util.AmountUtils;
import com.ralmemex.android.ui.BaseActivity;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Map;

public class FullRepay3Act extends BaseActivity {
    @BindView(R.id.s_tv_plan_repay)
    SuperTextView sTvPlanRepay;
    @BindView(R.id.s_tv_fee)
    SuperTextView sTvFee;
    @BindView(R.id.s_tv_repay_date)
    SuperTextView sTvRepayDate;
    @BindView(R.id.s_tv_repay_cycle)
    SuperTextView sTvRepayCycle;

    /**
     * The repayment type sent with both requests and passed on to the next screen; nothing here
     * changes it.
     */
    private String repayType = "2";
    private String repayAmount;
    /**
     * Filled only by a successful preview. Generation waits for merFee and sends remark back to
     * the server.
     */
    private String merFee;
    private String remark;
    private String repayBeginTime;
    private String repayEndTime;
    private String repayNum;

    @Override
    public int getLayoutId() {
        return R.layout.activity_full_repay_3;
    }

    @Override
    public void initData() {
        repayAmount = bundle.getString("repay_amount");

        // Both fields get the same yyyy-MM-dd string for today, so the generate request sends one
        // day as both begin and end.
        repayBeginTime = repayEndTime = DateUtils.formatNow("yyyy-MM-dd");
    }

    @Override
    public void initListener() {
        // The preview is requested as soon as listeners are set up, so the rows fill without a
        // tap.
        requestPreviewPlan();
    }

    @OnClick({R.id.iv_cancel, R.id.btn_next_step})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                finish();
                break;
            case R.id.btn_next_step:
                requestGeneratePlan();
                break;
        }
    }

    /*预览还款计划*/
    private void requestPreviewPlan() {
        showLoading();
        Map<String, String> headers = ApiUrls.buildCommonHeaders(context);
        // The merchant number is read from stored user info on each request.
        headers.put("merNo", UserInfo.loadFromStorage().getMerchantNo());
        headers.put("repaymentTotalAmount", repayAmount);
        headers.put("repayType", repayType);
        HttpUtil.post(ApiUrls.previewPlanUrl, headers, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                String responseValue = (String) response;
                LogUtils.debug("response  : " + responseValue);
                // Hidden before parsing so that the indicator goes away even when the reply cannot
                // be parsed.
                hideLoading();
                try {
                    PreviewPlanBean feeBean = new Gson().fromJson(responseValue, PreviewPlanBean.class);
                    // Status is compared as the string 200. Any other status shows the server's
                    // message and leaves merFee unchanged.
                    if ("200".equals(feeBean.getStatus())) {
                        merFee = feeBean.getData().getMerFee();
                        remark = feeBean.getData().getRemark();
                        repayNum = feeBean.getData().getRepayNum();

                        sTvPlanRepay.b(AmountUtils.formatAmount(repayAmount));
                        sTvFee.b(merFee);
                        sTvRepayDate.b(feeBean.getData().getRepayDate());
                        sTvRepayCycle.b(remark);
                    } else {
                        showToast(feeBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(context.getResources().getString(R.string.exception_getdata), ApiUrls.appGenerateRepayPlanId));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
                LogUtils.debug("  onError : ");
                showToast(String.format(context.getResources().getString(R.string.network_error), ApiUrls.appGenerateRepayPlanId));
            }
        });
    }

    /*生成还款计划*/
    private void requestGeneratePlan() {
        // card_no was put into the bundle by FullRepay2Act.
        final String cardNo = bundle.getString("card_no");
        if (TextUtils.isEmpty(cardNo)) {
            showToast(getString(R.string.card_no_empty));
            return;
        }

        // An empty merFee means no preview has succeeded yet. The preview is sent again, and the
        // user has to tap once more to generate.
        if (TextUtils.isEmpty(merFee)) {
            showToast(getString(R.string.serve_fee_empty));
            requestPreviewPlan();
            return;
        }

        showLoading();
        Map<String, String> headers = ApiUrls.buildCommonHeaders(context);
        headers.put("cardNo", cardNo);
        headers.put("repayAmount", repayAmount);
        headers.put("repayType", repayType);
        headers.put("repayBeginTime", repayBeginTime);
        headers.put("repayEndTime", repayEndTime);
        headers.put("remark", remark);
        // The address is built by formatting the merchant number into
        // appGenerateRepayPlanUrlFormat.
        HttpUtil.post(String.format(ApiUrls.appGenerateRepayPlanUrlFormat, UserInfo.loadFromStorage().getMerchantNo()),
                headers, new HttpUtil.ResultCallback() {
                    @Override
                    public void onResponse(Object response) {
                        String result = (String) response;
                        LogUtils.debug("response  : " + result);
                        hideLoading();
                        try {
                            GeneratePlanBean planBean = new Gson().fromJson(result, GeneratePlanBean.class);
                            if ("200".equals(planBean.getStatus())) {
                                // These keys are added to the bundle that already holds
                                // repay_amount and card_no. credit_card_info now holds the
                                // returned card list instead of a single card.
                                bundle.putString("repay_type", repayType);
                                bundle.putString("batch_no", planBean.getData().getBatchNo());
                                bundle.putString("ensure_and_fee", planBean.getData().getEnsureAndFee());
                                bundle.putString("duplicateTimeStamp_repay", planBean.getData().getDuplicateTimeStamp_repay());
                                bundle.putParcelableArrayList("credit_card_info", (ArrayList) planBean.getData().getCardList());
                                goActivity(CreditRepay3Act.class, bundle);
                                // Finishing removes this screen, so going back from the next
                                // screen skips it.
                                finish();
                            } else {
                                showToast(planBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(String.format(context.getResources().getString(R.string.exception_getdata), ApiUrls.appQueryOrderInfoId));
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed request only hides the indicator and shows a message; merFee
                        // and remark keep their values.
                        hideLoading();
                        LogUtils.debug("  onError : ");
                        showToast(String.format(context.getResources().getString(R.string.network_error), ApiUrls.appQueryOrderInfoId));
                    }
                });
    }
}
