/*
 * Confirms and pays the guarantee-and-fee amount for a plan batch created on the previous screen.
 * initData takes the batch number, amount, duplicate timestamp, card numbers and the credit card
 * list from the extras. Tapping the bank card row opens SettlementCardAct to pick another card,
 * and its result in onActivityResult changes selectedCardNo and the row text. The confirm button
 * posts a quick-pay request with tag 107, and the callback picks its parser by the tag stored in
 * the shared requestParams map. Either outcome opens TiXianSuccessAct with the same extras plus a
 * result key and finishes this screen.
 */
package cn.albeza.superrepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.bean.CommonBean;
import cn.albeza.superrepay.bean.CreditCardBean;
import cn.albeza.superrepay.bean.CreditCardInfo;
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

public class PerfectRepay4Act extends BaseActivity {
    /*
         * 信用卡集合
         */
    private List<CreditCardInfo> creditCards = null;
    /**
     * Shared between sendRequest and its callback. The callback reads tag from it when the
     * response arrives, so it reflects the most recent sendRequest call.
     */
    private Map<String, String> requestParams;
    @BindView(R.id.titleBar)
    TitleBar titleBar;
    @BindView(R.id.s_tv_pay_amount)
    SuperTextView sTvPayAmount;
    @BindView(R.id.s_tv_choose_card)
    TextView sTvChooseCard;
    @BindView(R.id.s_tv_bank_card)
    SuperTextView sTvBankCard;
    @BindView(R.id.btn_confirm_pay)
    Button btnConfirmPay;
    private boolean pending = false;
    private String batchNo;
    private String duplicateTimeStamp;
    private String ensureAndFee; // 保证金和手续费
    private String cardNo;
    private String selectedCardNo; // 选择后的信用卡号

    @Override
    public int getLayoutId() {
        return R.layout.activity_perfect_repay_4;
    }

    @Override
    public void initData() {
        // Without extras, every field stays null, the card row keeps its layout text and the card
        // list stays null.
        if (extras != null) {
            batchNo = extras.getString("batch_no");
            duplicateTimeStamp = extras.getString("duplicateTimeStamp_repay");
            ensureAndFee = extras.getString("ensure_and_fee");
            cardNo = extras.getString("card_no");
            // Starts as the card from the previous screen. Quick pay sends this value, so it
            // differs from cardNo only after the user picks another card.
            selectedCardNo = cardNo;
            String repayCardInfo = extras.getString("repay_card_info", "");
            sTvBankCard.c(repayCardInfo);
            creditCards = extras.getParcelableArrayList("credit_card_info");
        }
        // An empty or missing amount leaves the row's layout text in place.
        if (!TextUtils.isEmpty(ensureAndFee))
            sTvPayAmount.c(ensureAndFee);
    }

    @Override
    public void initListener() {

    }

    @OnClick({R.id.s_tv_bank_card, R.id.btn_confirm_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.s_tv_bank_card:
                // The list comes from credit_card_info or from a 108 response; null means there is
                // nothing to choose from.
                if (creditCards != null) {
                    // The picker gets its own bundle, so the screen's extras (repay_type, the
                    // success-page bundle) are kept.
                    Bundle extras = new Bundle();
                    extras.putString("intent_flag", "flag_pay");

                    extras.putParcelableArrayList("merCardList", (ArrayList<? extends Parcelable>) creditCards);
                    // Request code 200 is the one onActivityResult handles; the picker answers
                    // with result code 202.
                    goActivityForResult(SettlementCardAct.class, extras, 200);
                } else {
                    Toast.makeText(context, "信用卡列表为空！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_confirm_pay:
                sendRequest(107);
                break;
        }
    }

    /**
     * 请求后台接口
     *
     * @param urlTag
     */
    private void sendRequest(int urlTag) {
        // Every tag except 209 starts from a fresh common map. 209 falls to the default branch and
        // reposts the previous map with its tag and url unchanged.
        if (209 != urlTag) {
            requestParams = ApiUrls.buildCommonHeaders(context);
        }
        switch (urlTag) {

            // QUICKPAY：一键还款
            case 107:
                showLoading();
                // repay_type is sent only when the caller put it; otherwise the key is left out.
                if (extras != null && extras.containsKey("repay_type"))
                    requestParams.put("repayType", extras.getString("repay_type"));
                // 组织参数
                requestParams.put("from", "app");
                // The tag travels as a string in the map so the callback can switch on it after
                // the response, e.g. "107" parses back to 107.
                requestParams.put("tag", String.valueOf(urlTag));
                requestParams.put("url", ApiUrls.quickPayUrl);
                requestParams.put("batchNo", batchNo);
                requestParams.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
                requestParams.put("cardNo", selectedCardNo);
                // The amount charged is the same ensure_and_fee string shown in the pay amount
                // row.
                requestParams.put("transAmount", ensureAndFee);
                requestParams.put("duplicateTimeStamp_repay", duplicateTimeStamp);
                break;


            // CREDITCARDLIST:信用卡
            case 108:
                requestParams.put("tag", String.valueOf(urlTag));
                requestParams.put("url", ApiUrls.creditCardListUrl);
                requestParams.put("cardNo", cardNo);
                requestParams.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
                requestParams.put("c", "");
                break;


            default:
                break;
        }
        // The url read from the map is both the endpoint and, as the last argument, the request's
        // tag.
        HttpUtil.post(requestParams.get("url"), requestParams, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissLoading();
                LogUtils.log("  onError : ");
                // The toast names the failing request by its tag, such as 107.
                showToast(String.format(getString(R.string.network_error), requestParams.get("tag")));
            }

            public void handleResponse(String response) {
                LogUtils.log("response  : " + response);
                dismissLoading();
                try {
                    Gson gson = new Gson();
                    // A missing or non-numeric tag throws NumberFormatException, which the catch
                    // turns into the data-error toast.
                    switch (Integer.valueOf(requestParams.get("tag"))) {

                        // QUICKPAY:一键还款
                        case 107:
                            CommonBean commonBean = gson.fromJson(response, CommonBean.class);
                            // Status is read through the small CommonBean first; a failure is then
                            // parsed again into QuickPay2Bean for its message.
                            if ("200".equals(commonBean.getStatus())) {
                                openSuccessPage();
                            } else {
                                QuickPay2Bean quickPay2Bean = gson.fromJson(response, QuickPay2Bean.class);
                                String msg = quickPay2Bean.getMsg();
                                // An empty top-level msg falls back to data.resMsg. If data is
                                // null, the call throws and the user sees the data-error toast
                                // instead of the fail page.
                                if (TextUtils.isEmpty(msg)) {
                                    msg = quickPay2Bean.getData().getResMsg();
                                }
                                openFailPage(msg);
                            }
                            break;

                        // CREDITCARDLIST:信用卡集合请求
                        case 108:
                            CreditCardBean creditCardBean = gson.fromJson(response, CreditCardBean.class);
                            // Status 200 replaces the list, and 403 clears it so the card row
                            // shows the empty-list toast. Any other status keeps the current list.
                            if ("200".equals(creditCardBean.getStatus())) {
                                creditCards = creditCardBean.getData();
                            } else if ("403".equals(creditCardBean.getStatus())) {
                                creditCards = null;
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata), requestParams.get("tag")));
                }
            }
        }, requestParams.get("url"));
    }

    /**
     * 跳转到交易成功Activity
     */
    private void openSuccessPage() {
        // Key 5 marks success and openFailPage uses 2. Calling finish removes this screen, so Back
        // from the result page skips it.
        extras.putInt("tixian_repay_key", 5);
        goActivity(TiXianSuccessAct.class, extras);
        finish();
    }

    /**
     * 跳转到交易失败页面
     */
    private void openFailPage(String msg) {
        extras.putInt("tixian_repay_key", 2);
        extras.putString("fail_msg", msg);
        goActivity(TiXianSuccessAct.class, extras);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = null;
        switch (requestCode) {
            case 200:
                // A picker closed without a result Intent is ignored here.
                if (data == null) {
                    break;
                }
                switch (resultCode) {
                    case 202:
                        bundle = data.getExtras();
                        // The picked card must have an account number of at least four characters.
                        // The row shows the bank name, "尾号" with the last four characters and the
                        // account name, e.g. an account ending 5678 shows "… | 尾号5678 …".
                        CreditCardInfo card = bundle.getParcelable("merCardBean");
                        StringBuffer content = new StringBuffer();
                        content.append(BankUtils.formatBankName(card.getBank_name()));
                        content.append(" | ")
                                .append("尾号")
                                .append(card.getAccount_no().substring(card.getAccount_no().length() - 4))
                                .append(" ").append(BankUtils.formatAccountName(card.getAccount_name()));
                        // The next confirm pays with this card instead of card_no.
                        selectedCardNo = card.getCard_no();
                        sTvBankCard.c(content);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }
}
