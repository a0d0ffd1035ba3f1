/*
 * Binds PayPwd1Act's title bar, password and SMS code inputs, the SMS code layout, the code link
 * and the update button. Both txt_msgcode and btn_update pass their clicks, with the clicked view,
 * to the one onViewClicked method, which must tell them apart by that view. unbind clears all six
 * fields and detaches both listeners, and throws if called again.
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

import com.ralmemex.android.view.TitleBar;

public class PayPwd1Act_ViewBinding<T extends PayPwd1Act> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener set on txt_msgcode.
   */
  private View txtMsgcodeView;

  private View btnUpdateView;

  @UiThread
  public PayPwd1Act_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
    target.etUpdatePwd = Utils.findRequiredViewAsType(source, R.id.et_update_pwd, "field 'etUpdatePwd'", EditText.class);
    target.etRegMsgcode = Utils.findRequiredViewAsType(source, R.id.et_reg_msgcode, "field 'etRegMsgcode'", EditText.class);
    // Looked up as a plain View first because it serves both the field and the click listener;
    // castView then requires a TextView.
    view = Utils.findRequiredView(source, R.id.txt_msgcode, "field 'txtMsgcode' and method 'onViewClicked'");
    target.txtMsgcode = Utils.castView(view, R.id.txt_msgcode, "field 'txtMsgcode'", TextView.class);
    txtMsgcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // layoutSmsCode gets no listener, so it is bound by type alone.
    target.layoutSmsCode = Utils.findRequiredViewAsType(source, R.id.layout_sms_code, "field 'layoutSmsCode'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onViewClicked'");
    target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    btnUpdateView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar = null;
    target.etUpdatePwd = null;
    target.etRegMsgcode = null;
    target.txtMsgcode = null;
    target.layoutSmsCode = null;
    target.btnUpdate = null;

    txtMsgcodeView.setOnClickListener(null);
    txtMsgcodeView = null;
    // Listeners are removed before the view fields are nulled, since those fields are the only
    // handle on these views.
    btnUpdateView.setOnClickListener(null);
    btnUpdateView = null;

    this.target = null;
  }
}
