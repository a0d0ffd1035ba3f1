/*
 * Binds QuickPay2Act's eight views and routes clicks on tv_get_code and btn_confirm_pay to the
 * same onViewClicked method, which switches on the view id. Each clickable view is kept in its own
 * field so unbind can remove its listener after the target's fields are nulled. unbind throws on a
 * second call because target is cleared at its end.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.view.TitleBar;

public class QuickPay2Act_ViewBinding<T extends QuickPay2Act> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the get-code listener.
   */
  private View tvGetCodeView;

  private View btnConfirmPayView;

  @UiThread
  public QuickPay2Act_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvFee = Utils.findRequiredViewAsType(source, R.id.tv_fee, "field 'tvFee'", TextView.class);
    target.lvCard = Utils.findRequiredViewAsType(source, R.id.lv_card, "field 'lvCard'", ListView.class);
    target.etSmsCode = Utils.findRequiredViewAsType(source, R.id.et_sms_code, "field 'etSmsCode'", EditText.class);
    // Looked up once as a plain View so the same view serves the field and the listener; castView
    // then requires a TextView.
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onViewClicked'");
    target.tvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
    tvGetCodeView = view;
    // Debounced, so a click right after another is dropped before it reaches onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Same pattern as tv_get_code; both listeners pass the clicked view, which is how
    // onViewClicked tells the two apart.
    view = Utils.findRequiredView(source, R.id.btn_confirm_pay, "field 'btnConfirmPay' and method 'onViewClicked'");
    target.btnConfirmPay = Utils.castView(view, R.id.btn_confirm_pay, "field 'btnConfirmPay'", Button.class);
    btnConfirmPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tvResult gets no listener and is bound by type alone.
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.tvAmount = null;
    target.tvFee = null;
    target.lvCard = null;
    target.etSmsCode = null;
    target.tvGetCode = null;
    target.btnConfirmPay = null;
    target.tvResult = null;

    tvGetCodeView.setOnClickListener(null);
    tvGetCodeView = null;
    btnConfirmPayView.setOnClickListener(null);
    btnConfirmPayView = null;

    this.target = null;
  }
}
