/*
 * Shows one repayment plan's details in a full-width window pinned to the bottom of the screen,
 * and lets the user stop the plan or go on to repay. initView reads the launch extras and sets the
 * labels and the two buttons from status, expect_status and repay_type. It then calls
 * requestOrderDetail, whose success callback fills every row through showOrderInfo. The stop
 * button either closes the screen or opens a confirmation dialog whose positive button calls
 * terminatePlan; a successful stop returns RESULT_OK to the caller and finishes. The batchNo extra
 * is read again by each step that needs it instead of being kept in a field.
 */
package cn.albeza.superrepay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.bean.ItemOrderDetailInfoBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.HttpRequest;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.dialog.CustomDialog;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.util.ActivityLauncher;
import com.ralmemex.android.util.AmountUtils;
import com.ralmemex.android.ui.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class OrderinfoDialogAct extends BaseActivity {

    @BindView(R.id.s_tv_orderno)
    SuperTextView sTvOrderno;
    @BindView(R.id.stv_detailedinfo)
    SuperTextView sTvDetailedinfo;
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
    SuperTextView sTvOrderstatus;
    @BindView(R.id.s_tv_repaymentTime)
    SuperTextView sTvRepaymentTime;
    @BindView(R.id.s_tv_repaymentask)
    SuperTextView sTvRepaymentask;
    @BindView(R.id.s_tv_createTime)
    SuperTextView sTvCreateTime;
    @BindView(R.id.btn_stop)
    Button btnStop;
    @BindView(R.id.btn_sure)
    Button btnSure;
    /**
     * Built on the first call to showTerminateDialog and reused after that, so its message is
     * fixed by the repayType seen at that first call.
     */
    private CustomDialog dialog;
    /**
     * Read once in initView; used only when the second button carries the repay text and opens
     * WebViewActivity.
     */
    private String whiteCardUrl;
    /**
     * Set in initView and read again in showTerminateDialog to pick the dialog message.
     */
    String repayType;

    @Override
    public int getLayoutId() {
        // The window is changed here, before the layout id is returned: padding is removed, the
        // width fills the screen, the height wraps the content and gravity is BOTTOM, so the
        // content shows as a panel along the bottom edge.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        return R.layout.activity_orderinfo_dialog;
    }

    @Override
    public void initView() {

        // A missing extra gives "" here, so none of the equality checks below match it and the
        // screen falls through to the else branches, which hide the stop button.
        String status = mBundle.getString("status", "");
        String expectStatus = mBundle.getString("expect_status", "");
        repayType = mBundle.getString("repay_type", "");
        whiteCardUrl = mBundle.getString("whiteCardUrl", "");

        //还款类型为 2 时隐藏还款明细入口
        if (TextUtils.equals(repayType, "2")) {
            sTvDetailedinfo.c("");
            sTvDetailedinfo.a(0);
            sTvDetailedinfo.setEnabled(false);
        }
        //还款类型为 3 时显示首笔交易金额,否则显示保证金金额
        if (TextUtils.equals(repayType, "3")) {
            sTvCashDeposit.a(getString(R.string.first_trade_amount));
        } else {
            sTvCashDeposit.a(getString(R.string.cashdeposit_amount));
        }

        // Status "7" shows both buttons: the stop button gets the confirm text, so it only closes
        // the screen, and the second button gets the repay literal, which onViewClicked looks for.
        // Status "2" with expect_status "0" hides stop. Otherwise status "1" or "2" shows stop
        // unless repayType is "2". For example, status "1" with repayType "3" shows it. Any other
        // status hides it.
        if (TextUtils.equals(status, "7")) {
            btnStop.setVisibility(View.VISIBLE);
            btnStop.setText(getString(R.string.confirm));
            btnSure.setVisibility(View.VISIBLE);
            // The same literal is compared against in onViewClicked, so both places must change
            // together.
            btnSure.setText("还款");
        } else if (TextUtils.equals(status, "2") && TextUtils.equals(expectStatus, "0")) {
            btnStop.setVisibility(View.GONE);
        } else if (TextUtils.equals(status, "1") || TextUtils.equals(status, "2")) {
            if (TextUtils.equals(repayType, "2")) {
                btnStop.setVisibility(View.GONE);
            } else {
                btnStop.setVisibility(View.VISIBLE);
            }
        } else {
            btnStop.setVisibility(View.GONE);
        }

        // The detail rows stay empty until the request below returns; the buttons above are
        // already set from the extras alone.
        requestOrderDetail();
    }

    private void requestOrderDetail() {
        String batchNo = mBundle.getString("batchNo", "");

        Map<String, String> param = new HashMap<>();
        param.put("batchNo", batchNo);

        showLoading();
        // On success the loading state is dismissed and the parsed bean goes to showOrderInfo; on
        // failure the error text is shown as a toast and the rows stay empty.
        new HttpRequest.RequestBuilder<ItemOrderDetailInfoBean>()
                .url(ApiUrls.getRepayPlanInfoUrl)
                .tag("302")
                .params(param)
                .callback(new HttpRequest.ResponseCallback<ItemOrderDetailInfoBean>() {
                    @Override
                    public void onSuccess(Object tag, ItemOrderDetailInfoBean response) {
                        dismissLoading();
                        showOrderInfo(response);
                    }

                    @Override
                    public void onFailure(Object tag, String error) {
                        dismissLoading();
                        showToast(error);
                    }

                    @Override
                    public Type getType() {
                        return new TypeToken<ItemOrderDetailInfoBean>() {
                        }.getType();
                    }
                }).build().execute();

    }

    private void terminatePlan() {
        String batchNo = mBundle.getString("batchNo", "");
        // batchNo is put into the URL through the format string, and an empty parameter map is
        // sent.
        String url = String.format(ApiUrls.stopPlanUrlFormat, batchNo);
        showLoading();
        HashMap<String, String> param = new HashMap<>();
        new HttpRequest.RequestBuilder<String>()
                .url(url)
                .tag("303")
                .params(param)
                .callback(new HttpRequest.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(Object tag, String response) {
                        dismissLoading();
                        Intent intent = new Intent();
                        // The caller gets RESULT_OK with an empty intent; the reply body itself is
                        // not used.
                        setResult(Activity.RESULT_OK, intent);

                        finish();
                    }

                    @Override
                    public void onFailure(Object tag, String error) {
                        dismissLoading();
                        showToast(error);
                    }

                    @Override
                    public Type getType() {
                        return new TypeToken<String>() {
                        }.getType();
                    }
                }).build().execute();
    }

    /**
     * Fills each row from the response's data object. The order number comes from the batchNo
     * extra, not from the response. Amounts pass through AmountUtils.format and get the yuan
     * suffix, and the rate gets a percent sign.
     */
    private void showOrderInfo(ItemOrderDetailInfoBean body) {
        String batchNo = mBundle.getString("batchNo", "");

        sTvOrderno.b(batchNo);
        sTvId.b(String.valueOf(body.getData().getMerchant_no()));

        // Only the first character of the name is kept visible, as maskName describes.
        String name = maskName(body.getData().getUser_name());
        sTvName.b(name);
        sTvTaskamount.b(AmountUtils.format(body.getData().getRepay_amount()) + "元");
        sTvCashDeposit.b(AmountUtils.format(body.getData().getEnsure_amount()) + "元");
        sTvPoundage.b(AmountUtils.format(body.getData().getRepay_fee()) + "元");
        sTvCashDepositpercent.b(body.getData().getEnsure_amount_rate() + "%");


        // This is the status from the response, not the status extra used for the buttons. Codes
        // "0" to "7" each map to a fixed label; any other value or null leaves the row blank.
        String status = body.getData().getStatus();
        String statusStr = "";
        if (TextUtils.equals(status, "0")) {
            statusStr = "初始化";
        } else if (TextUtils.equals(status, "1")) {
            statusStr = "未执行";
        } else if (TextUtils.equals(status, "2")) {
            statusStr = "还款中";
        } else if (TextUtils.equals(status, "3")) {
            statusStr = "还款成功";
        } else if (TextUtils.equals(status, "4")) {
            statusStr = "还款失败";
        } else if (TextUtils.equals(status, "5")) {
            statusStr = "挂起";
        } else if (TextUtils.equals(status, "6")) {
            statusStr = "终止";
        } else if (TextUtils.equals(status, "7")) {
            statusStr = "已逾期";
        }
        sTvOrderstatus.b(statusStr);

        // Joins the two times into a single "begin 至 end" range string.
        String time = String.format("%s 至 %s", body.getData().getRepay_begin_time(), body.getData().getRepay_end_time());
        sTvRepaymentTime.b(time);
        sTvRepaymentask.b(body.getData().getRemark());
        sTvCreateTime.b(body.getData().getCreate_time());
    }

    /**
     * Keeps the first character and replaces each later character with '*'.
     * "ABC" becomes "A**". A null or empty name is returned unchanged.
     */
    @Nullable
    private String maskName(String name) {
        if (!TextUtils.isEmpty(name)) {
            char[] nameChar = name.toCharArray();
            for (int i = 0; i < nameChar.length; i++) {
                if (i == 0) continue;
                else {
                    nameChar[i] = '*';
                }
            }
            name = new String(nameChar);
        }
        return name;
    }

    @Override
    public void initListener() {
        // Opens RepaymentRecordAct with only the batchNo.
        sTvDetailedinfo.a(new SuperTextView.k() {
            @Override
            public void a(SuperTextView superTextView) {
                String batchNo = mBundle.getString("batchNo", "");

                Bundle bundle = new Bundle();
                bundle.putString("batchNo", batchNo);

                goActivity(RepaymentRecordAct.class, bundle);
            }
        });
    }

    @OnClick({R.id.btn_stop, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                // Here the button text decides what happens. The repay literal set for status "7"
                // opens WebViewActivity on whiteCardUrl with the title hidden; any other text just
                // finishes.
                if (!btnSure.getText().toString().trim().equals("还款")) {
                    finish();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShowTitle", false);
                    bundle.putString("url", whiteCardUrl);
                    // Passing -1 as the request code means no result is expected back from the web
                    // page.
                    ActivityLauncher.launch(mContext, WebViewActivity.class, bundle, -1);
                }
                break;
            case R.id.btn_stop:
                // The stop button carries the confirm text only in the status "7" case, where it
                // closes the screen; with any other text it opens the terminate dialog.
                if (btnStop.getText().toString().trim().equals(getString(R.string.confirm))) {
                    finish();
                } else {
                    showTerminateDialog();
                }
                break;
            default:
                break;
        }
    }

    //终止计划弹框
    private void showTerminateDialog() {
        String title = getString(R.string.dialog_title);
        String content = "请问您确定要终止计划吗？计划终止后保证金会根据\n实际还款划款执行情况退回到您的余额，服务费将不予退回。";
        // Repay type "3" gets a shorter message without the deposit-refund note.
        if (TextUtils.equals("3", repayType)) {
            content = "是否确定终止计划，终止后计划将不在继续执行";
        }

        // The first call builds the dialog and shows it at once, so on that call the isShowing
        // check below is already true and nothing more happens. Later calls reuse the same dialog.
        if (dialog == null) {
            dialog = new CustomDialog(mContext);
            dialog.setTitleText(title).setMessageGravity(Gravity.LEFT);
            dialog.setMessageText(content);
            dialog.setNegativeButton(getString(R.string.dialog_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            }).setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminatePlan();
                }
            }).show();
        }
        // Keeps a second tap from showing the dialog again while it is already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The request is cancelled before super.onDestroy, so its callback cannot call finish or
        // setResult on a destroyed screen.
        HttpUtil.cancelTag("303");
        super.onDestroy();
    }
}
