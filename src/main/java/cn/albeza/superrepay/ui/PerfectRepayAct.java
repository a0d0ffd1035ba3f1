/*
 * Shows the user's saved credit cards in a list and lets them delete a card or open an installment
 * repayment plan for one. Each time the screen starts, loadCardInfo posts the merchant number. On
 * a status of "200" it hands the credit card list to showCardList, which toggles the empty-state
 * header and replaces the adapter's items. The adapter reports row actions back through
 * CardActionListener: delete asks for confirmation, posts the card to the delete endpoint and
 * reloads on success, while the amortize action fetches amount ranges and opens PerfectRepay2Act.
 * The footer button opens ActivateAct to bind another card.
 */
package cn.albeza.superrepay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.albeza.superrepay.adapter.CreditCardAdapter;
import cn.albeza.superrepay.bean.CardInfoBean;
import cn.albeza.superrepay.bean.CommonBean;
import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.bean.FullRepayPublicDataBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.dialog.CustomDialog;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

/**
 * 完美还功能
 */

public class PerfectRepayAct extends BaseActivity implements CreditCardAdapter.CardActionListener {

    @BindView(R.id.lv_credit_card)
    ListView lvCreditCard;

    private CreditCardAdapter adapter;
    /**
     * Last list received from the server. onAmortizeRepay indexes it directly, so it is null until
     * the first successful load.
     */
    private List<CreditCardInfo> creditCardList;
    LinearLayout headerView;
    private ImageView noCardImage;
    private TextView noCardText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_perfect_repay;
    }

    @Override
    public void initView() {
        // The no-card header is added once and stays in the list. showCardList only hides or shows
        // its image and text, so with an empty list the hint sits above the add-card footer.
        headerView = (LinearLayout) View.inflate(mContext, R.layout.layout_no_card, null);
        lvCreditCard.addHeaderView(headerView);
        noCardImage = headerView.findViewById(R.id.iv_no_card);
        noCardText = headerView.findViewById(R.id.tv_no_card);
        adapter = new CreditCardAdapter(mContext);
        lvCreditCard.setAdapter(adapter);
        Button button = (Button) View.inflate(mContext, R.layout.btn_add_card, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A fresh Bundle replaces mBundle on each click, so keys from an earlier launch
                // are not carried over. ActivateAct receives the add-card title and "text" =
                // "perfect".
                mBundle = new Bundle();
                mBundle.putString("title", getString(R.string.add_creditcard));
                mBundle.putString("text", "perfect");
                goActivity(ActivateAct.class, mBundle);
            }
        });
        lvCreditCard.addFooterView(button);
    }

    @Override
    public void initListener() {
        // Mode and listener are set on the adapter built in initView, so this relies on initView
        // having run first. Row actions then arrive at onDeleteCard, onFullRepay and
        // onAmortizeRepay.
        adapter.setMode("perfect");
        adapter.setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart rather than once at creation refreshes the list whenever the user
        // comes back, e.g. after binding a card in ActivateAct.
        loadCardInfo();
    }


    /**
     * A null list leaves both the header state and the adapter untouched. An empty list shows the
     * no-card image and text and clears the rows, and any non-empty list hides them.
     */
    public void showCardList(List<CreditCardInfo> creditCardList) {
        if (creditCardList != null) {
            if (creditCardList.size() > 0) {
                noCardImage.setVisibility(View.GONE);
                noCardText.setVisibility(View.GONE);
            } else {
                noCardImage.setVisibility(View.VISIBLE);
                noCardText.setVisibility(View.VISIBLE);
            }
            adapter.replaceItems(creditCardList);
        }
    }

    /**
     * 查询用户的信用卡和借记卡列表
     */
    private void loadCardInfo() {
        // The progress dialog is dismissed in both callbacks: before parsing on a response, and on
        // a network error.
        showProgressDialog();
        String url = ApiUrls.verifyRegisterUrl;
        Map<String, String> ralmemex = ApiUrls.buildCommonHeaders(mContext);
        ralmemex.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        HttpUtil.post(ApiUrls.queryMyCardByAppUrl, ralmemex, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response)
            {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.log("getCardInfo  onError : ");
                showToast(String.format(mContext.getResources().getString(R.string.network_error), ApiUrls.debitCardAddId));
            }

            public void handleResponse(String response)
            {
                LogUtils.log("response  : " + response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    CardInfoBean cardInfoBean = gson.fromJson(response, CardInfoBean.class);
                    // Status is compared as a string, so only exactly "200" counts as success. Any
                    // other status shows the server's msg, and a parse failure or null data falls
                    // to the catch below.
                    if ("200".equals(cardInfoBean.getStatus())) {
                        creditCardList = cardInfoBean.getData().getCreditCardList();
                        cardInfoBean.getData().getCreditCardList().size();
                        cardInfoBean.getData().getDebitCardList().size();
                        showCardList(creditCardList);
                    } else {
                        showToast(cardInfoBean.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(mContext.getResources().getString(R.string.exception_getdata), ApiUrls.debitCardAddId));
                }
            }
        }, url);
    }

    /**
     * 删除信用卡信息
     */
    private void deleteCreditCard(CreditCardInfo card) {
        Map<String, String> ralmemex = ApiUrls.buildCommonHeaders(mContext);
        ralmemex.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        // Sends the merchant number plus the card's card_no, its business code under id_card_no,
        // and its account_no to delCardUrl.
        ralmemex.put("card_no", card.getCard_no());
        ralmemex.put("id_card_no", card.getBusiness_code());
        ralmemex.put("account_no", card.getAccount_no());
        HttpUtil.post(ApiUrls.delCardUrl, ralmemex, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.log("update_credit_card  onError : ");
                showToast(String.format(mContext.getResources().getString(R.string.network_error), ApiUrls.previewPlanId));
            }

            public void handleResponse(String response) {
                LogUtils.logWithTag("updateCreditCard response : ", response);
                Gson gson = new Gson();
                try {
                    CommonBean deleteBean = gson.fromJson(response, CommonBean.class);
                    dismissProgressDialog();
                    showToast(deleteBean.getMsg());
                    // The server's msg is shown whether or not the delete succeeded. Only status
                    // "200" triggers loadCardInfo, which reopens the progress dialog and refreshes
                    // the list.
                    if ("200".equals(deleteBean.getStatus())) {
                        loadCardInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast(String.format(mContext.getResources().getString(R.string.exception_getdata), ApiUrls.delCardId));
                }
            }
        });
    }

    /**
     * 查询还款计划的金额范围
     */
    private void queryRepayPlan(final CreditCardInfo cardInfo)
    {
        // Asks loadPublicDataUrl, with repayType "3" and the card's account number, for the
        // allowed plan and repay amount ranges before opening the plan screen.
        showProgressDialog();
        String url = ApiUrls.loadPublicDataUrl;
        Map<String, String> ralmemex = ApiUrls.buildCommonHeaders(mContext);
        ralmemex.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        ralmemex.put("accountNo", cardInfo.getAccount_no());
        ralmemex.put("repayType", "3");
        HttpUtil.post(ApiUrls.loadPublicDataUrl, ralmemex, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response)
            {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.log("  onError : ");
                showToast(String.format(getString(R.string.network_error), "227"));
            }

            public void handleResponse(String response)
            {
                LogUtils.log("response  : " + response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    FullRepayPublicDataBean dataBean = gson.fromJson(response, FullRepayPublicDataBean.class);
                    if ("200".equals(dataBean.getStatus())) {
                        Bundle bundle = new Bundle();

                        // A zero upper bound for either range is treated as unusable data: an
                        // error toast is shown and the plan screen is not opened. For example,
                        // planAmountEnd 0 with repayAmountEnd 5000 still stops here.
                        if (0 == dataBean.getData().getPlanAmountEnd() || 0 == dataBean.getData().getRepayAmountEnd()) {
                            // 后台返回的金额为0
                            showToast(String.format(getString(R.string.exception_getdata), "227"));
                        } else
                        {
                            bundle.putLong("planAmountBegin", dataBean.getData().getPlanAmountBegin());
                            bundle.putLong("planAmountEnd", dataBean.getData().getPlanAmountEnd());
                            bundle.putLong("repayAmountBegin", dataBean.getData().getRepayAmountBegin());
                            bundle.putLong("repayAmountEnd", dataBean.getData().getRepayAmountEnd());
                            // PerfectRepay2Act receives all four range bounds as longs, plus the
                            // card itself as a Parcelable under "credit_card_info".
                            bundle.putParcelable("credit_card_info", cardInfo);
                            goActivity(PerfectRepay2Act.class, bundle);

                        }
                    } else
                    {
                        showToast(dataBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata), "227"));
                }
            }
        }, url);
    }

    @Override
    public void onDeleteCard(int position)
    {
        // The card is looked up before the dialog opens, so confirming deletes the card that was
        // at this position when the row action fired.
        final CreditCardInfo cardInfo = adapter.getItems().get(position);

        // Only the positive button acts, by calling deleteCreditCard. The negative button's
        // handler is empty.
        new CustomDialog(mContext)
                .setTitleText("温馨提示")
                .setMessageText("删除后如果仍需给该卡还款需要再次绑定，请确认删除~")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCreditCard(cardInfo);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    @Override
    public void onFullRepay(int position) {
    }

    @Override
    public void onAmortizeRepay(int position) {
        // Looks the card up by the adapter position in creditCardList, the list last passed to
        // showCardList.
        queryRepayPlan(creditCardList.get(position));
    }
}
