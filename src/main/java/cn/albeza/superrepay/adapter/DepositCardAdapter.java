/*
 * Lists debit cards and lets the user make an unbound one the default by posting a bind request. A
 * tap on the set-default label stores the card in pendingCard and calls bindCard. bindCard shows a
 * progress dialog, builds requestParams and posts them. The callback dismisses the dialog and, on
 * status 200, markDefaultCard flips the hasAcc flags and replaces the item list. Delete taps go to
 * the DeleteListener with the row position.
 */
package cn.albeza.superrepay.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.albeza.superrepay.bean.CommonBean;
import cn.albeza.superrepay.bean.DepositCardInfo;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.BankUtils;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;
import com.ralmemex.android.dialog.DialogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.ui.BaseApplication;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DepositCardAdapter extends BaseListAdapter<DepositCardInfo> {
    private DeleteListener listener;

    /**
     * Created lazily by showProgress and set back to null on dismiss, so each request gets a fresh
     * dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled for each request and read again by the response callbacks for the url and tag.
     */
    private Map<String, String> requestParams;
    private boolean progressEnabled = true;
    /**
     * The card from the last set-default tap; the success branch marks this card as the default.
     */
    private DepositCardInfo pendingCard;

    public DepositCardAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_deposit_card;
    }

    @Override
    public void convert(ViewHolder holder, final DepositCardInfo item, final int position) {
        holder.setImageResource(R.id.iv_warn, BankUtils.getBankIcon(item.getBank_code()));
        holder.setText(R.id.tv_bank_name, item.getBank_name());
        StringBuffer sb = new StringBuffer("");
        // Masks the holder name to its first character plus one star per remaining character, so a
        // three-character name becomes its first character followed by **. The card number needs
        // at least four characters.
        sb.append("尾号").append(item.getAccount_no().substring(item.getAccount_no().length() - 4)).append(" | ").append(item.getAccount_name().substring(0, 1));
        for (int i = item.getAccount_name().length(); i > 1 ; i--) {
            sb.append("*");
        }
        holder.setText(R.id.tv_bank_info, sb.toString());
        TextView tvDeposit = holder.getView(R.id.tv_debit_card);
        TextView tvSet = holder.getView(R.id.tv_debit_card_flag);
        ImageView ivDelete = holder.getView(R.id.iv_delete_card);
        //0为未绑定 1为已绑定
        if ("1".equals(item.getHasAcc())) {
            tvDeposit.setVisibility(View.VISIBLE);
            tvSet.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
        } else {
            tvDeposit.setVisibility(View.GONE);
            tvSet.setVisibility(View.VISIBLE);
            tvSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pendingCard = item;
                    String cardNo = item.getCard_no();
                    bindCard(102, cardNo);
                }
            });
            ivDelete.setVisibility(View.VISIBLE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDeleteClick(position);
                    }
                }
            });
        }
    }

    //修改默认标记位
    private void markDefaultCard(DepositCardInfo selectedCard){
        // The item whose id equals the selected card's gets hasAcc "1" and every other item gets
        // "0", so after the refresh one card shows as the default.
        List<DepositCardInfo> allCardInfos = getItems();
        for (int i = 0; i < allCardInfos.size(); i++) {
            DepositCardInfo cardInfo = allCardInfos.get(i);
            if(selectedCard.getId() == cardInfo.getId()){
                cardInfo.setHasAcc("1");
            }else{
                cardInfo.setHasAcc("0");
            }
        }
        // The same card objects are handed to replaceItems in a new list, not in the list that
        // getItems returned.
        List<DepositCardInfo> allCardInfos_new = new ArrayList<>();
        allCardInfos_new.addAll(allCardInfos);
        replaceItems(allCardInfos_new);
    }

    //设置默认借记卡
    private void bindCard(int tag,String cardNo){
        showProgress("请稍候...");
        requestParams = ApiUrls.buildCommonHeaders(context);
        // Only tag 102 is handled; any other tag adds nothing to the request.
        switch (tag) {
            case 102:
                requestParams.put("tag", String.valueOf(102));
                requestParams.put("url", ApiUrls.bindAccCardUrl);
                requestParams.put("merNo", UserInfo.getInstance().getMerchantNo());
                requestParams.put("cardNo", cardNo);
                requestParams.put("c", "");
                break;
        }
        HttpUtil.post(requestParams.get("url"), requestParams, new HttpUtil.ResultCallback(){
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
            @Override
            public void onError(Request request, Exception e) {
                dismissProgress();
                LogUtils.debug("  onError : " );
                BaseApplication.showToast(String.format(context.getResources().getString(R.string.network_error), requestParams.get("tag")));
            }

            public void handleResponse(String response) {
                LogUtils.debug("response  : "+response);
                dismissProgress();
                try {
                    // The response is dispatched on the tag stored in requestParams. A missing or
                    // non-numeric tag throws and lands in the catch.
                    switch (Integer.valueOf(requestParams.get("tag"))) {
                        case 102:
                            CommonBean commonBean = new Gson().fromJson(response, CommonBean.class);
                            // Status 200 shows the server message and marks pendingCard as the
                            // default. 403 shows the message only. Any other status shows nothing.
                            if ("200".equals(commonBean.getStatus())) {
                                Toast.makeText(context, commonBean.getMsg(), Toast.LENGTH_LONG).show();
                                markDefaultCard(pendingCard);
                            } else if ("403".equals(commonBean.getStatus())) {
                                Toast.makeText(context, commonBean.getMsg(), Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Parse failures and unexpected response shapes end here and show
                    // exception_getdata with the tag.
                    e.printStackTrace();
                    BaseApplication.showToast(String.format(context.getResources().getString(R.string.exception_getdata), requestParams.get("tag")));
                }
            }
        }, requestParams.get("url"));
    }



    public interface DeleteListener {
        void onDeleteClick(int position);
    }

    /**
     * Returns null without showing anything when progressEnabled is false. Otherwise it reuses or
     * creates the dialog and updates its message.
     */
    public ProgressDialog showProgress(String msg) {
        if (progressEnabled) {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createProgressDialog(context, msg);
            }
            if (progressDialog != null) {
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
            return progressDialog;
        } else {
            return null;
        }
    }

    /**
     * Exceptions from dismiss are only logged, and the field is reset only when dismiss succeeds.
     */
    public void dismissProgress() {
        if (progressEnabled && progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

}
