/*
 * Connects ForgetInputPwdAct's view fields and click handler to an inflated layout, and undoes
 * that on unbind. The constructor finds each view by id under source, failing if one is missing or
 * of the wrong type. It stores the views in the target's fields and sends button clicks to
 * forgetClick through a debouncing listener.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.view.TitleBar;

public class ForgetInputPwdAct_ViewBinding<T extends ForgetInputPwdAct> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener after target.btnForget has been nulled.
   */
  private View btnForgetView;

  @UiThread
  public ForgetInputPwdAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
    target.etForgetPwd = Utils.findRequiredViewAsType(source, R.id.et_forget_pwd, "field 'etForgetPwd'", EditText.class);
    target.etForgetPwdAgain = Utils.findRequiredViewAsType(source, R.id.et_forget_pwd_again, "field 'etForgetPwdAgain'", EditText.class);
    // Found as a plain View first because the same view also gets the click listener below.
    view = Utils.findRequiredView(source, R.id.btn_forget, "field 'btnForget' and method 'forgetClick'");
    target.btnForget = Utils.castView(view, R.id.btn_forget, "field 'btnForget'", Button.class);
    btnForgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgetClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar = null;
    target.etForgetPwd = null;
    target.etForgetPwdAgain = null;
    target.btnForget = null;

    btnForgetView.setOnClickListener(null);
    btnForgetView = null;

    this.target = null;
  }
}
