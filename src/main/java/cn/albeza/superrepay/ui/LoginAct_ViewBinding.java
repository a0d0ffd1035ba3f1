/*
 * Wires LoginAct's four fields to their views and routes clicks on btn_login and tv_forget to
 * onViewClicked and onForgetClicked. The clickable views are kept in their own fields so unbind
 * can detach their listeners after the target's fields are cleared. unbind must run once; a second
 * call throws.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

public class LoginAct_ViewBinding<T extends LoginAct> implements Unbinder {
  protected T target;

  private View viewBtnLogin;

  private View viewTvForget;

  @UiThread
  public LoginAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    // The login button is looked up once as a plain View, cast into the field and kept for unbind,
    // so the field and the listener share the same view.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    viewBtnLogin = view;
    // DebouncingOnClickListener drops a click that closely follows another, which keeps a double
    // tap from calling onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget, "field 'tvForget' and method 'onForgetClicked'");
    target.tvForget = Utils.castView(view, R.id.tv_forget, "field 'tvForget'", TextView.class);
    viewTvForget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgetClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etPhone = null;
    target.etPwd = null;
    target.btnLogin = null;
    target.tvForget = null;

    // Listeners are removed so the views no longer hold the activity through the anonymous
    // classes.
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewTvForget.setOnClickListener(null);
    viewTvForget = null;

    this.target = null;
  }
}
