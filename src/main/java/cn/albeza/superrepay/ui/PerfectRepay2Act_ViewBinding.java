/*
 * Binds PerfectRepay2Act's view fields to the views in its layout and routes clicks on five of
 * them to onViewClicked, in the form ButterKnife's generated bindings take. The constructor looks
 * up each view by id, casts it, and keeps the clickable ones so unbind can detach their listeners.
 * unbind then nulls every field and may run only once per binding.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

/**
 * Generic over T so a subclass of the activity can be bound with the same code.
 */
public class PerfectRepay2Act_ViewBinding<T extends PerfectRepay2Act> implements Unbinder {
	protected T target;

	/**
	 * Kept only so unbind can remove the click listeners from these five views.
	 */
	private View startDateView;
	private View endDateView;
	private View regCheckBoxView;
	private View regAgreementView;
	private View previewPlanView;

	@UiThread
	public PerfectRepay2Act_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType throws an IllegalStateException naming the field when the id is
		// missing from the layout or the view has another type, so layout and fields must stay in
		// step.
		target.ivBankIcon = Utils.findRequiredViewAsType(source, R.id.iv_bank_icon, "field 'ivBankIcon'", ImageView.class);
		target.tvBankName = Utils.findRequiredViewAsType(source, R.id.tv_bank_name, "field 'tvBankName'", TextView.class);
		target.tvBankInfo = Utils.findRequiredViewAsType(source, R.id.tv_bank_info, "field 'tvBankInfo'", TextView.class);
		target.tvStatementDate = Utils.findRequiredViewAsType(source, R.id.tv_statement_date, "field 'tvStatementDate'", TextView.class);
		target.repayDate = Utils.findRequiredViewAsType(source, R.id.repay_date, "field 'repayDate'", TextView.class);
		target.tvRepayDate = Utils.findRequiredViewAsType(source, R.id.tv_repay_date, "field 'tvRepayDate'", TextView.class);
		target.rlCreditCardBg = Utils.findRequiredViewAsType(source, R.id.rl_credit_card_bg, "field 'rlCreditCardBg'", RelativeLayout.class);
		target.etPerfectrepayAmount = Utils.findRequiredViewAsType(source, R.id.et_perfectrepay_amount, "field 'etPerfectrepayAmount'", EditText.class);
		target.etFirstAmount = Utils.findRequiredViewAsType(source, R.id.et_first_amount, "field 'etFirstAmount'", EditText.class);
		// Views that are both fields and click sources are found once and then cast, so the same
		// View gets the listener and is remembered.
		view = Utils.findRequiredView(source, R.id.et_start_date, "field 'etStartDate' and method 'onViewClicked'");
		target.etStartDate = Utils.castView(view, R.id.et_start_date, "field 'etStartDate'", EditText.class);
		startDateView = view;
		// DebouncingOnClickListener suppresses quick repeat clicks before passing the view on to
		// onViewClicked, which switches on its id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.et_end_date, "field 'etEndDate' and method 'onViewClicked'");
		target.etEndDate = Utils.castView(view, R.id.et_end_date, "field 'etEndDate'", EditText.class);
		endDateView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		target.txtPerfectPlanDetail = Utils.findRequiredViewAsType(source, R.id.txt_perfect_plan_detail, "field 'txtPerfectPlanDetail'", TextView.class);
		target.txtPerfectPlanFee = Utils.findRequiredViewAsType(source, R.id.txt_perfect_plan_fee, "field 'txtPerfectPlanFee'", TextView.class);
		view = Utils.findRequiredView(source, R.id.cbox_reg, "field 'cboxReg' and method 'onViewClicked'");
		target.cboxReg = Utils.castView(view, R.id.cbox_reg, "field 'cboxReg'", CheckBox.class);
		regCheckBoxView = view;
		// Both this click listener and the checked listener from initListener fire on the
		// checkbox, but onViewClicked has no case for it.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.txt_reg_xieyi, "field 'txtRegXieyi' and method 'onViewClicked'");
		target.txtRegXieyi = Utils.castView(view, R.id.txt_reg_xieyi, "field 'txtRegXieyi'", TextView.class);
		regAgreementView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_preview_plan, "field 'btnPreviewPlan' and method 'onViewClicked'");
		target.btnPreviewPlan = Utils.castView(view, R.id.btn_preview_plan, "field 'btnPreviewPlan'", Button.class);
		previewPlanView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		target.txtMinplanDays = Utils.findRequiredViewAsType(source, R.id.txt_minplan_days, "field 'txtMinplanDays'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second call finds target already null and throws, so the owner must call unbind
		// exactly once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.ivBankIcon = null;
		target.tvBankName = null;
		target.tvBankInfo = null;
		target.tvStatementDate = null;
		target.repayDate = null;
		target.tvRepayDate = null;
		target.rlCreditCardBg = null;
		target.etPerfectrepayAmount = null;
		target.etFirstAmount = null;
		target.etStartDate = null;
		target.etEndDate = null;
		target.txtPerfectPlanDetail = null;
		target.txtPerfectPlanFee = null;
		target.cboxReg = null;
		target.txtRegXieyi = null;
		target.btnPreviewPlan = null;
		target.txtMinplanDays = null;

		// Removing the listeners also drops each anonymous listener's reference to target.
		startDateView.setOnClickListener(null);
		startDateView = null;
		endDateView.setOnClickListener(null);
		endDateView = null;
		regCheckBoxView.setOnClickListener(null);
		regCheckBoxView = null;
		regAgreementView.setOnClickListener(null);
		regAgreementView = null;
		previewPlanView.setOnClickListener(null);
		previewPlanView = null;

		this.target = null;
	}
}
