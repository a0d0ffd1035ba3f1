/*
 * Collects a savings card's account number and reserved mobile number, then hands the request to
 * ActivateAct.submitCard together with the debit-card-add URL and id. The layout and title come
 * through the base activity's getLayoutId and initView hooks.
 */
package cn.albeza.superrepay.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;

import java.util.Map;

/**
 * 添加储蓄卡（结算卡）：卡号、预留手机号，提交成功后关闭
 */
public class AddDepositCardAct extends BaseActivity {
    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.et_account_no)
    EditText etAccountNo;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_deposit_card;
    }

    @Override
    public void initView() {
        titleBar.setTiteTextView(getString(R.string.add_depositcard));
    }

    /**
     * Only the account number is checked for emptiness. The mobile number is sent as typed, so it
     * may be empty.
     */
    @OnClick(R.id.btn_submit)
    public void onViewClicked(View view) {
        String accountNo = etAccountNo.getText().toString().trim();
        if (TextUtils.isEmpty(accountNo)) {
            showToast(getString(R.string.card_account_no_hint));
            return;
        }
        showLoading();
        UserInfo userInfo = UserInfo.loadFromStorage();
        // The common header map is the base, and the card fields go into that same map, so any key
        // it already holds with the same name is overwritten.
        Map<String, String> params = ApiUrls.buildCommonHeaders(mContext);
        params.put("merchantNo", userInfo.getMerchantNo());
        params.put("account_no", accountNo);
        // The account name comes from the stored user rather than from an input field, so the card
        // is registered under the logged-in user's name.
        params.put("account_name", userInfo.getUserName());
        params.put("mobile_no", etMobile.getText().toString().trim());
        ActivateAct.submitCard(this, ApiUrls.debitCardAddUrl, ApiUrls.debitCardAddId, params);
    }
}
