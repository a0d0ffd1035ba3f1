/*
 * On start, the screen asks the server for the card's instalment window: period count plus begin
 * and end dates. The preview button sends the typed amount with that window and fills in the fee,
 * repay date and remark. The next-step button generates the plan and forwards its batch number,
 * fee and card list. The calls must come in that order: preview is refused until the window has
 * loaded, and next step is refused until a preview of the current amount has succeeded, which
 * merFee records. All three requests share the window fields, and the bundle received at start is
 * reused for the next screen.
 */
package cn.albeza.superrepay.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.bean.GeneratePlanBean;
import cn.albeza.superrepay.bean.PlanChangeTimeBean;
import cn.albeza.superrepay.bean.PreviewPlanBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.BankUtils;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.util.AmountUtils;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Map;

/**
 * First step of the amortized (分期) repay. It loads the card's instalment window, takes the
 * amount, previews the plan (repayType "1"), generates it and moves on to CreditRepay3Act with the
 * keys FullRepay3Act passes.
 */
public class CreditRepay1Act extends BaseActivity {
    @BindView(R.id.titleBar)
    TitleBar titleBar;
    @BindView(R.id.s_tv_repay_card)
    SuperTextView sTvRepayCard;
    @BindView(R.id.s_tv_repay_cycle)
    SuperTextView sTvRepayCycle;
    @BindView(R.id.et_repay_amount)
    EditText etRepayAmount;
    @BindView(R.id.btn_preview_plan)
    Button btnPreviewPlan;
    @BindView(R.id.s_tv_fee)
    SuperTextView sTvFee;
    @BindView(R.id.s_tv_repay_date)
    SuperTextView sTvRepayDate;
    @BindView(R.id.s_tv_remark)
    SuperTextView sTvRemark;
    @BindView(R.id.btn_next_step)
    Button btnNextStep;

    /**
     * Fixed for this screen. The same value goes to the preview and generation requests, and on to
     * CreditRepay3Act as repay_type.
     */
    private String repayType = "1";
    /**
     * Comes from the starting bundle. Its card number keys the window request and the generation
     * request, and is forwarded as card_no.
     */
    private CreditCardInfo cardInfo;
    /**
     * Built once in initData and passed to CreditRepay3Act as repay_card_info.
     */
    private String cardSummary;
    /**
     * Starts from the bundle. The window request replaces it only when the server returns a
     * non-empty value.
     */
    private String planChangeTime; // 期数
    /**
     * Empty until the window request succeeds. The preview click uses this to tell whether the
     * window still has to be loaded.
     */
    private String repayBeginTime;
    private String repayEndTime;
    /**
     * Set by a successful preview of the amount now typed; a change of the amount clears it.
     */
    private String merFee;
    /**
     * Holds the remark from the last successful preview. It is sent back unchanged when the plan
     * is generated.
     */
    private String remark;

    @Override
    public int getLayoutId() {
        return R.layout.activity_credit_repay1;
    }

    @Override
    public void initData() {
        titleBar.setTiteTextView(getString(R.string.amortize_repay));
        // The card must be present in the bundle, because every later request and the summary
        // dereference it.
        cardInfo = bundle.getParcelable("credit_card_info");
        planChangeTime = bundle.getString("planChangeTime");
        // The summary shows only the last four characters of the account number, so it needs at
        // least four; for example, "6222000012345678" appears as "5678".
        String accountNo = cardInfo.getAccount_no();
        cardSummary = getString(R.string.repay_card_summary, BankUtils.formatBankName(cardInfo.getBank_name()),
                accountNo.substring(accountNo.length() - 4), BankUtils.formatAccountName(cardInfo.getAccount_name()));
        sTvRepayCard.a(getString(R.string.repay_card_label)).c(cardSummary);
        sTvRepayCycle.a(getString(R.string.repay_cycle_label));
        sTvFee.a(getString(R.string.repay_fee_label));
        sTvRepayDate.a(getString(R.string.repay_date_label));
        sTvRemark.a(getString(R.string.repay_remark_label));
    }

    @Override
    public void initListener() {
        etRepayAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the fee, even one that leaves the same trimmed amount. Next step
                // then demands a fresh preview.
                merFee = null;
            }
        });
        // The window is requested as soon as the listeners are set, so the preview usually has its
        // dates before the first click.
        requestPlanChangeTime();
    }

    @OnClick({R.id.btn_preview_plan, R.id.btn_next_step})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_preview_plan:
                if (TextUtils.isEmpty(etRepayAmount.getText().toString().trim())) {
                    showToast(getString(R.string.input_repay_amount));
                    return;
                }
                // If the first window request failed, a preview click retries it instead of
                // previewing. The user has to click again once it has loaded.
                if (TextUtils.isEmpty(repayBeginTime)) {
                    requestPlanChangeTime();
                    return;
                }
                requestPreviewPlan();
                break;
            case R.id.btn_next_step:
                // merFee is set only by a successful preview of the amount still in the field and
                // is cleared by any edit. The plan is therefore generated for the last amount
                // previewed.
                if (TextUtils.isEmpty(merFee)) {
                    showToast(getString(R.string.preview_plan_first));
                    return;
                }
                requestGeneratePlan();
                break;
        }
    }

    /*选择还款计划：期数和还款日期*/
    private void requestPlanChangeTime() {
        showLoading();
        Map<String, String> params = ApiUrls.buildCommonHeaders(context);
        params.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        params.put("cardNo", cardInfo.getCard_no());
        HttpUtil.post(ApiUrls.loadPlanChangeTimeUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                LogUtils.debug("response  : " + response);
                hideLoading();
                try {
                    PlanChangeTimeBean bean = new Gson().fromJson((String) response, PlanChangeTimeBean.class);
                    // Only status "200" counts as success. Any other status shows the server's
                    // message and leaves the window as it was.
                    if ("200".equals(bean.getStatus())) {
                        if (!TextUtils.isEmpty(bean.getData().getPlanChangeTime())) {
                            planChangeTime = bean.getData().getPlanChangeTime();
                        }
                        repayBeginTime = bean.getData().getRepayBeginTime();
                        repayEndTime = bean.getData().getRepayEndTime();
                        sTvRepayCycle.b(getString(R.string.repay_periods, planChangeTime))
                                .c(getString(R.string.date_range, repayBeginTime, repayEndTime));
                    } else {
                        showToast(bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata), "231"));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
                // A network failure leaves repayBeginTime unset, so the next preview click retries
                // the window request.
                showToast(String.format(getString(R.string.network_error), "231"));
            }
        });
    }

    /*预览还款计划*/
    private void requestPreviewPlan() {
        showLoading();
        // The amount is captured as a final value so the response can be compared with what the
        // field holds when it arrives.
        final String repayAmount = etRepayAmount.getText().toString().trim();
        Map<String, String> headers = ApiUrls.buildCommonHeaders(context);
        // The preview puts the merchant number under merNo, while the window request uses
        // merchantNo and generation puts it in the URL.
        headers.put("merNo", UserInfo.loadFromStorage().getMerchantNo());
        headers.put("repaymentTotalAmount", repayAmount);
        headers.put("repayType", repayType);
        headers.put("repayNum", planChangeTime);
        headers.put("repayBeginTime", repayBeginTime);
        headers.put("repayEndTime", repayEndTime);
        HttpUtil.post(ApiUrls.previewPlanUrl, headers, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                LogUtils.debug("response  : " + response);
                hideLoading();
                try {
                    PreviewPlanBean feeBean = new Gson().fromJson((String) response, PreviewPlanBean.class);
                    if ("200".equals(feeBean.getStatus())) {
                        // Only a preview of the amount still typed counts.
                        if (!repayAmount.equals(etRepayAmount.getText().toString().trim())) {
                            return;
                        }
                        // Setting merFee here is what unlocks the next-step button.
                        merFee = feeBean.getData().getMerFee();
                        remark = feeBean.getData().getRemark();
                        sTvFee.c(AmountUtils.formatAmount(merFee));
                        sTvRepayDate.c(feeBean.getData().getRepayDate());
                        sTvRemark.c(remark);
                    } else {
                        showToast(feeBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata), ApiUrls.previewPlanId));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
                showToast(String.format(getString(R.string.network_error), ApiUrls.previewPlanId));
            }
        });
    }

    /*生成还款计划*/
    private void requestGeneratePlan() {
        showLoading();
        // Read again from the field. Because any edit clears merFee, this equals the amount that
        // was last previewed.
        final String repayAmount = etRepayAmount.getText().toString().trim();
        Map<String, String> headers = ApiUrls.buildCommonHeaders(context);
        headers.put("cardNo", cardInfo.getCard_no());
        headers.put("repayAmount", repayAmount);
        headers.put("repayType", repayType);
        headers.put("repayNum", planChangeTime);
        headers.put("repayBeginTime", repayBeginTime);
        headers.put("repayEndTime", repayEndTime);
        // The remark from the preview is sent back with the generation request.
        headers.put("remark", remark);
        // The merchant number is inserted into the URL through the format string instead of being
        // sent as a parameter.
        HttpUtil.post(String.format(ApiUrls.appGenerateRepayPlanUrlFormat, UserInfo.loadFromStorage().getMerchantNo()),
                headers, new HttpUtil.ResultCallback() {
                    @Override
                    public void onResponse(Object response) {
                        LogUtils.debug("response  : " + response);
                        hideLoading();
                        try {
                            GeneratePlanBean planBean = new Gson().fromJson((String) response, GeneratePlanBean.class);
                            if ("200".equals(planBean.getStatus())) {
                                // The received bundle is reused, so keys from the start screen,
                                // such as planChangeTime, are carried to CreditRepay3Act.
                                // credit_card_info is overwritten: the single card becomes the
                                // plan's card list.
                                bundle.putString("repay_card_info", cardSummary);
                                bundle.putString("card_no", cardInfo.getCard_no());
                                bundle.putString("repay_amount", repayAmount);
                                bundle.putString("repay_type", repayType);
                                bundle.putString("batch_no", planBean.getData().getBatchNo());
                                bundle.putString("ensure_and_fee", planBean.getData().getEnsureAndFee());
                                bundle.putString("duplicateTimeStamp_repay", planBean.getData().getDuplicateTimeStamp_repay());
                                bundle.putParcelableArrayList("credit_card_info", (ArrayList) planBean.getData().getCardList());
                                goActivity(CreditRepay3Act.class, bundle);
                                // Finishing removes this screen, so going back from the payment
                                // step does not return to a plan that has already been generated.
                                finish();
                            } else {
                                showToast(planBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(String.format(getString(R.string.exception_getdata), ApiUrls.appGenerateRepayPlanId));
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        hideLoading();
                        showToast(String.format(getString(R.string.network_error), ApiUrls.appGenerateRepayPlanId));
                    }
                });
    }
}
