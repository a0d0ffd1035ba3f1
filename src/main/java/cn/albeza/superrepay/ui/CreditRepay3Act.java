/*
 * Reads the plan's batch number, amount, type and card list from the bundle and lets the user pick
 * a different paying card through SettlementCardAct. It then posts one quick-pay request. Status
 * 200, and any status other than 205, ends the screen on the result page. Status 205 reveals the
 * validity-date and CVV2 rows and stays on the screen, so the next confirm sends them. A picker
 * result replaces selectedCardNo and hides those rows again.
 */
package cn.albeza.superrepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.bean.QuickPay1Bean;
import cn.albeza.superrepay.bean.QuickPay2Bean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.BankUtils;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Last step of a full or amortized repay: pays the plan's deposit and fee (ensure_and_fee) with a
 * credit card through quick pay and shows the result page (key 1 with the order, key 2 with the
 * failure message). The validity date and CVV2 rows show when the server asks for them.
 */
public class CreditRepay3Act extends BaseActivity {
    @BindView(R.id.titleBar)
    TitleBar titleBar;
    @BindView(R.id.s_tv_pay_amount)
    SuperTextView sTvPayAmount;
    @BindView(R.id.s_tv_choose_card)
    TextView sTvChooseCard;
    @BindView(R.id.s_tv_bank_card)
    SuperTextView sTvBankCard;
    @BindView(R.id.et_validity_date)
    EditText etValidityDate;
    @BindView(R.id.et_cvv2)
    EditText etCvv2;
    @BindView(R.id.btn_confirm_pay)
    Button btnConfirmPay;
    @BindView(R.id.layout_validity_date)
    LinearLayout layoutValidityDate;
    @BindView(R.id.layout_cvv2)
    LinearLayout layoutCvv2;

    /**
     * The plan's card list from the previous step. When it is null, picking a card only shows a
     * toast.
     */
    private List<CreditCardInfo> creditCards;
    private String repayType;
    private String batchNo;
    private String duplicateTimeStamp;
    private String ensureAndFee; // 保证金和手续费
    private String selectedCardNo; // 支付用的信用卡号

    @Override
    public int getLayoutId() {
        return R.layout.activity_credit_repay3;
    }

    @Override
    public void initData() {
        titleBar.setTiteTextView(getString(R.string.pay_ensure_and_fee));
        repayType = bundle.getString("repay_type");
        batchNo = bundle.getString("batch_no");
        duplicateTimeStamp = bundle.getString("duplicateTimeStamp_repay");
        ensureAndFee = bundle.getString("ensure_and_fee");
        // Starts as the card the plan was generated for, until the picker replaces it.
        selectedCardNo = bundle.getString("card_no");
        creditCards = bundle.getParcelableArrayList("credit_card_info");
        sTvPayAmount.a(getString(R.string.pay_amount_label)).c(ensureAndFee);
        sTvBankCard.c(bundle.getString("repay_card_info", ""));
        // The rows start hidden, so the first confirm sends no validity date and no CVV2.
        showCardSecrets(false);
    }

    @OnClick({R.id.s_tv_bank_card, R.id.btn_confirm_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.s_tv_bank_card:
                // Only null is checked here: an empty list still opens the picker.
                if (creditCards != null) {
                    Bundle pickBundle = new Bundle();
                    pickBundle.putString("intent_flag", "flag_pay");
                    pickBundle.putParcelableArrayList("merCardList", (ArrayList<? extends Parcelable>) creditCards);
                    // Request code 200 pairs with the check in onActivityResult.
                    goActivityForResult(SettlementCardAct.class, pickBundle, 200);
                } else {
                    showToast(getString(R.string.credit_card_list_empty));
                }
                break;
            case R.id.btn_confirm_pay:
                requestQuickPay();
                break;
        }
    }

    private void showCardSecrets(boolean show) {
        layoutValidityDate.setVisibility(show ? View.VISIBLE : View.GONE);
        layoutCvv2.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /*一键还款：支付保证金和手续费*/
    private void requestQuickPay() {
        Map<String, String> params = ApiUrls.buildCommonHeaders(context);
        // The validity-date row's visibility stands for whether the server asked for the card's
        // secrets. The CVV2 row is always shown and hidden together with it.
        if (layoutValidityDate.getVisibility() == View.VISIBLE) {
            String validityDate = etValidityDate.getText().toString().trim();
            String cvv2 = etCvv2.getText().toString().trim();
            // Exactly four digits are required: "1228" passes, while "12/28" or "122" is refused.
            if (!validityDate.matches("\\d{4}")) {
                showToast(getString(R.string.input_validity_date));
                return;
            }
            // Exactly three digits are required, so a four-digit code is refused.
            if (!cvv2.matches("\\d{3}")) {
                showToast(getString(R.string.input_cvv2));
                return;
            }
            params.put("validity_date", validityDate);
            params.put("cvv2", cvv2);
        }
        // The spinner appears only after the local checks pass, so rejected input leaves no
        // spinner on screen.
        showLoading();
        params.put("repayType", repayType);
        params.put("from", "app");
        params.put("batchNo", batchNo);
        params.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        params.put("cardNo", selectedCardNo);
        // The amount is sent as the ensure_and_fee string received from the previous step, without
        // reformatting.
        params.put("transAmount", ensureAndFee);
        params.put("duplicateTimeStamp_repay", duplicateTimeStamp);
        HttpUtil.post(ApiUrls.quickPayUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                String result = (String) response;
                LogUtils.debug("response  : " + result);
                dismissLoading();
                try {
                    Gson gson = new Gson();
                    QuickPay1Bean payBean = gson.fromJson(result, QuickPay1Bean.class);
                    if ("200".equals(payBean.getStatus())) {
                        Bundle resultBundle = new Bundle();
                        resultBundle.putInt("tixian_repay_key", 1);
                        resultBundle.putString("order_no", payBean.getData().getResOrderNo());
                        goActivity(TiXianSuccessAct.class, resultBundle);
                        finish();
                    } else if ("205".equals(payBean.getStatus())) {
                        // The card has to be verified with its validity date and CVV2 first.
                        showCardSecrets(true);
                        showToast(payBean.getMsg());
                    } else {
                        // The same body is parsed again as QuickPay2Bean. Its top-level msg is
                        // preferred, and the data's resMsg is used only when msg is empty.
                        QuickPay2Bean failBean = gson.fromJson(result, QuickPay2Bean.class);
                        String msg = failBean.getMsg();
                        if (TextUtils.isEmpty(msg) && failBean.getData() != null) {
                            msg = failBean.getData().getResMsg();
                        }
                        Bundle resultBundle = new Bundle();
                        resultBundle.putInt("tixian_repay_key", 2);
                        resultBundle.putString("fail_msg", msg);
                        goActivity(TiXianSuccessAct.class, resultBundle);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a parse failure the screen stays open with the spinner already
                    // dismissed, so the user can confirm again.
                    showToast(String.format(getString(R.string.exception_getdata), "107"));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissLoading();
                LogUtils.debug("  onError : ");
                // A network failure also keeps this screen open with nothing changed, so confirm
                // can be retried.
                showToast(String.format(getString(R.string.network_error), "107"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 202 of the picker (request 200) carries a chosen card.
        if (requestCode != 200 || resultCode != 202 || data == null) {
            return;
        }
        // The extras must carry merCardBean. Only the paying card and its summary change; the
        // amount and batch number stay the same.
        CreditCardInfo card = data.getExtras().getParcelable("merCardBean");
        String accountNo = card.getAccount_no();
        selectedCardNo = card.getCard_no();
        sTvBankCard.c(getString(R.string.repay_card_summary, BankUtils.formatBankName(card.getBank_name()),
                accountNo.substring(accountNo.length() - 4), BankUtils.formatAccountName(card.getAccount_name())));
        // Another card may need its own validity date and CVV2: the server asks again.
        showCardSecrets(false);
    }
}
