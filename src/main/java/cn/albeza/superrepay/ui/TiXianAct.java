/*
 * Runs the withdrawal screen. It shows the available and frozen balances passed in by the caller,
 * then refreshes them and loads the cash fee from the server with tag 105. It checks the typed
 * amount before any withdrawal starts. A tap starts a chain of requests through sendRequest, and
 * each response handler picks the next tag: 101 checks for a settlement account, 104 checks the
 * card list, 103 withdraws, and 102 binds a card picked in SettlementCardAct and then withdraws.
 * The shared params field holds the tag of the request in flight, which is why each next request
 * is sent only from the previous response handler. Withdrawal results go to TiXianSuccessAct as
 * key 3 or 4.
 */
package cn.albeza.superrepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.bean.AccInfoBean;
import cn.albeza.superrepay.bean.CommonBean;
import cn.albeza.superrepay.bean.MerCardListBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.crypto.SignUtil;
import com.ralmemex.android.dialog.TipDialog;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.util.AmountUtils;
import com.ralmemex.android.util.InputUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

public class TiXianAct extends BaseActivity {


    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.tv_tixian_balance)
    TextView tvTixianBalance;
    @BindView(R.id.tv_tixian_frozen)
    TextView tvTixianFrozen;
    @BindView(R.id.btn_tixian)
    Button btnTixian;
    @BindView(R.id.et_tixian_amount)
    EditText etTixianAmount;
    @BindView(R.id.tv_hint_2)
    TextView tvHint2;

    /**
     * Withdrawal amount in the formatted form written by checkAmount when an input passes. Request
     * 103 sends and signs it. It stays empty until some check passes.
     */
    private String amount = "";
    /**
     * Card number of the settlement card picked in SettlementCardAct; only the bind request 102
     * sends it.
     */
    private String cardNo = "";
    /**
     * Balance as text. It starts from the launching intent and is replaced by the 105 response.
     * checkAmount parses it as a double for the upper limit.
     */
    private String avaliBalance = "0.00";
    private String frozenAmount = "0.00";
    /**
     * Map of the request sent most recently. The callbacks read its tag back at response time, so
     * each sendRequest call overwrites what they will see.
     */
    private Map<String, String> params;
    /**
     * Holds the launch extras at first, and is later reused for the bundles passed to
     * TiXianSuccessAct and SettlementCardAct.
     */
    private Bundle bundle;
    /**
     * Stays 0 until the 105 response arrives, so before then any positive amount up to the balance
     * passes the fee check.
     */
    private double cashFee = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tixian;
    }

    @Override
    public void initData() {
        titleBar.setTiteTextView("提现");
        // Only the background shows the disabled state. The button still takes clicks, and
        // onViewClicked then lets checkAmount show why the amount is refused.
        btnTixian.setBackgroundResource(R.drawable.mian_btn_disable_bg_shape);
        bundle = getIntent().getExtras();
        // The intent extras give an immediate display; request 105 below refreshes both values and
        // loads the cash fee.
        avaliBalance = bundle.getString("strAvaliBalance");
        frozenAmount = bundle.getString("strFreezeAmount");
        tvTixianBalance.setText(avaliBalance);
        tvTixianFrozen.setText(frozenAmount);

        sendRequest(105);
    }

    @Override
    public void initListener() {
        InputUtil.initEditText(etTixianAmount);

        etTixianAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Silent check with iToast 1, so typing never raises toasts; it only switches the
                // button background.
                if(checkAmount(1)){
                    btnTixian.setBackgroundResource(R.drawable.mian_btn_bg_select);
                }else{//禁用状态
                    btnTixian.setBackgroundResource(R.drawable.mian_btn_disable_bg_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp=s.toString();
                int posDot=temp.indexOf(".");
                // No dot (-1) or a leading dot (0) leaves the text unchanged.
                if(posDot<=0) return ;
                // Example: in "12.345" the dot is at 2 and the length is 6, so there are 3
                // decimals; delete(5, 6) drops the '5', giving "12.34". The edit runs this watcher
                // again, so a longer pasted fraction shrinks one digit per pass.
                if(temp.length()-posDot-1>2){//小数点后两位
                    s.delete(posDot+3,posDot+4);
                }
            }

        });
    }


    @OnClick(R.id.btn_tixian)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_tixian:
                // A valid amount starts the chain with 101. By this point checkAmount has already
                // stored the formatted amount.
                if(checkAmount(2)){
                    sendRequest(101);
                }
                break;
        }
    }

    /**
     * 判断输入的金额是否合理
     * @param iToast 为1时不弹Toast，其他值时弹出提示
     * @return 金额是否有效
     */
    private boolean checkAmount(int iToast) {
        boolean valid = false;
        String input_amount = etTixianAmount.getText().toString().trim();
        // Dots are stripped before the empty test, so input made only of dots, such as ".", asks
        // for an amount instead of reaching the number parsing.
        if (InputUtil.isNotEmpty(input_amount.replace(".", ""))) {
            if (Float.valueOf(input_amount) <= 0) {
                // With iToast 1, each failing branch returns false at once. With any other value
                // it shows its toast and falls through to return false.
                if (1 == iToast) return valid;
                Toast.makeText(mContext, "请输入正确提现金额", Toast.LENGTH_LONG).show();
            }else if (Double.valueOf(input_amount) <= cashFee) {
                if (1 == iToast) return valid;
                Toast.makeText(mContext,
                        String.format("提现金额需大于%.2f元提现手续费", cashFee),
                        Toast.LENGTH_LONG).show();
            } else if (Double.valueOf(input_amount) > Double.valueOf(avaliBalance)) {
                if (1 == iToast) return valid;
                Toast.makeText(mContext, "提现金额不能超出账户余额", Toast.LENGTH_LONG).show();
            } else {
                valid = true;
                // Only a passing check writes amount, whether silent or not, so amount holds the
                // last input that passed.
                amount = AmountUtils.format(input_amount);
            }
        } else {
            if(1 == iToast) return valid;
            Toast.makeText(mContext, "请输入提现金额", Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    private void sendRequest(int tag) {
        // Loading is dismissed only on paths that end the chain; each chained request calls this
        // method again.
        showLoading();

        // Each call starts a fresh map of common headers and adds the tag and target url to it.
        params = ApiUrls.buildCommonHeaders(mContext);
        switch (tag) {
            case 101:
                params.put("tag", String.valueOf(101));
                params.put("url", ApiUrls.hasAccUrl);
                params.put("merNo", UserInfo.getInstance().getMerchantNo());
                params.put("c", "");
                break;
            case 102:
                params.put("tag", String.valueOf(102));
                params.put("url", ApiUrls.bindAccCardUrl);
                params.put("merNo", UserInfo.getInstance().getMerchantNo());
                params.put("cardNo", cardNo);
                params.put("c", "");
                break;
            case 103:
                params.put("tag", String.valueOf(103));
                params.put("url", ApiUrls.clientCashUrl);
                params.put("merNo", UserInfo.getInstance().getMerchantNo());
                // The amount comes from the last passing checkAmount call, in its formatted form.
                params.put("amount", amount);

                // 签名：商户号与金额拼接密钥后计算
                String sign = SignUtil.sign("merNo=" + UserInfo.getInstance().getMerchantNo() + "&amount=" + amount + "YOUR_SIGN_KEY");
                params.put("sign", sign);
                params.put("c", "");
                break;
            case 104:
                params.put("tag", String.valueOf(104));
                params.put("url", ApiUrls.merCardListUrl);
                params.put("merNo", UserInfo.getInstance().getMerchantNo());
                params.put("c", "");
                break;
            case 105:
                params.put("tag", String.valueOf(105));
                params.put("url", ApiUrls.accInfoUrl);
                params.put("merNo", UserInfo.getInstance().getMerchantNo());
                params.put("c", "");
                break;
        }
        // The callbacks read the params field when the response arrives rather than capturing this
        // call's map.
        HttpUtil.post(params.get("url"), params
                , new HttpUtil.ResultCallback() {

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // An error ends the chain: loading is dismissed and the message names the
                        // tag that failed.
                        dismissLoading();
                        LogUtils.log("  onError : ");
                        showMessage(String.format(mContext.getResources().getString(R.string.network_error), params.get("tag")));
                    }

                    public void handleResponse(String response) {
                        LogUtils.log("response  : " + response);
                        try {
                            // The tag decides how the body is parsed. A parsed body lands in the
                            // status branches, while any parse or cast failure falls to the catch
                            // below.
                            int iTag = Integer.valueOf(params.get("tag"));
                            switch (iTag) {
                                case 101://默认结算账户
                                    CommonBean hasAccBean = new Gson().fromJson(response, CommonBean.class);
                                    String status = hasAccBean.getStatus();
                                    // Status 200 means an account exists, so the chain moves on to
                                    // the card list. Status 403 means none exists, so the user is
                                    // offered a card binding.
                                    if ("200".equals(status)) {
                                        sendRequest(104);
                                    }else if("403".equals(status)) {
                                        dismissLoading();
                                        // Binding through this dialog does not resume the
                                        // withdrawal; the user has to tap the button again.
                                        showBindCardDialog();
                                    } else {
                                        dismissLoading();
                                        showMessage(hasAccBean.getMsg());
                                    }
                                    break;
                                case 102://绑定结算卡
                                    CommonBean commonBean_bind = new Gson().fromJson(response, CommonBean.class);
                                    String status_bind = commonBean_bind.getStatus();
                                    if ("200".equals(status_bind)) {
                                        // A successful bind goes straight to the withdrawal, using
                                        // the amount checked earlier.
                                        sendRequest(103);
                                    } else {
                                        String bindFailText = commonBean_bind.getMsg().toString();
                                        showMessage(bindFailText);
                                        dismissLoading();
                                    }
                                    break;
                                case 103://提现
                                    CommonBean commonBean = new Gson().fromJson(response, CommonBean.class);
                                    String status_tixian = commonBean.getStatus();
                                    // Status 200 or 403 hands over to TiXianSuccessAct with key 3
                                    // or 4 and closes this screen. Status 404 closes after a
                                    // message. Any other status keeps the screen open with loading
                                    // dismissed.
                                    if ("200".equals(status_tixian)) {//提现成功
                                        bundle = new Bundle();
                                        bundle.putInt("tixian_repay_key", 3);
                                        goActivity(TiXianSuccessAct.class, bundle);
                                        finish();
                                    } else if ("403".equals(status_tixian)) {
                                        showMessage(commonBean.getMsg());
                                        //提现失败
                                        bundle = new Bundle();
                                        bundle.putInt("tixian_repay_key", 4);
                                        goActivity(TiXianSuccessAct.class, bundle);
                                        finish();
                                    }else if ("404".equals(status_tixian)) {
                                        showMessage(commonBean.getMsg().toString());
                                        finish();
                                    }
                                    dismissLoading();
                                    break;
                                case 104://获得结算账户
                                    MerCardListBean mercardlistbean = new Gson().fromJson(response, MerCardListBean.class);
                                    String status_mer = mercardlistbean.getStatus();
                                    if ("200".equals(status_mer)) {//默认结算卡存在，则进行提现请求，否则，设置默认结算卡
                                        sendRequest(103);
                                    }else if ("403".equals(status_mer)) {
                                        bundle = new Bundle();
                                        bundle.putSerializable("merCardList", mercardlistbean);
                                        goActivityForResult(SettlementCardAct.class, bundle, 200);
                                    } else {
                                        dismissLoading();
                                        showMessage(mercardlistbean.getMsg());
                                    }
                                    break;
                                case 105://获得本帐户,账户余额，冻结金额
                                    // Request 105 runs alone at start-up, so loading is dismissed
                                    // before parsing. A non-200 status leaves the intent values on
                                    // screen.
                                    dismissLoading();
                                    AccInfoBean accInfoBean = new Gson().fromJson(response, AccInfoBean.class);
                                    String status_accInfo = accInfoBean.getStatus();
                                    if ("200".equals(status_accInfo)) {
                                        List<AccInfoBean.DataBean> data = accInfoBean.getData();
                                        // Only the first data entry is used.
                                        AccInfoBean.DataBean dataBean = data.get(0);
                                        // The new avaliBalance becomes the upper limit in
                                        // checkAmount, and cashFee below becomes the lower limit.
                                        avaliBalance = String.valueOf(dataBean.getAvaliBalance());
                                        double freezeAmount = dataBean.getFreezeAmount();
                                        cashFee = dataBean.getCashFee();
                                        tvHint2.setText(String.format("提现需加收%.2f元提现手续费，提现金额需大于手续费", cashFee));
                                        tvTixianBalance.setText(AmountUtils.format(avaliBalance));
                                        tvTixianFrozen.setText(AmountUtils.format(String.valueOf(freezeAmount)));
                                        LogUtils.log("preFreezeAmount:" + freezeAmount + "  avaliBalance:" + avaliBalance);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The message names the tag whose response could not be handled, and
                            // the chain ends here.
                            showMessage(String.format(mContext.getResources().getString(R.string.exception_getdata), params.get("tag")));
                            dismissLoading();
                        }

                    }
                }, params.get("url"));
    }


    /**
     * 设置默认结算账户
     */
    private void showBindCardDialog() {
        // A cancelable dialog. The bind button opens AddDepositCardAct without dismissing the
        // dialog, while the cancel button only dismisses it.
        final TipDialog bindCardDialog = new TipDialog(mContext);
        bindCardDialog.setTitleText("温馨提示");
        bindCardDialog.setMessageText("请先绑定结算卡,绑定后不能修改");
        bindCardDialog.setCancelable(true);
        bindCardDialog.setPositiveButton("绑定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goActivity(AddDepositCardAct.class);
                    }
                });

        bindCardDialog.setNegativeButton("取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindCardDialog.dismiss();
                    }
                });
        bindCardDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only responses to the card picker request (200) that carry data are handled. Result code
        // 202 carries the chosen card under "merCardBean", and other codes are ignored.
        if(requestCode==200&&null!=data){
            switch (resultCode) {
                case 202:
                    MerCardListBean.DataBean merCardBean = (MerCardListBean.DataBean) data.getExtras().get("merCardBean");
                    cardNo = merCardBean.getCardNo();
                    // Binds the chosen card; the bind success handler then sends the withdrawal.
                    sendRequest(102);
                    break;
            }
        }
    }
}
