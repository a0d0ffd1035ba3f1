/*
 * Second step of a full-repayment flow: it shows the chosen credit card, takes an amount capped at
 * the available credit, and previews the fee as the user types. initData reads the card, available
 * credit, fee rate and fixed fee from the inherited bundle and builds the card summary. The text
 * watcher added in initListener relies on those values, so initData has to have run first. Tapping
 * the preview button puts the summary, card number and entered amount into the bundle and opens
 * FullRepay3Act; the agreement link opens a web page instead.
 */
package cn.albeza.superrepay.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.BankUtils;
import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.net.UrlManager;
import com.ralmemex.android.util.AmountUtils;
import com.ralmemex.android.ui.BaseActivity;

import java.math.BigDecimal;

public class FullRepay2Act extends BaseActivity {

    @BindView(R.id.iv_bank_icon)
    ImageView ivBankIcon;
    @BindView(R.id.tv_bank_name)
    TextView tvBankName;
    @BindView(R.id.tv_bank_info)
    TextView tvBankInfo;
    @BindView(R.id.tv_line)
    TextView tvLine;
    @BindView(R.id.statement_date)
    TextView statementDate;
    @BindView(R.id.tv_statement_date)
    TextView tvStatementDate;
    @BindView(R.id.tv_line_2)
    TextView tvLine2;
    @BindView(R.id.repay_date)
    TextView repayDate;
    @BindView(R.id.tv_repay_date)
    TextView tvRepayDate;
    @BindView(R.id.rl_credit_card_bg)
    RelativeLayout rlCreditCardBg;
    @BindView(R.id.et_repay_amount)
    EditText etRepayAmount;
    @BindView(R.id.tv_bond_amount)
    TextView tvBondAmount;
    @BindView(R.id.cbox_reg)
    CheckBox cboxReg;
    @BindView(R.id.btn_preview_plan)
    Button btnPreviewPlan;

    /**
     * The card passed in by the previous screen. If the bundle has none it stays null and no card
     * details are shown.
     */
    private CreditCardInfo cardInfo;
    /**
     * Upper limit for the typed amount, also shown in the input hint.
     */
    private float availableCredit;
    /**
     * Rate and fixed part of the fee, used together with singleFee below; both default to 0 when
     * the bundle lacks them, which makes every fee 0.
     */
    private float feeRate;
    private float singleFee;
    /**
     * Bank, last four digits and formatted holder name, built once in initData and sent to the
     * next screen as repay_card_info.
     */
    private StringBuffer cardSummary;

    @Override
    public int getLayoutId() {
        return R.layout.activity_full_repay_2;
    }

    @Override
    public void initData() {
        // The card is read under the credit_card_info key, and everything in the block below
        // depends on it.
        cardInfo = bundle.getParcelable("credit_card_info");
        if (cardInfo != null) {
            rlCreditCardBg.setBackgroundResource(BankUtils.getCardBackground(cardInfo.getBank_code()));
            tvBankName.setText(cardInfo.getBank_name());
            ivBankIcon.setImageResource(BankUtils.getBankIcon(cardInfo.getBank_code()));
            StringBuffer cardBuffer = new StringBuffer("尾号");
            String accountNo = cardInfo.getAccount_no();
            // Keeps only the last four characters of the account number, so the number must be at
            // least four characters long.
            cardBuffer.append(accountNo.substring(accountNo.length() - 4));
            cardBuffer.append(" | ");
            cardBuffer.append(BankUtils.formatAccountName(cardInfo.getAccount_name()));
            tvBankInfo.setText(cardBuffer);

            String statementDate = cardInfo.getStatement_date();
            String repayDate = cardInfo.getRepayment_date();
            // Both dates are shown as a day of the month, wrapped in the same prefix and suffix.
            tvStatementDate.setText("每月" + statementDate + "号");
            tvRepayDate.setText("每月" + repayDate + "号");

            /*还款卡摘要*/
            cardSummary = new StringBuffer(BankUtils.formatBankName(cardInfo.getBank_name()));
            cardSummary.append(" | ");
            cardSummary.append("尾号");
            cardSummary.append(cardInfo.getAccount_no().substring(cardInfo.getAccount_no().length() - 4));
            cardSummary.append(" ");
            cardSummary.append(BankUtils.formatAccountName(cardInfo.getAccount_name()));
        }

        // The credit arrives as a string and goes through formatAmount before parsing, so
        // formatAmount's output has to be a plain number that Float.parseFloat accepts.
        availableCredit = Float.parseFloat(AmountUtils.formatAmount(bundle.getString("fullRepayAvailableCredit")));
        feeRate = bundle.getFloat("fullRepayFeeRate", 0.0F);
        singleFee = bundle.getFloat("fullRepaySingleFee", 0.0F);

        // The hint shows the same cap that the watcher enforces.
        etRepayAmount.setHint("最高可使用" + AmountUtils.formatFloatAmount(availableCredit));
    }

    @Override
    public void initListener() {

        // Recomputes the cap check and the fee on every edit of the amount.
        etRepayAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty amount (or a lone decimal point) only changes the button background; the
                // button stays clickable, so onViewClicked checks the amount again.
                if (TextUtils.isEmpty(etRepayAmount.getText().toString().trim().replace(".", ""))) {
                    btnPreviewPlan.setBackgroundResource(R.drawable.mian_btn_disable_bg_shape);
                } else {
                    btnPreviewPlan.setBackgroundResource(R.drawable.mian_btn_bg_select);
                    // Over the limit, the text is replaced by the limit. setText runs this watcher
                    // again with the capped value, which passes this check and fills in the fee,
                    // and then this call goes on to compute the same fee. For example, with 5000
                    // available, an entry of 6000 shows the toast, leaves 5000 in the box and
                    // displays the fee for 5000.
                    if (Float.parseFloat(etRepayAmount.getText().toString().trim()) > availableCredit) {
                        showToast("当前用户可用额度为" + AmountUtils.formatFloatAmount(availableCredit));
                        etRepayAmount.setText(AmountUtils.formatFloatAmount(availableCredit));
                    }

                    float repayAmount = Float.parseFloat(etRepayAmount.getText().toString().trim());
                    // Fee is amount × rate plus the fixed fee. For example, 1000 at rate 0.0075
                    // with a fee of 1 gives 8.5. Worked in decimals, so 1002 gives 8.515 (8.52),
                    // as the server charges it.
                    BigDecimal fee = new BigDecimal(String.valueOf(repayAmount)).multiply(new BigDecimal(String.valueOf(feeRate))).add(new BigDecimal(String.valueOf(singleFee)));
                    String feeStr = fee.toPlainString();
                    // toPlainString hands formatFee the number without exponent notation.
                    tvBondAmount.setText(AmountUtils.formatFee(feeStr));
                }
            }
        });
    }

    @OnClick({R.id.txt_reg_xieyi, R.id.btn_preview_plan})
    public void onViewClicked(View view) {
        // Both ids arrive through the bindings; any other view falls through and nothing happens.
        switch (view.getId()) {
            case R.id.txt_reg_xieyi:
                // Replaces the shared bundle, so from here on it holds only the keys put into it
                // in this method, not those the screen was opened with.
                bundle = new Bundle();
                bundle.putString("url", UrlManager.getInstance().convertUrl(ApiUrls.beeAgreementUrl));
                bundle.putString("title", "借款服务协议");
                goActivity(WebViewActivity.class, bundle);
                break;
            case R.id.btn_preview_plan:
                // Same emptiness test as the watcher; a lone decimal point counts as empty.
                if (TextUtils.isEmpty(etRepayAmount.getText().toString().trim().replace(".", ""))) {
                    showToast(getString(R.string.input_repay_amount));
                    return;
                }
                // The next screen reads card_no and repay_amount back from these keys.
                bundle.putString("repay_card_info", cardSummary.toString());
                bundle.putString("card_no", cardInfo.getCard_no());
                bundle.putString("repay_amount", etRepayAmount.getText().toString().trim());
                goActivity(FullRepay3Act.class, bundle);
                break;
        }
    }
}
