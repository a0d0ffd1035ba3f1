/*
 * Lists the merchant's fee rates. initData creates the adapter, attaches it to the list view and
 * starts loadFeeQuota right away. That request posts the stored merchant number with the common
 * request headers; on a "200" status it replaces the adapter's items with the returned data. Every
 * outcome dismisses the progress dialog, and failures end in a toast. onDestroy passes cancelTag
 * the same URL that was given as the request's tag.
 */
package cn.albeza.superrepay.ui;

import android.widget.ListView;

import butterknife.BindView;

import cn.albeza.superrepay.adapter.FeeQuotaAdapter;
import cn.albeza.superrepay.bean.FeeQuotaBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.ui.BaseActivity;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class FeeQuotaAct extends BaseActivity {


    private FeeQuotaAdapter adapter;
    @BindView(R.id.lv_fee_quota)
    ListView lvFeeQuota;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fee_quota;
    }

    @Override
    public void initData() {

        // The adapter must be attached before loadFeeQuota runs, since the response handler writes
        // into it.
        adapter = new FeeQuotaAdapter(mContext);
        lvFeeQuota.setAdapter(adapter);
        loadFeeQuota();
    }

    @Override
    public void initListener() {

    }

    private void loadFeeQuota() {

        showProgressDialog();
        Map<String, String> params = ApiUrls.buildCommonHeaders(mContext);
        // Reads the merchant number from stored user info on every load, so the request uses
        // whatever user is currently saved.
        params.put("merchant_no_core", UserInfo.loadFromStorage().getMerchantNoCore());
        HttpUtil.post(ApiUrls.getMerchantRateUrl, params, new HttpUtil.ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception exception) {
                dismissProgressDialog();
                LogUtils.log("  onError : ");
                showToast(String.format(mContext.getResources().getString(R.string.network_error), "221"));
            }

            public void handleResponse(String response) {

                try {
                    dismissProgressDialog();

                    Gson gson = new Gson();
                    FeeQuotaBean feeQuotaBean = gson.fromJson(response, FeeQuotaBean.class);

                    // The constant is compared first, so a null status falls through to the
                    // message toast instead of throwing.
                    if ("200".equals(feeQuotaBean.getStatus())) {

                        adapter.replaceItems(feeQuotaBean.getData());
                    } else {
                        showToast(feeQuotaBean.getMsg());
                    }

                } catch (Exception e) {
                    // Covers malformed JSON and a null parsed bean. The dialog is dismissed again
                    // here and the user sees the data-exception message.
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast(String.format(mContext.getResources().getString(R.string.exception_getdata), "221"));
                }
            }
        }, ApiUrls.getMerchantRateUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpUtil.cancelTag(ApiUrls.getMerchantRateUrl);
    }
}
