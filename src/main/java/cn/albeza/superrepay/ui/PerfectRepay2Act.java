/*
 * Collects a total repayment amount, a first-transaction amount and a date range for a credit
 * card's "perfect" repayment plan, then previews it. initData fills the card header and works out
 * this cycle's statement and repayment dates, and any edit to either amount clears a chosen plan
 * through AmountTextWatcher. Tapping a date field runs checkPlanDate, which first asks the plan
 * endpoint for the minimum repayment interval and, once minRepayDays is known, opens CalendarAct.
 * The calendar's result comes back through onActivityResult, and requestPlan then fetches the plan
 * detail and fee. The preview button posts everything through submitRepayInfo and forwards the
 * server's answer to PerfectRepay3Act.
 */
package cn.albeza.superrepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.BankUtils;
import cn.albeza.superrepay.common.HttpRequest;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.bean.PerfectRepayBean;
import cn.albeza.superrepay.bean.PerfectRepayInfoBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.util.DateUtils;
import com.ralmemex.android.util.AmountUtils;
import com.ralmemex.android.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PerfectRepay2Act extends BaseActivity {

	@BindView(R.id.iv_bank_icon)
	ImageView ivBankIcon;
	@BindView(R.id.tv_bank_name)
	TextView tvBankName;
	@BindView(R.id.tv_bank_info)
	TextView tvBankInfo;
	@BindView(R.id.tv_statement_date)
	TextView tvStatementDate;
	@BindView(R.id.repay_date)
	TextView repayDate;
	@BindView(R.id.tv_repay_date)
	TextView tvRepayDate;
	@BindView(R.id.rl_credit_card_bg)
	RelativeLayout rlCreditCardBg;
	@BindView(R.id.et_perfectrepay_amount)
	EditText etPerfectrepayAmount;
	@BindView(R.id.et_first_amount)
	EditText etFirstAmount;
	@BindView(R.id.et_start_date)
	EditText etStartDate;
	@BindView(R.id.et_end_date)
	EditText etEndDate;
	@BindView(R.id.txt_perfect_plan_detail)
	TextView txtPerfectPlanDetail;
	@BindView(R.id.txt_perfect_plan_fee)
	TextView txtPerfectPlanFee;
	@BindView(R.id.cbox_reg)
	CheckBox cboxReg;
	@BindView(R.id.txt_reg_xieyi)
	TextView txtRegXieyi;
	@BindView(R.id.btn_preview_plan)
	Button btnPreviewPlan;
	@BindView(R.id.txt_minplan_days)
	TextView txtMinplanDays;
	/**
	 * 信用卡信息
	 */
	private CreditCardInfo creditCardInfo;
	/**
	 * 显示还款卡信息文字
	 */
	private StringBuffer repayCardInfoText;
	/**
	 * 自动设置的账单日
	 */
	private StringBuffer statementDateText;
	/**
	 * 自动设置的还款日
	 */
	private StringBuffer repayDateText;
	/**
	 * 当前日期
	 */
	private String currentDate;
	/**
	 * 开始日期
	 */
	private String startDate = "";
	/**
	 * 结束日期
	 */
	private String endDate = "";
	private int requestCode = -1;
	/* 是否是请求还款间隔的接口 */
	private boolean queryingMinDays = false;
	/**
	 * 最小还款间隔
	 */
	int minRepayDays = -1;
	/**
	 * 最小期次首笔金额
	 */
	long firstAmountMin = 0;
	/**
	 * 最大期次首笔金额
	 */
	long firstAmountMax = 0;
	/**
	 * 还款金额最小值
	 */
	long repayAmountMin = 0;
	/**
	 * 还款金额最大值
	 */
	long repayAmountMax = 0;


	/**
	 * Reused for every preview submission; submitRepayInfo clears it first so keys from an earlier
	 * attempt are not carried into the next request.
	 */
	private Map<String, String> requestParams = new HashMap<>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_perfect_repay2;
	}

	@Override
	public void initData() {
		// Reads from the bundle supplied by BaseActivity. The four amount bounds default to 0 when
		// absent, and a 0..0 range makes validateInput reject every non-empty amount.
		creditCardInfo = bundle.getParcelable("credit_card_info");
		//初始化首期交易金额最小值

		firstAmountMin = bundle.getLong("planAmountBegin", 0);
		//初始化首期交易金额最大值
		firstAmountMax = bundle.getLong("planAmountEnd", 0);
		//初始化还款金额最小值
		repayAmountMin = bundle.getLong("repayAmountBegin", 0);
		//初始化还款金额最大值
		repayAmountMax = bundle.getLong("repayAmountEnd", 0);
		//设置首笔交易金额hint
		String amountHint = String.format(getString(R.string.perfect_first_trade_amount_hint3), "" + firstAmountMin, "" + firstAmountMax);
		etFirstAmount.setHint(amountHint);
		// The card header and the derived cycle dates are filled only when card info was passed
		// in.
		if (creditCardInfo != null) {
			//背景
			rlCreditCardBg.setBackgroundResource(BankUtils.getCardBackground(creditCardInfo.getBank_code()));
			//银行名称
			tvBankName.setText(creditCardInfo.getBank_name());
			//ICON
			ivBankIcon.setImageResource(BankUtils.getBankIcon(creditCardInfo.getBank_code()));
			//银行卡小icon
			ivBankIcon.setImageResource(BankUtils.getBankIcon(creditCardInfo.getBank_code()));
			//尾号 | 户名
			StringBuffer stringBuffer = new StringBuffer();
			// Shows the last four digits of the account number, so account_no must have at least
			// four characters or substring throws.
			stringBuffer.append("尾号").append(creditCardInfo.getAccount_no().substring(creditCardInfo.getAccount_no().length() -4))
					.append(" | ").append(BankUtils.formatAccountName(creditCardInfo.getAccount_name()));
			tvBankInfo.setText(stringBuffer);
			String statementDate = creditCardInfo.getStatement_date();
			String repaymentDate = creditCardInfo.getRepayment_date();
			//设置账单
			tvStatementDate.setText("每月" + statementDate + "号");
			//设置还款日
			tvRepayDate.setText("每月" + repaymentDate + "号");
			//设置还款信息
			repayCardInfoText = new StringBuffer(BankUtils.formatBankName(creditCardInfo.getBank_name()));
			// Same tail-digit text, kept in repayCardInfoText and later passed to PerfectRepay3Act
			// as repay_card_info.
			repayCardInfoText.append(" | ").append("尾号").append(creditCardInfo.getAccount_no()
					.substring(creditCardInfo.getAccount_no().length() - 4)).append(" ").append(BankUtils.formatAccountName(creditCardInfo.getAccount_name()));
			statementDateText = new StringBuffer();
			repayDateText = new StringBuffer();
			Date date = new Date();
			int currentYear = DateUtils.getYear(date);
			int currentMonth = DateUtils.getMonth(date);
			int currentDay = DateUtils.getDayOfMonth(date);
			// Both days must be plain integer strings; parseInt throws otherwise.
			int statementDay = Integer.parseInt(statementDate);
			int repayDay = Integer.parseInt(repaymentDate);
			// Today as a string in DateUtils.DATE_PATTERN; checkPlanDate compares it with the two
			// derived dates through DateUtils.daysBetween.
			currentDate = DateUtils.formatDate(Calendar.getInstance(), DateUtils.DATE_PATTERN);
			statementDateText.append(currentYear).append("-");
			repayDateText.append(currentYear).append("-");
			// When the statement day is later in the month than the repayment day, repayment falls
			// in the month after the statement. Example: statement day 20, repayment day 8, today
			// the 15th: today is before the statement day, so the statement goes in last month and
			// repayment in this month; on the 25th the statement is this month and repayment next
			// month. Otherwise both go in the current month.
			if (statementDay > repayDay) {

				if (currentDay < statementDay) {
					statementDateText.append(currentMonth - 1);
					repayDateText.append(currentMonth);
				} else {
					statementDateText.append(currentMonth);
					repayDateText.append(currentMonth + 1);
				}
			} else {
				statementDateText.append(currentMonth);
				repayDateText.append(currentMonth);
			}
			// Pads a one-digit day with a leading zero, so statement day 5 ends in -05; the month
			// part is appended unpadded.
			statementDateText.append("-").append(statementDate.length() == 1 ? "0" : "").append(statementDate);
			repayDateText.append("-").append(repaymentDate.length() == 1 ? "0" : "").append(repaymentDate);
			LogUtils.logWithTag("TAG", "账单日：" + statementDateText);
			LogUtils.logWithTag("TAG", "还款日：" + repayDateText);
		}
	}

	@Override
	public void initListener() {
		// Both amount fields use the same watcher class, so editing either one clears any chosen
		// dates and fee through resetPlan.
		etPerfectrepayAmount.addTextChangedListener(new AmountTextWatcher(etPerfectrepayAmount));
		etFirstAmount.addTextChangedListener(new AmountTextWatcher(etFirstAmount));
		// The checkbox state is one of validateInput's checks, so toggling it re-evaluates the
		// preview button's look.
		cboxReg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updatePreviewButton();
			}
		});
	}

	/**
	 * cbox_reg is bound here but has no case in the switch; its effect comes only from the checked
	 * listener set in initListener.
	 */
	@OnClick({R.id.et_start_date, R.id.et_end_date, R.id.cbox_reg, R.id.txt_reg_xieyi, R.id.btn_preview_plan})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.et_start_date:
				checkPlanDate();
				break;
			case R.id.et_end_date:
				checkPlanDate();
				break;
			case R.id.txt_reg_xieyi:
				// Replaces the shared bundle field with a fresh one that holds only the agreement
				// URL and title.
				bundle = new Bundle();
				// agreementUrlFormat is filled with this build's oem_no string.
				String agreementUrl = String.format(ApiUrls.agreementUrlFormat, getString(R.string.oem_no));
				bundle.putString("url", agreementUrl);
				bundle.putString("title", getString(R.string.reg_xieyi_1));
				goActivity(WebViewActivity.class, bundle);
				break;
			case R.id.btn_preview_plan:
				// Mode 2 shows a toast for the first failing field. The dates are checked
				// separately because validateInput does not look at them.
				if (validateInput(2)) {
					if (TextUtils.isEmpty(etStartDate.getText().toString())
							|| TextUtils.isEmpty(etEndDate.getText().toString())) {
						showToast(getString(R.string.please_chose_plan_date));
						return;
					}
					// The loading indicator is hidden in both callbacks of submitRepayInfo.
					showLoading();
					submitRepayInfo();
				}
				break;
		}
	}

	/**
	 * Gates the calendar in two passes. DateUtils.daysBetween from the statement date to today
	 * must be non-negative, and from today to the repayment date at least 2. Then those remaining
	 * days must reach minRepayDays plus 2. While minRepayDays is still -1 that threshold is 1,
	 * which every date passing the first check meets. So the first tap only fetches the interval,
	 * and parseResponse calls back into this method to redo the check. Example: interval 3 with 4
	 * days left gives 4 < 5, a toast.
	 */
	private void checkPlanDate() {
		if (validateInput(2)) {
			if (DateUtils.daysBetween(statementDateText.toString(), currentDate) >= 0
					&& DateUtils.daysBetween(currentDate, repayDateText.toString()) >= 2) {
				if (DateUtils.daysBetween(currentDate, repayDateText.toString()) < minRepayDays + 2) {
					showToast(getString(R.string.please_check_date_amount));
				} else {
					if (-1 == minRepayDays) {
						queryingMinDays = true;
						requestPlan();
					} else {
						// Hands the repayment date and interval to CalendarAct through the shared
						// bundle. Request code 100 is the one onActivityResult waits for.
						bundle.putString("repayment_day ", repayDateText.toString());
						bundle.putInt("min_day ", minRepayDays);
						goActivityForResult(CalendarAct.class, bundle, 100);
					}
				}
			} else {
				showToast(getString(R.string.please_check_date));
			}
		}
	}

	/**
	 * 输入是否合法,注意逻辑
	 */
	private boolean validateInput(int showToastType) {
		// Checks run in a fixed order and stop at the first failure: repayment amount present,
		// repayment amount within repayAmountMin..repayAmountMax, first amount present, first
		// amount within firstAmountMin..firstAmountMax, agreement checked. showToastType 1 is
		// silent and is used for button styling; any other value toasts the failure. Example: with
		// bounds 1000..50000, an input of 800 fails the second check and the toast shows both
		// bounds.
		String repayAmount = etPerfectrepayAmount.getText().toString().trim();
		String firstAmount = etFirstAmount.getText().toString().trim();
		boolean isInputAllRight = false;
		if (TextUtils.isEmpty(repayAmount)) {
			if (1 != showToastType) {
				showToast(getString(R.string.input_repay_hint));
			}
		} else if (Integer.parseInt(repayAmount) < repayAmountMin || Integer.parseInt(repayAmount) > repayAmountMax) {
			if (1 != showToastType) {
				String hint = String.format(getString(R.string.perfect_plan_amount_hint), "" + repayAmountMin, "" + repayAmountMax);
				showToast(hint);
			}
		} else if (TextUtils.isEmpty(firstAmount)) {
			if (1 != showToastType) {
				showToast(getString(R.string.input_repay_hint));
			}
		} else if (Integer.parseInt(firstAmount) < firstAmountMin || Integer.parseInt(firstAmount) > firstAmountMax) {
			if (1 != showToastType) {
				String hint = String.format(getString(R.string.perfect_first_trade_amount_hint2), "" + firstAmountMin, "" + firstAmountMax);
				showToast(hint);
			}
		} else if (!cboxReg.isChecked()) {
			if (1 != showToastType) {
				showToast(getString(R.string.reg_xieyi_hint));
			}
		} else {
			isInputAllRight = true;
		}

		return isInputAllRight;
	}

	/**
	 * 根据输入框内容设置预览计划按钮的背景
	 */
	private void updatePreviewButton() {
		// Only the background changes here; the button still takes taps, and onViewClicked
		// re-validates with toasts.
		if (validateInput(1) && !TextUtils.isEmpty(etStartDate.getText().toString()) &&
				!TextUtils.isEmpty(etEndDate.getText().toString())) {
			// 判断输入信息是否符合要求
			btnPreviewPlan.setBackgroundResource(R.drawable.mian_btn_bg_select);
		} else {
			btnPreviewPlan.setBackgroundResource(R.drawable.mian_btn_disable_bg_shape);// 根据输入框内容设计背景样式
		}
	}

	/**
	 * 重置还款计划,重置时间和费用
	 */
	private void resetPlan() {
		// Setting minRepayDays back to -1 makes the next date tap query the interval again, and
		// requestPlan sends the current amounts with that query.
		queryingMinDays = false;
		etStartDate.setText("");
		etEndDate.setText("");
		startDate = "";
		endDate = "";
		txtMinplanDays.setVisibility(View.GONE);
		minRepayDays = -1;
		txtPerfectPlanDetail.setText("");
		txtPerfectPlanFee.setText("0.00元");
		btnPreviewPlan.setBackgroundResource(R.drawable.mian_btn_disable_bg_shape);
	}

	/**
	 * 日历选择开始 和  结束日期的回调
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to request code 100 from checkPlanDate together with result code 1001. data
		// is read without a null check, so that result must carry an Intent.
		if (requestCode == 100 && resultCode == 1001) {
			startDate = data.getStringExtra("startDate");
			endDate = data.getStringExtra("endDate");
			// Clearing the flag makes requestPlan send the chosen dates and makes parseResponse
			// treat the reply as a plan estimate.
			queryingMinDays = false;
			requestPlan();
		}
	}

	/**
	 * One endpoint serves two purposes, chosen by queryingMinDays. Without dates, the reply is
	 * read for its minimum repayment interval; with planBeginTime and planEndTime, it is read for
	 * plan detail and total fee. The flag must be set before the call because parseResponse reads
	 * it when the reply arrives.
	 */
	private void requestPlan() {
		showLoading();
		Map<String, String> params = ApiUrls.buildCommonHeaders(context);
		params.put("planType", "perfect");
		params.put("merNo", UserInfo.loadFromStorage().getMerchantNo());
		params.put("repayAmount", etPerfectrepayAmount.getText().toString().trim());
		params.put("singleRepayMaxAmount", etFirstAmount.getText().toString().trim());
		if (!queryingMinDays) {
			params.put("planBeginTime", startDate);
			params.put("planEndTime", endDate);
		}
		HttpUtil.post(ApiUrls.getCreatePlanDataUrl, params, new HttpUtil.ResultCallback() {
			@Override
			public void onResponse(Object response) {
				parseResponse((String) response);
			}

			@Override
			public void onError(Request request, Exception e) {
				hideLoading();
				LogUtils.log("  onError : ");
				showToast(String.format(context.getResources().getString(R.string.network_error), ApiUrls.getCreatePlanDataId));
			}

			public void parseResponse(String result) {
				LogUtils.log("response  : " + result);
				// Loading is hidden first, so every outcome below, including a parse exception,
				// ends it.
				hideLoading();
				try {
					Gson gson = new Gson();
					PerfectRepayBean bean = gson.fromJson(result, PerfectRepayBean.class);
					if ("200".equals(bean.getStatus())) {
						if (queryingMinDays) {
							txtMinplanDays.setVisibility(View.VISIBLE);
							minRepayDays = Integer.parseInt(bean.getData().getMinRepayDays());
							txtMinplanDays.setText(String.format(getString(R.string.perfect_plan_minplan_hint), bean.getData().getMinRepayDays()));
							checkPlanDate();
						} else {
							// Date fields are filled only after the server accepts the range. They
							// have no text watcher, so filling them does not call resetPlan.
							etStartDate.setText(startDate);
							etEndDate.setText(endDate);
							txtPerfectPlanDetail.setText(bean.getData().getPlanDetail());
							txtPerfectPlanFee.setText(AmountUtils.formatAmount(bean.getData().getTotalFee()) + "元");
							updatePreviewButton();
						}
					} else {
						showToast(bean.getMsg());
						// A rejected interval query leaves the state as it was; a rejected plan
						// clears the dates and fee.
						if (!queryingMinDays) {
							resetPlan();
							updatePreviewButton();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(String.format(context.getResources().getString(R.string.exception_getdata), ApiUrls.getCreatePlanDataId));
				}
			}
		}, ApiUrls.getCreatePlanDataUrl);
	}

	/**
	 * Sends the amounts and the dates accepted by requestPlan to the preview endpoint, with
	 * repayType "3". On status 200 the entered values, the server's fee, quick-pay total, repay
	 * date, remark, plan list number and packed plan list go to PerfectRepay3Act; other statuses
	 * and failures only show a toast.
	 */
	private void submitRepayInfo() {
		requestParams.clear();
		requestParams.put("repayType", "3");
		requestParams.put("merNo", UserInfo.loadFromStorage().getMerchantNo());
		requestParams.put("repaymentTotalAmount", etPerfectrepayAmount.getText().toString());
		requestParams.put("singleRepayMaxAmount", etFirstAmount.getText().toString());
		requestParams.put("repaymentAmountBeginTime", startDate);
		requestParams.put("repaymentAmountEndTime", endDate);

		HttpRequest.RequestBuilder<PerfectRepayInfoBean> builder = new HttpRequest.RequestBuilder<>();
		builder.url(ApiUrls.previewPlanUrl)
				.tag(ApiUrls.appGenerateRepayPlanId)
				.params(requestParams)
				.callback(new HttpRequest.ResponseCallback<PerfectRepayInfoBean>() {
					@Override
					public void onSuccess(Object tag, PerfectRepayInfoBean response) {
						hideLoading();
						if (TextUtils.equals(response.getStatus(), "200")) {
							Intent intent = new Intent(context, PerfectRepay3Act.class);
							intent.putExtra("repay_card_info", repayCardInfoText.toString());
							intent.putExtra("card_no", creditCardInfo.getCard_no());
							intent.putExtra("startDate", startDate);
							intent.putExtra("endDate", endDate);
							intent.putExtra("repaymentTotalAmount", etPerfectrepayAmount.getText().toString());
							intent.putExtra("merFee", AmountUtils.formatAmount(response.getData().getMerFee()));
							intent.putExtra("singleRepayMaxAmount", etFirstAmount.getText().toString());
							intent.putExtra("totalQuickPayAmount", AmountUtils.formatAmount(response.getData().getTotalQuickPayAmount()));
							intent.putExtra("repayDate", response.getData().getRepayDate());
							intent.putExtra("remark", response.getData().getRemark());
							intent.putExtra("origRepaymentPlanListNo", response.getData().getOrigRepaymentPlanListNo());
							intent.putExtra("packRepaymentPlanList", response.getData().getPackRepaymentPlanList());
							startActivity(intent);
						} else {
							showToast(response.getMsg());
						}
					}

					@Override
					public void onFailure(Object tag, String errorMsg) {
						hideLoading();
						showToast(errorMsg);
					}

					@Override
					public Type getType() {
						return new TypeToken<PerfectRepayInfoBean>() {
						}.getType();
					}
				}).build().execute();
	}

	/**
	 * Strips a leading zero, then resets the plan on each edit. setText re-enters
	 * afterTextChanged, so stripping repeats: "005" becomes "05", then "5", and each nested pass
	 * also calls resetPlan.
	 */
	class AmountTextWatcher implements TextWatcher {
		EditText editText;

		public AmountTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 以0开头，肯定是非法输入
			if (s.length() == 1) {
				// A lone "0" is cleared and this pass returns early; the nested pass for the
				// now-empty text does the reset.
				if (s.toString().substring(0).equals("0")) {
					editText.setText("");
					return;
				}
			} else if (s.length() > 1) {
				if (s.toString().substring(0, 1).equals("0")) {
					editText.setText(s.toString().substring(1));
				}
			}
			//清除原来的计划
			resetPlan();
		}
	}
}
