/*
 * Edits the statement day and the repayment day of one credit card. The card comes in through the
 * start bundle and its current values fill the form. On submit the two days are checked for
 * emptiness, packed with the merchant number and card number, and passed to
 * ActivateAct.submitCard.
 */
package cn.albeza.superrepay.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;

import java.util.Map;

/**
 * 修改信用卡的账单日和还款日，成功后关闭，卡列表重新加载
 */
public class UpdateBankcardAct extends BaseActivity {
    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.tv_bank_info)
    TextView tvBankInfo;
    @BindView(R.id.et_statement_date)
    EditText etStatementDate;
    @BindView(R.id.et_repayment_date)
    EditText etRepaymentDate;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Read once in initView and reused on submit for the card number.
     */
    private CreditCardInfo cardInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_bankcard;
    }

    @Override
    public void initView() {
        titleBar.setTiteTextView(getString(R.string.update_creditcard));
        // The start bundle must carry a "credit_card_info" parcel; every later line uses it
        // without checking.
        cardInfo = bundle.getParcelable("credit_card_info");
        String accountNo = cardInfo.getAccount_no();
        // Shows the last four characters, so the account number needs at least four of them. For
        // example, "6222000011112222" is shown as "尾号2222".
        tvBankInfo.setText(cardInfo.getBank_name() + " 尾号" + accountNo.substring(accountNo.length() - 4));
        etStatementDate.setText(cardInfo.getStatement_date());
        etRepaymentDate.setText(cardInfo.getRepayment_date());
    }

    @OnClick(R.id.btn_submit)
    public void onViewClicked(View view) {
        String statementDate = etStatementDate.getText().toString().trim();
        String repaymentDate = etRepaymentDate.getText().toString().trim();
        // Only emptiness is checked; any other text, such as "35", is sent unchanged.
        if (TextUtils.isEmpty(statementDate) || TextUtils.isEmpty(repaymentDate)) {
            showToast(getString(R.string.card_day_empty));
            return;
        }
        // Sending the request and handling the reply are left to ActivateAct.submitCard, which
        // receives this activity, the update URL, its id and the params.
        showLoading();
        Map<String, String> params = ApiUrls.buildCommonHeaders(mContext);
        params.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        params.put("card_no", cardInfo.getCard_no());
        params.put("statement_date", statementDate);
        params.put("repayment_date", repaymentDate);
        ActivateAct.submitCard(this, ApiUrls.updateCardUrl, ApiUrls.updateCardId, params);
    }
}
