/*
 * Binds PayPwd2Act's title bar, two password inputs and commit button, and sends commit clicks to
 * the no-argument onViewClicked. The commit view is kept in btnCommitView so unbind can detach its
 * listener after clearing the four target fields. unbind throws if called a second time.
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

public class PayPwd2Act_ViewBinding<T extends PayPwd2Act> implements Unbinder {
  protected T target;

  private View btnCommitView;

  @UiThread
  public PayPwd2Act_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
    target.etPayPwd = Utils.findRequiredViewAsType(source, R.id.et_pay_pwd, "field 'etPayPwd'", EditText.class);
    target.etPayPwdAgain = Utils.findRequiredViewAsType(source, R.id.et_pay_pwd_again, "field 'etPayPwdAgain'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_commit, "field 'btnCommit' and method 'onViewClicked'");
    target.btnCommit = Utils.castView(view, R.id.btn_commit, "field 'btnCommit'", Button.class);
    btnCommitView = view;
    // The clicked view is dropped because onViewClicked takes no argument; the debounced listener
    // ignores a click that closely follows another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar = null;
    target.etPayPwd = null;
    target.etPayPwdAgain = null;
    target.btnCommit = null;

    // Removing the listener frees the anonymous class that holds the activity.
    btnCommitView.setOnClickListener(null);
    btnCommitView = null;

    this.target = null;
  }
}
