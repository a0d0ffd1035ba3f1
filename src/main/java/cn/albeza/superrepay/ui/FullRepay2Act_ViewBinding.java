/*
 * Wires FullRepay2Act to its layout. Fourteen views are looked up by id and written into the
 * activity's fields, and clicks on the preview button and the agreement link both go to the
 * activity's onViewClicked. The two clickable views are kept here so that unbind can remove their
 * listeners. unbind also clears the activity's fields and throws if it is called a second time.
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

public class FullRepay2Act_ViewBinding<T extends FullRepay2Act> implements Unbinder {
  protected T target;

  private View viewBtnPreviewPlan;

  /**
   * The agreement link has no field in the activity, so this is the only reference unbind can use.
   */
  private View viewTxtRegXieyi;

  /**
   * Runs on the UI thread. A missing id or a view of the wrong class throws an exception that
   * includes the quoted description.
   */
  @UiThread
  public FullRepay2Act_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivBankIcon = Utils.findRequiredViewAsType(source, R.id.iv_bank_icon, "field 'ivBankIcon'", ImageView.class);
    target.tvBankName = Utils.findRequiredViewAsType(source, R.id.tv_bank_name, "field 'tvBankName'", TextView.class);
    target.tvBankInfo = Utils.findRequiredViewAsType(source, R.id.tv_bank_info, "field 'tvBankInfo'", TextView.class);
    target.tvLine = Utils.findRequiredViewAsType(source, R.id.tv_line, "field 'tvLine'", TextView.class);
    target.statementDate = Utils.findRequiredViewAsType(source, R.id.statement_date, "field 'statementDate'", TextView.class);
    target.tvStatementDate = Utils.findRequiredViewAsType(source, R.id.tv_statement_date, "field 'tvStatementDate'", TextView.class);
    target.tvLine2 = Utils.findRequiredViewAsType(source, R.id.tv_line_2, "field 'tvLine2'", TextView.class);
    target.repayDate = Utils.findRequiredViewAsType(source, R.id.repay_date, "field 'repayDate'", TextView.class);
    target.tvRepayDate = Utils.findRequiredViewAsType(source, R.id.tv_repay_date, "field 'tvRepayDate'", TextView.class);
    target.rlCreditCardBg = Utils.findRequiredViewAsType(source, R.id.rl_credit_card_bg, "field 'rlCreditCardBg'", RelativeLayout.class);
    target.etRepayAmount = Utils.findRequiredViewAsType(source, R.id.et_repay_amount, "field 'etRepayAmount'", EditText.class);
    target.tvBondAmount = Utils.findRequiredViewAsType(source, R.id.tv_bond_amount, "field 'tvBondAmount'", TextView.class);
    target.cboxReg = Utils.findRequiredViewAsType(source, R.id.cbox_reg, "field 'cboxReg'", CheckBox.class);
    // Looked up once as a View because it is both the btnPreviewPlan field and a click source.
    view = Utils.findRequiredView(source, R.id.btn_preview_plan, "field 'btnPreviewPlan' and method 'onViewClicked'");
    target.btnPreviewPlan = Utils.castView(view, R.id.btn_preview_plan, "field 'btnPreviewPlan'", Button.class);
    viewBtnPreviewPlan = view;
    // Debounced, so a quick double tap on the preview button calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_reg_xieyi, "method 'onViewClicked'");
    viewTxtRegXieyi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target marks an earlier unbind, so a second call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBankIcon = null;
    target.tvBankName = null;
    target.tvBankInfo = null;
    target.tvLine = null;
    target.statementDate = null;
    target.tvStatementDate = null;
    target.tvLine2 = null;
    target.repayDate = null;
    target.tvRepayDate = null;
    target.rlCreditCardBg = null;
    target.etRepayAmount = null;
    target.tvBondAmount = null;
    target.cboxReg = null;
    target.btnPreviewPlan = null;

    // Detaching the listeners means no later click reaches an activity whose view fields are now
    // null.
    viewBtnPreviewPlan.setOnClickListener(null);
    viewBtnPreviewPlan = null;
    viewTxtRegXieyi.setOnClickListener(null);
    viewTxtRegXieyi = null;

    this.target = null;
  }
}
