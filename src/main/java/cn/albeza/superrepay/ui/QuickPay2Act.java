/*
 * Second step of a quick collection: the amount from the previous screen becomes a gather code and
 * fee, the user picks a merchant credit card, requests an SMS code, then confirms. initData fires
 * the card list and gather code requests side by side. tv_get_code calls preFastPay, which needs a
 * selected card and stores the returned orderNo; btn_confirm_pay calls valFastPay only once
 * orderNo and a code are present. gatherCode and orderNo are the state shared between these calls,
 * and every request carries merchantNo from merchantParams.
 */
package cn.albeza.superrepay.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.adapter.SettlementCardAdapter;
import cn.albeza.superrepay.bean.CommonBean;
import cn.albeza.superrepay.bean.CreditCardBean;
import cn.albeza.superrepay.bean.QuickPay2Bean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 快捷收款 第二步：选择付款信用卡，短信验证后提交.
 * <p>
 * getGatherCode 以金额生成收款信息(收款码和手续费)，preFastPay 以所选卡发送短信验证码，
 * valFastPay 以验证码完成收款，结果显示 QuickPay2Bean 的 resMsg.
 */
public class QuickPay2Act extends BaseActivity {

    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_fee)
    TextView tvFee;
    @BindView(R.id.lv_card)
    ListView lvCard;
    @BindView(R.id.et_sms_code)
    EditText etSmsCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.btn_confirm_pay)
    Button btnConfirmPay;
    @BindView(R.id.tv_result)
    TextView tvResult;

    /**
     * Holds the card list and the selected position; -1 means no card is chosen, which tv_get_code
     * checks before sending.
     */
    private SettlementCardAdapter cardAdapter;
    /**
     * Locks tv_get_code for 60 seconds after a code request; it is cancelled early by
     * resetGetCode, a successful payment or onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * The amount string as passed in the bundle; it is shown in tvAmount and sent unchanged to
     * getGatherCodeUrl.
     */
    private String amount;
    /**
     * Stays empty until loadGatherCode succeeds; preFastPay and valFastPay send whatever it holds
     * at the time.
     */
    private String gatherCode = "";
    // Set by preFastPay; valFastPay needs it, so an empty value means no code was sent yet.
    private String orderNo = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_quick_pay_2;
    }

    @Override
    public void initView() {
        titleBar.setTiteTextView(getString(R.string.shop_quick_pay));
        amount = mBundle.getString("amount");
        tvAmount.setText(String.format(getString(R.string.quick_pay_amount), amount));
        cardAdapter = new SettlementCardAdapter(mContext);
        lvCard.setAdapter(cardAdapter);

        // Ticks once per second over 60000 ms; each tick shows the whole seconds left by integer
        // division, so 58700 ms reads as 58.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(String.format(getString(R.string.reg_getmsgcode_again), millisUntilFinished / 1000 + ""));
            }

            // When the time runs out the link gets its normal text back and can be tapped again.
            public void onFinish() {
                tvGetCode.setText(getString(R.string.reg_getmsgcode));
                tvGetCode.setEnabled(true);
            }
        };
    }

    @Override
    public void initData() {
        // Both requests start at once and do not wait for each other; only the gather code request
        // shows a progress dialog.
        loadCards();
        loadGatherCode();
    }

    @Override
    public void initListener() {
        lvCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Another card needs a new SMS code.
                if (position != cardAdapter.getSelectedPosition()) {
                    orderNo = "";
                }
                // Tapping the same row again keeps orderNo, so the code already sent stays usable.
                cardAdapter.setSelectedPosition(position);
                cardAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick({R.id.tv_get_code, R.id.btn_confirm_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:
                if (cardAdapter.getSelectedPosition() == -1) {
                    showToast(getString(R.string.choose_pay_card));
                    return;
                }
                // The link is locked and the timer started before the request goes out; a failed
                // request undoes both through resetGetCode.
                tvGetCode.setEnabled(false);
                countDownTimer.start();
                preFastPay();
                break;
            case R.id.btn_confirm_pay:
                // orderNo is checked first, so without a sent code the user is told to get one
                // even if a code is typed.
                if (TextUtils.isEmpty(orderNo)) {
                    showToast(getString(R.string.get_sms_code_first));
                } else if (TextUtils.isEmpty(etSmsCode.getText().toString().trim())) {
                    showToast(getString(R.string.reg_input_msgcode_hint));
                } else {
                    valFastPay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each request builds its parameters from the common headers plus the stored core merchant
     * number.
     */
    private Map<String, String> merchantParams() {
        Map<String, String> params = ApiUrls.buildCommonHeaders(mContext);
        params.put("merchantNo", UserInfo.loadFromStorage().getMerchantNoCore());
        return params;
    }

    /**
     * 获取商户的信用卡
     */
    private void loadCards() {
        HttpUtil.post(ApiUrls.getMerCreditCardUrl, merchantParams(), new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    CreditCardBean bean = new Gson().fromJson((String) response, CreditCardBean.class);
                    // Status is compared as the string "200"; any other value shows the server
                    // message and leaves the list as it was.
                    if (!"200".equals(bean.getStatus())) {
                        showToast(bean.getMsg());
                    } else if (bean.getData() == null || bean.getData().isEmpty()) {
                        showToast(getString(R.string.credit_card_list_empty));
                    } else {
                        cardAdapter.replaceItems(bean.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.data_error));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
            }
        });
    }

    /**
     * 快捷支付信息获取：以金额生成收款码；被拒绝时回到金额输入
     */
    private void loadGatherCode() {
        showProgressDialog();
        Map<String, String> params = merchantParams();
        params.put("amount", amount);
        HttpUtil.post(ApiUrls.getGatherCodeUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                dismissProgressDialog();
                try {
                    CommonBean bean = new Gson().fromJson((String) response, CommonBean.class);
                    // Without a gather code the payment cannot go on, so a refused amount closes
                    // this screen.
                    if (!"200".equals(bean.getStatus())) {
                        showToast(bean.getMsg());
                        finish();
                    } else {
                        // The reply is parsed a second time as raw JSON to read data. getString
                        // throws if gatherCode is missing, and the catch then shows data_error;
                        // optString leaves the fee as an empty string instead.
                        JSONObject data = new JSONObject((String) response).getJSONObject("data");
                        gatherCode = data.getString("gatherCode");
                        tvFee.setText(String.format(getString(R.string.quick_pay_fee), data.optString("fee")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.data_error));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }
        });
    }

    /**
     * 快捷支付确认：以所选卡发送短信验证码
     */
    private void preFastPay() {
        Map<String, String> params = merchantParams();
        params.put("gatherCode", gatherCode);
        // Only reached from tv_get_code after the -1 check, so a card is selected.
        params.put("cardNo", cardAdapter.getItem(cardAdapter.getSelectedPosition()).getCard_no());
        HttpUtil.post(ApiUrls.preFastPayUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    CommonBean bean = new Gson().fromJson((String) response, CommonBean.class);
                    // The server message is shown on success and failure alike.
                    showToast(bean.getMsg());
                    if (!"200".equals(bean.getStatus())) {
                        resetGetCode();
                    } else {
                        // Setting orderNo is what opens btn_confirm_pay's path to valFastPay.
                        orderNo = new JSONObject((String) response).getJSONObject("data").getString("orderNo");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetGetCode();
                    showToast(getString(R.string.data_error));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                resetGetCode();
                showToast(getString(R.string.network_err));
            }
        });
    }

    /**
     * Undoes the lock from the tv_get_code click so a new code can be requested at once.
     */
    private void resetGetCode() {
        countDownTimer.cancel();
        tvGetCode.setText(getString(R.string.reg_getmsgcode));
        tvGetCode.setEnabled(true);
    }

    /**
     * 快捷支付提交：显示通道返回的结果
     */
    private void valFastPay() {
        showProgressDialog();
        // Disabled for the request; only a refusal, an unreadable reply or a network error enable
        // it again.
        btnConfirmPay.setEnabled(false);
        Map<String, String> params = merchantParams();
        params.put("gatherCode", gatherCode);
        params.put("orderNo", orderNo);
        params.put("smsCode", etSmsCode.getText().toString().trim());
        HttpUtil.post(ApiUrls.valFastPayUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                dismissProgressDialog();
                try {
                    QuickPay2Bean bean = new Gson().fromJson((String) response, QuickPay2Bean.class);
                    // The channel's resMsg is preferred; if data is absent or resMsg is empty, the
                    // outer msg is shown instead.
                    String resMsg = bean.getData() != null ? bean.getData().getResMsg() : null;
                    tvResult.setText(TextUtils.isEmpty(resMsg) ? bean.getMsg() : resMsg);
                    // A paid collection is done; after a refusal the user may correct the code.
                    if ("200".equals(bean.getStatus())) {
                        // Both controls stay locked from here: the confirm button from the disable
                        // before the request, and tv_get_code here even if its timer had already
                        // finished.
                        countDownTimer.cancel();
                        tvGetCode.setEnabled(false);
                    } else {
                        btnConfirmPay.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    btnConfirmPay.setEnabled(true);
                    showToast(getString(R.string.data_error));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                btnConfirmPay.setEnabled(true);
                showToast(getString(R.string.network_err));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before initView created the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Cancels requests under each of the four endpoint URLs this screen posts to.
        HttpUtil.cancelTag(ApiUrls.getMerCreditCardUrl);
        HttpUtil.cancelTag(ApiUrls.getGatherCodeUrl);
        HttpUtil.cancelTag(ApiUrls.preFastPayUrl);
        HttpUtil.cancelTag(ApiUrls.valFastPayUrl);
    }
}
