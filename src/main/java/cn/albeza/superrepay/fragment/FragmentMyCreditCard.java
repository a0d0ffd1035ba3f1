/*
 * Shows the user's credit cards in a list and handles the three per-card actions that the adapter
 * reports: delete, full repayment and instalment repayment. The list's header holds an empty-state
 * placeholder and its footer an add-card button, and showCards fills the adapter and toggles the
 * placeholder. Full repayment chains two requests: fetchWhiteCardInfo must return "200" before
 * queryRepayInfo runs with type "2", and that second step reads the inherited extras bundle built
 * in the first, so the order matters. Each repayment flow shows a loading indicator, and every
 * callback path dismisses it.
 */
package cn.albeza.superrepay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.albeza.superrepay.adapter.CreditCardAdapter;
import cn.albeza.superrepay.bean.CommonBean;
import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.bean.FullRepayPublicDataBean;
import cn.albeza.superrepay.bean.WhiteCardInfoBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserApi;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.ui.ActivateAct;
import cn.albeza.superrepay.ui.CreditRepay1Act;
import cn.albeza.superrepay.ui.FullRepay2Act;
import cn.albeza.superrepay.ui.WebViewActivity;

import com.ralmemex.android.dialog.CustomDialog;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.ui.BaseFragment;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

/**
 * 我的信用卡
 * 
 */
public class FragmentMyCreditCard extends BaseFragment implements CreditCardAdapter.CardActionListener {
	/**
	 * Filled by the matching view binding; it is null before binding and again after unbind.
	 */
	@BindView(R.id.lv_credit_card)
	ListView lvCreditCard;

	private CreditCardAdapter adapter;
	private TextView noCardText;
	private ImageView noCardImage;
	LinearLayout noCardView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_my_credit_card;
	}

	@Override
	public void initView() {
		// The placeholder is inflated without a parent and added as a list header, so it sits
		// above the cards and scrolls with them.
		noCardView = (LinearLayout) View.inflate(context, R.layout.layout_no_card, null);
		lvCreditCard.addHeaderView(noCardView);
		noCardImage = noCardView.findViewById(R.id.iv_no_card);
		noCardText = noCardView.findViewById(R.id.tv_no_card);

		// Created here and only given its listener in initListener, so initView must run before
		// initListener.
		adapter = new CreditCardAdapter(context);
		lvCreditCard.setAdapter(adapter);

		// Added as a footer so the add-card button always follows the last card.
		Button button = (Button) View.inflate(context, R.layout.btn_add_card, null);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Replaces the shared extras bundle; ActivateAct gets the add-card title and an
				// empty text.
				extras = new Bundle();
				extras.putString("title", getString(R.string.add_creditcard));
				extras.putString("text", "");
				goActivityWithExtras(ActivateAct.class, extras);
			}
		});
		lvCreditCard.addFooterView(button);
	}

	@Override
	public void initListener() {

		adapter.setListener(this);

	}

	@Override
	public void onDataChanged(int size) {
	}

	/**
	 * A null list leaves the placeholder and the adapter untouched. An empty list shows the
	 * placeholder and replaces the adapter's items with nothing, so going from 3 cards to [] hides
	 * all the card rows and shows the image and text. A non-empty list hides the placeholder.
	 */
	public void showCards(List<CreditCardInfo> data) {
		if (data != null) {
			if (data.size() > 0) {
				noCardImage.setVisibility(View.GONE);
				noCardText.setVisibility(View.GONE);
			} else {
				noCardImage.setVisibility(View.VISIBLE);
				noCardText.setVisibility(View.VISIBLE);
			}
			adapter.replaceItems(data);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Posts the common headers plus the merchant number and the card's number, business code (sent
	 * as id_card_no) and account number.
	 */
	private void deleteCard(final CreditCardInfo cardInfo) {
		Map<String, String> params = ApiUrls.buildCommonHeaders(context);
		params.put("merchantNo",
				UserInfo.loadFromStorage().getMerchantNo());

		params.put("card_no", cardInfo.getCard_no());
		params.put("id_card_no", cardInfo.getBusiness_code());
		params.put("account_no", cardInfo.getAccount_no());

		HttpUtil
				.post(ApiUrls.delCardUrl,
						params,
						new HttpUtil.ResultCallback() {
							@Override
                            public void onResponse(Object response) {
                                handleResponse((String) response);
							}

                            @Override
                            public void onError(Request request, Exception e) {
                                dismissLoading();
                                LogUtils.debug("update_credit_card  onError : ");
                                // The network_error format string is filled with an id, which
                                // shows in the toast as an error code.
                                showToast(String.format(
                                        context.getResources().getString(R.string.network_error),
                                        ApiUrls.previewPlanId));
                            }

							public void handleResponse(String response) {
								LogUtils.debugWithTag("updateCreditCard response : ", response);
								try {
									// If the body is malformed, Gson throws; if it is empty, the
									// bean is null and getMsg throws. Both cases land in the catch
									// below, which shows the exception_getdata toast.
									CommonBean bean = new Gson().fromJson(response,
											CommonBean.class);
									dismissLoading();
									showToast(bean.getMsg());
									// The server's message is toasted for every parsed reply, but
									// only status "200" goes on to set the parent fragment's
									// visible hint to true.
									if ("200".equals(bean.getStatus())) {
										getParentFragment()
												.setUserVisibleHint(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
									dismissLoading();
									showToast(String.format(context.getResources().getString(R.string.exception_getdata), ApiUrls.delCardId));
								}
							}

						});
		
	}
	
	@Override
	public void onDeleteCard( int position) {
		// The position indexes the adapter's items directly. The card is captured before the
		// dialog opens, so confirming deletes the card that was tapped.
		final CreditCardInfo cardInfo = adapter.getItems().get(position);
		// Nothing is sent until the positive button is pressed; the negative button's listener
		// does nothing itself.
		new CustomDialog(context)
		.setTitleText("温馨提示")
		.setMessageText("删除后如果仍需给该卡还款需要再次绑定，请确认删除~")
		.setPositiveButton("确定",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteCard(cardInfo);
				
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
	public void onFullRepay( int position) {
	      CreditCardInfo cardInfo = adapter.getItems().get(position);
	      checkFullRepay(cardInfo);
	}
	
	
	
	/**
	 * The result depends on the status. "200" stores the available credit line and goes on to
	 * queryRepayInfo with type "2", leaving loading shown. "205" opens the returned URL in the web
	 * view. Any other status toasts the server's message.
	 */
	private void checkFullRepay(final CreditCardInfo cardInfo) {
		showLoading();
		UserApi.getInstance().fetchWhiteCardInfo(context,new UserApi.ResultCallback<WhiteCardInfoBean>() {

			@Override
			public void onFailure(WhiteCardInfoBean response,Exception exception) {
				dismissLoading();
				LogUtils.debug("  onError : ");
			}

			@Override
			public void onSuccess(WhiteCardInfoBean bean) {
				if("200".equals(bean.getStatus())){
				    extras = new Bundle();
                    // This bundle has to last until queryRepayInfo's response, which adds the fee
                    // data to it and passes it to FullRepay2Act.
                    extras.putString("fullRepayAvailableCredit", bean.getData().getLineAmount());
                    queryRepayInfo(cardInfo, "2");
                }else if("205".equals(bean.getStatus())){
                    extras = new Bundle();
                    extras.putString("intent_flag", "ST");
                    extras.putString("title", getString(R.string.full_repay));
                    extras.putString("url", bean.getData().getUrl());
                    goActivityWithExtras(WebViewActivity.class,extras);
                    dismissLoading();
                }else{
                    dismissLoading();
                    Toast.makeText(context, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
			}});
	}

	// repayType "1" opens the instalment plan, "2" the full repayment
	private void queryRepayInfo(final CreditCardInfo cardInfo, final String repayType) {
        // The request carries the merchant number, the account number and repayType; the same
        // repayType chooses the screen once the response arrives.
        Map<String,String> map = ApiUrls.buildCommonHeaders(context);
        map.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        map.put("accountNo", cardInfo.getAccount_no());
        map.put("repayType", repayType);
        HttpUtil.post(ApiUrls.loadPublicDataUrl,map,new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                dismissLoading();
                LogUtils.debug("  onError : ");
                showToast(String.format(getString(R.string.network_error),
						"227"));
            }

            public void handleResponse(String response) {
                LogUtils.debug("response  : " + response);
                // Loading is dismissed before parsing, so parse failures and non-200 statuses both
                // end with the indicator hidden.
                dismissLoading();
                try {
                    FullRepayPublicDataBean bean = new Gson().fromJson(response,FullRepayPublicDataBean.class);
                    if("200".equals(bean.getStatus())) {
                        // Type "1" builds a fresh bundle, while type "2" adds to extras as
                        // checkFullRepay left it. Calling with "2" without that step would hand
                        // FullRepay2Act whatever extras last held.
                        if (TextUtils.equals("1", repayType)) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("credit_card_info", cardInfo);
                            bundle.putString("planChangeTime", bean.getData().getPlanChangeTime());
                            goActivityWithExtras(CreditRepay1Act.class, bundle);
                        } else if (TextUtils.equals("2", repayType)) {
                            extras.putFloat("fullRepayFeeRate", bean.getData().getFullRepayFeeRate());
                            extras.putFloat("fullRepaySingleFee", bean.getData().getFullRepaySingleFee());
                            extras.putParcelable("credit_card_info", cardInfo);
                            goActivityWithExtras(FullRepay2Act.class, extras);
                        } else {
                            // Reached only for a repayType other than "1" or "2"; the case is
                            // logged and no screen opens.
                            LogUtils.error("兄弟！你的状态有误");
                        }
                    }else {
                        showToast(bean.getMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showToast(String.format(getString(R.string.exception_getdata),
                            "227"));
                }
            }
        }, ApiUrls.loadPublicDataUrl);
	}

	@Override
	public void onAmortizeRepay( int position) {
		// Loading is shown here because queryRepayInfo does not show it, although its callbacks
		// dismiss it.
		showLoading();
		CreditCardInfo cardInfo = adapter.getItems().get(position);
		queryRepayInfo(cardInfo, "1");

	}
}
