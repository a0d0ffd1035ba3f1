/*
 * Shows the details of one repayment plan. On start it posts the batch number from the launching
 * extras to the plan info URL, and on success it fills the labelled views from the response's data
 * object. A failed request hides the loading indicator and shows the message as a toast. The repay
 * button opens a web view at the URL passed in under "whiteCardUrl", with its title hidden.
 */
package cn.albeza.superrepay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.BankUtils;
import cn.albeza.superrepay.common.HttpRequest;
import cn.albeza.superrepay.bean.ItemOrderDetailInfoBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.util.AmountUtils;
import com.ralmemex.android.ui.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The BindView fields are assigned by OrderDetail2Activity_ViewBinding from the layout named in
 * getLayoutId, and that binding fails if any id is missing or has another view type.
 */
public class OrderDetail2Activity extends BaseActivity {


    @BindView(R.id.s_tv_orderno)
    SuperTextView sTvOrderno;
    @BindView(R.id.s_tv_id)
    SuperTextView sTvId;
    @BindView(R.id.s_tv_name)
    SuperTextView sTvName;
    @BindView(R.id.s_tv_taskamount)
    SuperTextView sTvTaskamount;
    @BindView(R.id.s_tv_cashDeposit)
    SuperTextView sTvCashDeposit;
    @BindView(R.id.s_tv_poundage)
    SuperTextView sTvPoundage;
    @BindView(R.id.s_tv_cashDepositpercent)
    SuperTextView sTvCashDepositpercent;
    @BindView(R.id.s_tv_status)
    SuperTextView sTvStatus;
    @BindView(R.id.s_tv_repaymentTime)
    SuperTextView sTvRepaymentTime;
    @BindView(R.id.s_tv_repaymentask)
    SuperTextView sTvRepaymentask;
    @BindView(R.id.s_tv_createTime)
    SuperTextView sTvCreateTime;
    /**
     * Made visible in showOrderDetail only when the status is "7"; no code here hides it.
     */
    @BindView(R.id.btn_repay)
    Button btnRepay;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail2;
    }

    @Override
    public void initData() {
        // initListener is empty, so this single request is the screen's only load.
        loadOrderDetail();
    }

    private void loadOrderDetail() {
        // A missing key gives an empty string, and that empty value is still sent as batchNo.
        String batchNo = extras.getString("batchNo", "");

        Map<String, String> params = new HashMap<>();
        params.put("batchNo", batchNo);


        // Both onSuccess and onFailure call hideLoading, so the indicator is cleared on either
        // outcome.
        showLoading();
        new HttpRequest.RequestBuilder<ItemOrderDetailInfoBean>()
                .url(ApiUrls.getRepayPlanInfoUrl)
                .tag("302")
                .params(params)
                .callback(new HttpRequest.ResponseCallback<ItemOrderDetailInfoBean>() {
                    @Override
                    public void onSuccess(Object tag, ItemOrderDetailInfoBean response) {
                        hideLoading();
                        showOrderDetail(response);

                    }

                    @Override
                    public void onFailure(Object tag, String message) {
                        hideLoading();
                        showToast(message);

                    }

                    @Override
                    public Type getType() {
                        // Gson needs this TypeToken to know the concrete bean type, because the
                        // builder's type parameter is erased at run time.
                        return new TypeToken<ItemOrderDetailInfoBean>() {
                        }.getType();
                    }
                }).build().execute();

    }

    @Override
    public void initListener() {

    }

    @OnClick(R.id.btn_repay)
    public void onViewClicked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", false);
        // Bundle.getString without a default returns null when the key is absent, so
        // WebViewActivity would receive a null "url".
        bundle.putString("url", extras.getString("whiteCardUrl"));
        goActivity(WebViewActivity.class, bundle);
    }

    private void showOrderDetail(ItemOrderDetailInfoBean response) {

        // The batch number is read from extras again with the same default as in loadOrderDetail,
        // so the screen shows the number that was requested, not one taken from the response.
        String batchNo = extras.getString("batchNo", "");//批次号

        String name = BankUtils.formatAccountName(response.getData().getUser_name());
        // The two times are joined with " 至 ", so a begin time A and an end time B give "A 至 B".
        String repaytime = String.format("%s 至 %s", response.getData().getRepay_begin_time(), response.getData().getRepay_end_time());

        sTvOrderno.b(batchNo);
        sTvId.b(String.valueOf(response.getData().getMerchant_no()));
        sTvName.b(name);
        // Amounts go through AmountUtils.format and get a "元" suffix, but the rate on the line
        // after them is appended unformatted with "%", so a rate of 3 shows as "3%".
        sTvTaskamount.b(AmountUtils.format(response.getData().getRepay_amount()) + "元");
        sTvCashDeposit.b(AmountUtils.format(response.getData().getEnsure_amount()) + "元");
        sTvPoundage.b(AmountUtils.format(response.getData().getRepay_fee()) + "元");
        sTvCashDepositpercent.b(response.getData().getEnsure_amount_rate() + "%");
        String status = response.getData().getStatus();
        // Starts empty, so a null status or one outside "0" to "7" leaves the status view blank;
        // TextUtils.equals accepts null without throwing.
        String statusText = "";

        if (TextUtils.equals(status, "0")) {
            //1 -- 未执行
            //2 -- 还款中
            //3 -- 还款成功
            //4 -- 还款失败
            //5 -- 挂起
            //6 -- 终止
            //7 -- 已逾期
            statusText = "初始化";
        } else if (TextUtils.equals(status, "1")) {
            statusText = "未执行";
        } else if (TextUtils.equals(status, "2")) {
            statusText = "还款中";
        } else if (TextUtils.equals(status, "3")) {
            statusText = "还款成功";
        } else if (TextUtils.equals(status, "4")) {
            statusText = "还款失败";
        } else if (TextUtils.equals(status, "5")) {
            statusText = "挂起";
        } else if (TextUtils.equals(status, "6")) {
            statusText = "终止";
        } else if (TextUtils.equals(status, "7")) {
            statusText = "已逾期";
            // Only the overdue status "7" reveals the repay button.
            btnRepay.setVisibility(View.VISIBLE);
        }

        sTvStatus.b(statusText);
        sTvRepaymentTime.b(repaytime);
        sTvRepaymentask.b(response.getData().getRemark());
        sTvCreateTime.b(response.getData().getCreate_time());
    }
}
