/*
 * Shows the user's debit cards in a list with an empty-state header and an add-card footer, and
 * deletes a card after the user confirms in a dialog. showCards refreshes the adapter and the
 * placeholder. The adapter passes a position to onDeleteClick, which leads to deleteCard and a
 * POST to the delete endpoint. A "200" reply sets the parent fragment's visible hint to true; any
 * other reply only shows the server's message.
 */
package cn.albeza.superrepay.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.albeza.superrepay.adapter.DepositCardAdapter;
import cn.albeza.superrepay.bean.CommonBean;
import cn.albeza.superrepay.bean.DepositCardInfo;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.ui.AddDepositCardAct;

import com.ralmemex.android.dialog.CustomDialog;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.ui.BaseFragment;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

/**
 * 我的借记卡
 * 
 */
public class FragmentMyDepositCard extends BaseFragment implements
		DepositCardAdapter.DeleteListener {
	@BindView(R.id.lv_deposit_card)
	ListView lvDepositCard;

	private DepositCardAdapter adapter;
	private TextView noCardText;
	private ImageView noCardImage;
	LinearLayout noCardView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_my_daposit_card;
	}

	@Override
	public void initView() {
		// The placeholder's image and text are looked up before it becomes the list header;
		// showCards later shows or hides them.
		noCardView = (LinearLayout) View.inflate(context, R.layout.layout_no_card,
				null);
		noCardImage = noCardView.findViewById(R.id.iv_no_card);
		noCardText = noCardView.findViewById(R.id.tv_no_card);
		lvDepositCard.addHeaderView(noCardView);

		// The adapter must exist before initListener registers this fragment as its delete
		// listener.
		adapter = new DepositCardAdapter(context);
		lvDepositCard.setAdapter(adapter);

		Button button = (Button) View.inflate(context, R.layout.btn_add_card, null);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No extras are passed to the add screen here.
				goActivity(AddDepositCardAct.class);
			}
		});
		lvDepositCard.addFooterView(button);

	}

	@Override
	public void initListener() {
		adapter.setListener(this);

	}

	@Override
	public void onDataChanged(int size) {
	}

	/**
	 * A null list changes nothing. An empty list shows the placeholder and empties the adapter,
	 * and a non-empty list hides the placeholder.
	 */
	public void showCards(List<DepositCardInfo> data) {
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

	@Override
	public void onDeleteClick(int position) {
		// The card is captured when it is tapped, so confirming deletes that card even if the list
		// is replaced while the dialog is open.
		final DepositCardInfo cardInfo = adapter.getItems().get(position);
		new CustomDialog(context)
		.setTitleText("温馨提示")
		.setMessageText("是否确认删除~")
		.setPositiveButton("确定",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteCard(cardInfo);
				
			}
		})
		.setNegativeButton("取消", null)
		.show();
		
	}
	
	/**
	 * Sends the same fields as the credit card deletion: the common headers, merchant number, card
	 * number, business code as id_card_no, and account number.
	 */
	private void deleteCard(final DepositCardInfo cardInfo) {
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
                                LogUtils.debug("delete_card  onError : ");
                                showToast(String.format(
                                        context.getResources().getString(R.string.network_error),
                                        ApiUrls.previewPlanId));
                            }

							public void handleResponse(String response) {
								LogUtils.debugWithTag("delete_card response : ", response);
								try {
									// Parse errors, including a null bean from an empty body, fall
									// to the catch and show the exception_getdata toast with the
									// delCardId code.
									CommonBean bean = new Gson().fromJson(response,
											CommonBean.class);
									dismissLoading();
									showToast(bean.getMsg());
									// Only "200" sets the parent fragment's visible hint; the
									// message is shown for every parsed reply.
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
	
	
}
