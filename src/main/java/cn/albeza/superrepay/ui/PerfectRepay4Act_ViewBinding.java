/*
 * Connects PerfectRepay4Act to its layout: the constructor finds and casts each of the five
 * annotated views into the activity's fields. It gives the bank card row and the confirm button a
 * debouncing listener each, both calling onViewClicked with the clicked view so the activity can
 * branch on its id. unbind clears the fields, detaches both listeners and may run only once.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.view.TitleBar;

public class PerfectRepay4Act_ViewBinding<T extends PerfectRepay4Act> implements Unbinder {
  protected T target;

  private View bankCardView;

  private View confirmPayView;

  @UiThread
  public PerfectRepay4Act_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleBar.class);
    target.sTvPayAmount = Utils.findRequiredViewAsType(source, R.id.s_tv_pay_amount, "field 'sTvPayAmount'", SuperTextView.class);
    target.sTvChooseCard = Utils.findRequiredViewAsType(source, R.id.s_tv_choose_card, "field 'sTvChooseCard'", TextView.class);
    // The bank card row is found as a plain View first so the same reference can be cast to
    // SuperTextView and also receive the listener.
    view = Utils.findRequiredView(source, R.id.s_tv_bank_card, "field 'sTvBankCard' and method 'onViewClicked'");
    target.sTvBankCard = Utils.castView(view, R.id.s_tv_bank_card, "field 'sTvBankCard'", SuperTextView.class);
    // Both clickable views are kept so unbind can remove their listeners after the fields are
    // cleared.
    bankCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm_pay, "field 'btnConfirmPay' and method 'onViewClicked'");
    target.btnConfirmPay = Utils.castView(view, R.id.btn_confirm_pay, "field 'btnConfirmPay'", Button.class);
    confirmPayView = view;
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
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.sTvPayAmount = null;
    target.sTvChooseCard = null;
    target.sTvBankCard = null;
    target.btnConfirmPay = null;

    bankCardView.setOnClickListener(null);
    bankCardView = null;
    confirmPayView.setOnClickListener(null);
    confirmPayView = null;

    this.target = null;
  }
}
