/*
 * Shows the end screen for a payment or a withdrawal, chosen by the int "tixian_repay_key" in the
 * launch bundle. Each key sets the title, the button label, and which of the success, details and
 * failure blocks are visible. Only key 1 with an "order_no" extra asks the server for the order
 * and fills the detail fields. The same key then decides whether the button returns to
 * HomeSecondActivity or just closes the screen.
 */
package cn.albeza.superrepay.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.bean.PaySuccBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class TiXianSuccessAct extends BaseActivity {


    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.ll_tixian_success)
    LinearLayout llTixianSuccess;
    @BindView(R.id.tv_tixian_success)
    TextView tvTixianSuccess;
    @BindView(R.id.ll_tixian_success_content)
    LinearLayout llTixianSuccessContent;
    @BindView(R.id.ll_tixian_failure)
    LinearLayout llTixianFailure;
    @BindView(R.id.tv_fail_msg)
    TextView tvFailMsg;
    @BindView(R.id.btn_tixian)
    Button btnTixian;
    @BindView(R.id.tv_tv_repayment_cycle)
    TextView tvTvRepaymentCycle;
    @BindView(R.id.tv_repayment_time)
    TextView tvRepaymentTime;
    @BindView(R.id.tv_repayment)
    TextView tvRepayment;
    @BindView(R.id.tv_order)
    TextView tvOrder;
    @BindView(R.id.tv_bond)
    TextView tvBond;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.tv_poundage)
    TextView tvPoundage;

    /**
     * The default of 1 is overwritten in initData. Bundle.getInt gives 0 for a missing key, and 0
     * matches no branch, so the layout keeps its defaults and the button only closes the screen.
     */
    private int repayKey = 1;
    private String orderNo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tixian_success;
    }

    @Override
    public void initData() {
        repayKey = mBundle.getInt("tixian_repay_key");//成功提现为3，	失败提现为4
        // Key 1 is payment success with the details block shown. The order lookup fills that block
        // when an order number was passed.
        if (repayKey == 1) {
            titleBar.setTiteTextView("付款");
            llTixianSuccess.setVisibility(View.VISIBLE);
            tvTixianSuccess.setText("付款成功");
            llTixianSuccessContent.setVisibility(View.VISIBLE);
            llTixianFailure.setVisibility(View.GONE);
            btnTixian.setText(mContext.getResources().getString(R.string.complete));
            if(mBundle!=null&&mBundle.containsKey("order_no")){
                orderNo = mBundle.getString("order_no");
                requestPayResult();
            }
        } else if (repayKey == 2) {
            titleBar.setTiteTextView("付款");
            llTixianSuccess.setVisibility(View.GONE);
            llTixianSuccessContent.setVisibility(View.GONE);
            llTixianFailure.setVisibility(View.VISIBLE);
            if(mBundle.containsKey("fail_msg")){
                String fail_msg = mBundle.getString("fail_msg");
                if(!TextUtils.isEmpty(fail_msg)){
                    tvFailMsg.setText(fail_msg);
                }
            }
            btnTixian.setText(mContext.getResources().getString(R.string.confirm));
        } else if (repayKey == 3) {
            llTixianSuccess.setVisibility(View.VISIBLE);
            tvTixianSuccess.setText("提现成功");
            llTixianSuccessContent.setVisibility(View.GONE);
            llTixianFailure.setVisibility(View.GONE);
            btnTixian.setText(mContext.getResources().getString(R.string.complete));
        } else if (repayKey == 4) {
            llTixianSuccess.setVisibility(View.GONE);
            llTixianSuccessContent.setVisibility(View.GONE);
            llTixianFailure.setVisibility(View.VISIBLE);
            tvFailMsg.setText("很遗憾~提现失败!");
            btnTixian.setText(mContext.getResources().getString(R.string.confirm));
        } else if (repayKey == 5) {
            titleBar.setTiteTextView("付款");
            llTixianSuccess.setVisibility(View.VISIBLE);
            tvTixianSuccess.setText(getString(R.string.perfect_repay_result_hint));
            llTixianSuccessContent.setVisibility(View.GONE);
            llTixianFailure.setVisibility(View.GONE);
            btnTixian.setText(mContext.getResources().getString(R.string.confirm));
            titleBar.setShowLeft(View.GONE);
        }

    }

    @Override
    public void initListener() {

    }


    @OnClick(R.id.btn_tixian)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_tixian:
                // Payment results start HomeSecondActivity in a new task. Withdrawal results (3,
                // 4) only finish, since TiXianAct has already closed itself.
                if (repayKey == 1 || repayKey == 2 || repayKey == 5) {
                    Intent intent = new Intent(mContext, HomeSecondActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }


    /**
     * 查询当前订单结果
     */
    private void requestPayResult() {
        showLoading();
        Map<String, String> params = ApiUrls.buildCommonHeaders(mContext);
        // The order number is appended straight to the query url; the body carries only the common
        // headers.
        HttpUtil.post(ApiUrls.appQueryOrderInfoUrl + orderNo,
                params, new HttpUtil.ResultCallback() {

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissLoading();
                        LogUtils.log("  onError : ");
                        showMessage(String.format(getString(R.string.network_error), ApiUrls.hasTokenId));
                    }

                    public void handleResponse(String response) {
                        // Loading is dismissed first, so every outcome clears it, including the
                        // catch.
                        dismissLoading();
                        LogUtils.log("response ："+response);
                        try {
                            PaySuccBean paySuccBean = new Gson().fromJson(response, PaySuccBean.class);
                            String status = paySuccBean.getStatus();
                            // Only status 200 fills the detail fields, adding the 元 unit to the
                            // amounts. Any other status shows the server message and leaves the
                            // fields as laid out.
                            if("200".equals(status)){
                                PaySuccBean.DataBean data = paySuccBean.getData();
                                tvOrder.setText(data.getResOrderNo());
                                tvRepayment.setText(data.getRepayAmount()+"元");
                                tvBond.setText(data.getEnsureAmount()+"元");
                                tvPoundage.setText(data.getRepayFee()+"元");
                                tvTotal.setText(data.getTransTotle()+"元");
                                tvRepaymentTime.setText(data.getRepayTime());
                                tvTvRepaymentCycle.setText(data.getRepayCycle());
                            }else{
                                showMessage(paySuccBean.getMsg());
                            }
                        } catch (Exception e) {
                            // A parse failure leaves the details empty and shows a generic data
                            // error.
                            e.printStackTrace();
                            showMessage(String.format(getString(R.string.exception_getdata), ApiUrls.hasTokenId));
                        }
                    }
                });
    }
}
