/*
 * Connects a CreditRepay3Act to its inflated layout through ButterKnife's Unbinder contract. The
 * constructor looks up each required view by id, casts it and stores it in the matching field of
 * the target, and sends taps on the bank-card row and the confirm button to the target's
 * onViewClicked. unbind undoes this and may run only once. The two clickable views are kept in
 * fields only so their listeners can be removed at that point.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.view.TitleBar;

public class CreditRepay3Act_ViewBinding<T extends CreditRepay3Act> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect a second call.
   */
  protected T target;

  private View sTvBankCardView;

  private View btnConfirmPayView;

  @UiThread
  public CreditRepay3Act_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleBar.class);
    target.sTvPayAmount = Utils.findRequiredViewAsType(source, R.id.s_tv_pay_amount, "field 'sTvPayAmount'", SuperTextView.class);
    target.sTvChooseCard = Utils.findRequiredViewAsType(source, R.id.s_tv_choose_card, "field 'sTvChooseCard'", TextView.class);
    // The description string goes into the exception message if source lacks this id, so a layout
    // missing the view fails at bind time instead of later.
    view = Utils.findRequiredView(source, R.id.s_tv_bank_card, "field 'sTvBankCard' and method 'onViewClicked'");
    target.sTvBankCard = Utils.castView(view, R.id.s_tv_bank_card, "field 'sTvBankCard'", SuperTextView.class);
    sTvBankCardView = view;
    // Each listener captures target and forwards the tapped view. DebouncingOnClickListener
    // ignores further taps until it re-enables itself on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etValidityDate = Utils.findRequiredViewAsType(source, R.id.et_validity_date, "field 'etValidityDate'", EditText.class);
    target.etCvv2 = Utils.findRequiredViewAsType(source, R.id.et_cvv2, "field 'etCvv2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm_pay, "field 'btnConfirmPay' and method 'onViewClicked'");
    target.btnConfirmPay = Utils.castView(view, R.id.btn_confirm_pay, "field 'btnConfirmPay'", Button.class);
    btnConfirmPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.layoutValidityDate = Utils.findRequiredViewAsType(source, R.id.layout_validity_date, "field 'layoutValidityDate'", LinearLayout.class);
    target.layoutCvv2 = Utils.findRequiredViewAsType(source, R.id.layout_cvv2, "field 'layoutCvv2'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.sTvPayAmount = null;
    target.sTvChooseCard = null;
    target.sTvBankCard = null;
    target.etValidityDate = null;
    target.etCvv2 = null;
    target.btnConfirmPay = null;
    target.layoutValidityDate = null;
    target.layoutCvv2 = null;

    // Clearing the listeners drops the views' references to the captured target, which would
    // otherwise stay reachable after unbind.
    sTvBankCardView.setOnClickListener(null);
    sTvBankCardView = null;
    btnConfirmPayView.setOnClickListener(null);
    btnConfirmPayView = null;
  }
}
