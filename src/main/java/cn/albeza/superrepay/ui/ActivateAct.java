/*
 * Collects a credit card's number, statement day, repayment day and reserved mobile, and checks
 * that the first three are present. It posts them, together with the stored merchant number and
 * user name, through submitCard. submitCard is static and package-visible so it can serve any
 * BaseActivity with its own url and error tag, and it closes that activity on a 200 reply. The
 * supported-bank link fetches the bank list and opens SupporCardAct with it.
 */
package cn.albeza.superrepay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.bean.CommonBean;
import cn.albeza.superrepay.bean.SupportBankBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Map;

/**
 * 添加信用卡：卡号、账单日、还款日、预留手机号，提交成功后关闭，卡列表重新加载
 */
public class ActivateAct extends BaseActivity {
    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.et_account_no)
    EditText etAccountNo;
    @BindView(R.id.et_statement_date)
    EditText etStatementDate;
    @BindView(R.id.et_repayment_date)
    EditText etRepaymentDate;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.tv_support_bank)
    TextView tvSupportBank;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_activate;
    }

    @Override
    public void initView() {
        // The title comes from the "title" entry of bundle when present, and falls back to
        // add_creditcard.
        titleBar.setTiteTextView(bundle.getString("title", getString(R.string.add_creditcard)));
    }

    @OnClick({R.id.tv_support_bank, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_support_bank:
                loadSupportBanks();
                break;
            case R.id.btn_submit:
                addCreditCard();
                break;
        }
    }

    private void addCreditCard() {
        // Values are trimmed, so a field holding only spaces counts as empty in the checks below.
        String accountNo = etAccountNo.getText().toString().trim();
        String statementDate = etStatementDate.getText().toString().trim();
        String repaymentDate = etRepaymentDate.getText().toString().trim();
        if (TextUtils.isEmpty(accountNo)) {
            showToast(getString(R.string.card_account_no_hint));
            return;
        }
        // Only presence is checked; the days go to the server as typed, and the mobile number is
        // not required.
        if (TextUtils.isEmpty(statementDate) || TextUtils.isEmpty(repaymentDate)) {
            showToast(getString(R.string.card_day_empty));
            return;
        }
        // Loading is shown here and dismissed inside submitCard's callbacks, so every path out of
        // submitCard has to dismiss it.
        showLoading();
        UserInfo userInfo = UserInfo.loadFromStorage();
        Map<String, String> params = ApiUrls.buildCommonHeaders(mContext);
        params.put("merchantNo", userInfo.getMerchantNo());
        params.put("account_no", accountNo);
        // The account name is the stored user's name, not a field on this form.
        params.put("account_name", userInfo.getUserName());
        params.put("statement_date", statementDate);
        params.put("repayment_date", repaymentDate);
        params.put("mobile_no", etMobile.getText().toString().trim());
        submitCard(this, ApiUrls.creditCardAddUrl, ApiUrls.creditCardAddId, params);
    }

    /**
     * 支持的银行：列表以Serializable的List放在"text"中交给SupporCardAct
     */
    private void loadSupportBanks() {
        showLoading();
        Map<String, String> params = ApiUrls.buildCommonHeaders(mContext);
        params.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        HttpUtil.post(ApiUrls.getBankAndCnapUrl, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                dismissLoading();
                try {
                    SupportBankBean bean = new Gson().fromJson((String) response, SupportBankBean.class);
                    if ("200".equals(bean.getStatus())) {
                        Bundle extras = new Bundle();
                        // Copied into an ArrayList because putSerializable needs a Serializable,
                        // and ArrayList is one whatever List type getData returns.
                        extras.putSerializable("text", new ArrayList<>(bean.getData()));
                        goActivity(SupporCardAct.class, extras);
                    } else {
                        showToast(bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata), ApiUrls.getBankAndCnapId));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissLoading();
                showToast(String.format(getString(R.string.network_error), ApiUrls.getBankAndCnapId));
            }
        });
    }

    /**
     * 提交银行卡表单（添加信用卡、储蓄卡，修改账单日）：成功时关闭页面，返回列表刷新
     */
    static void submitCard(final BaseActivity act, final String url, final String id, Map<String, String> params) {
        HttpUtil.post(url, params, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                // Dismissed before parsing, so loading also closes when the reply cannot be read.
                act.dismissLoading();
                LogUtils.log(url + " response : " + response);
                try {
                    CommonBean bean = new Gson().fromJson((String) response, CommonBean.class);
                    // The server message is shown for every parsed reply, success or not; only
                    // status 200 also finishes act.
                    act.showToast(bean.getMsg());
                    if ("200".equals(bean.getStatus())) {
                        act.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // id is the tag formatted into both error messages, so failures from different
                    // callers can be told apart.
                    act.showToast(String.format(act.getString(R.string.exception_getdata), id));
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                act.dismissLoading();
                act.showToast(String.format(act.getString(R.string.network_error), id));
            }
        });
    }
}
