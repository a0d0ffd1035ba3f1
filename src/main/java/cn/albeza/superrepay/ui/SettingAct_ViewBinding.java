/*
 * ButterKnife-style binding for SettingAct. The constructor fills every view field from the source
 * view. It also attaches a click listener to each of the eight clickable views, and all of them
 * call the same onViewClicked, which switches on the view id. Each clickable view is also kept in
 * a field of this binding, so that unbind can remove its listener after clearing the activity's
 * fields.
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

public class SettingAct_ViewBinding<T extends SettingAct> implements Unbinder {
  protected T target;

  /**
   * This and the seven fields below hold the clickable views only, so unbind can detach their
   * listeners later.
   */
  private View tvUpdatePhoneView;

  private View tvUpdateLoginpwdView;

  private View txtMsgcodeView;

  private View btnCheckView;

  private View tvPayPwdView;

  private View tvResetPayPwdView;

  private View tvCurrentVersionView;

  private View btnLogoutView;

  @UiThread
  public SettingAct_ViewBinding(final T target, View source) {
    this.target = target;

    // A single local reused for each clickable view while its field and listener are set up.
    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
    // Found as a plain View first, then cast. The uncast view is what gets stored and given the
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_update_phone, "field 'tvUpdatePhone' and method 'onViewClicked'");
    target.tvUpdatePhone = Utils.castView(view, R.id.tv_update_phone, "field 'tvUpdatePhone'", TextView.class);
    tvUpdatePhoneView = view;
    // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession,
    // then passes the click to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Opens the login-password check panel through the same shared handler.
    view = Utils.findRequiredView(source, R.id.tv_update_loginpwd, "field 'tvUpdateLoginpwd' and method 'onViewClicked'");
    target.tvUpdateLoginpwd = Utils.castView(view, R.id.tv_update_loginpwd, "field 'tvUpdateLoginpwd'", TextView.class);
    tvUpdateLoginpwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These three views have no listener, so they are bound with a single typed lookup.
    target.layoutLoginpwdCheck = Utils.findRequiredViewAsType(source, R.id.layout_loginpwd_check, "field 'layoutLoginpwdCheck'", LinearLayout.class);
    target.tvCurrentPhone = Utils.findRequiredViewAsType(source, R.id.tv_current_phone, "field 'tvCurrentPhone'", TextView.class);
    target.etMsgcode = Utils.findRequiredViewAsType(source, R.id.et_msgcode, "field 'etMsgcode'", EditText.class);
    // The SMS-code label is both a field, because its text and enabled state change, and a click
    // target.
    view = Utils.findRequiredView(source, R.id.txt_msgcode, "field 'txtMsgcode' and method 'onViewClicked'");
    target.txtMsgcode = Utils.castView(view, R.id.txt_msgcode, "field 'txtMsgcode'", TextView.class);
    txtMsgcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The button that submits the entered SMS code for checking.
    view = Utils.findRequiredView(source, R.id.btn_check, "field 'btnCheck' and method 'onViewClicked'");
    target.btnCheck = Utils.castView(view, R.id.btn_check, "field 'btnCheck'", Button.class);
    btnCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Both pay-password entries route to onViewClicked, which tells them apart by id.
    view = Utils.findRequiredView(source, R.id.tv_pay_pwd, "field 'tvPayPwd' and method 'onViewClicked'");
    target.tvPayPwd = Utils.castView(view, R.id.tv_pay_pwd, "field 'tvPayPwd'", TextView.class);
    tvPayPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reset_pay_pwd, "field 'tvResetPayPwd' and method 'onViewClicked'");
    target.tvResetPayPwd = Utils.castView(view, R.id.tv_reset_pay_pwd, "field 'tvResetPayPwd'", TextView.class);
    tvResetPayPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Version and logout follow the same find, cast, store and listen pattern.
    view = Utils.findRequiredView(source, R.id.tv_current_version, "field 'tvCurrentVersion' and method 'onViewClicked'");
    target.tvCurrentVersion = Utils.castView(view, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
    tvCurrentVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'onViewClicked'");
    target.btnLogout = Utils.castView(view, R.id.btn_logout, "field 'btnLogout'", Button.class);
    btnLogoutView = view;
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
    // A second unbind call fails here, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Activity fields are cleared first, then each stored view loses its listener, so no listener
    // can call onViewClicked after unbinding.
    target.titlebar = null;
    target.tvUpdatePhone = null;
    target.tvUpdateLoginpwd = null;
    target.layoutLoginpwdCheck = null;
    target.tvCurrentPhone = null;
    target.etMsgcode = null;
    target.txtMsgcode = null;
    target.btnCheck = null;
    target.tvPayPwd = null;
    target.tvResetPayPwd = null;
    target.tvCurrentVersion = null;
    target.btnLogout = null;

    // The listeners hold target, so they are removed to let the views release the activity.
    tvUpdatePhoneView.setOnClickListener(null);
    tvUpdatePhoneView = null;
    tvUpdateLoginpwdView.setOnClickListener(null);
    tvUpdateLoginpwdView = null;
    txtMsgcodeView.setOnClickListener(null);
    txtMsgcodeView = null;
    btnCheckView.setOnClickListener(null);
    btnCheckView = null;
    tvPayPwdView.setOnClickListener(null);
    tvPayPwdView = null;
    tvResetPayPwdView.setOnClickListener(null);
    tvResetPayPwdView = null;
    tvCurrentVersionView.setOnClickListener(null);
    tvCurrentVersionView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;

    // Clearing target marks this binding as used up for the check at the start of unbind.
    this.target = null;
  }
}
