/*
 * Binds ForgetAct's views from the root view. Clicks on the SMS-code label, the submit button and
 * the change-image text all go to forgetClick, which tells them apart by view id. The three
 * clickable views are kept in fields only so unbind can remove their listeners; the other six
 * bindings are plain field assignments. unbind may run only once, and it then nulls every field it
 * set.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.view.TitleBar;

public class ForgetAct_ViewBinding<T extends ForgetAct> implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; null marks the binding as already
   * released.
   */
  protected T target;

  private View txtForgetMsgcodeView;

  private View btnForgetView;

  private View txtChangeimageView;

  @UiThread
  public ForgetAct_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view, so the same found instance is both cast into the field and
    // given the listener.
    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
    target.etForgetPhone = Utils.findRequiredViewAsType(source, R.id.et_forget_phone, "field 'etForgetPhone'", EditText.class);
    target.etForgetMsgcode = Utils.findRequiredViewAsType(source, R.id.et_forget_msgcode, "field 'etForgetMsgcode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.txt_forget_msgcode, "field 'txtForgetMsgcode' and method 'forgetClick'");
    target.txtForgetMsgcode = Utils.castView(view, R.id.txt_forget_msgcode, "field 'txtForgetMsgcode'", TextView.class);
    txtForgetMsgcodeView = view;
    // Each listener captures target and forwards the tapped view to forgetClick.
    // DebouncingOnClickListener ignores further taps until it re-enables itself on the main
    // thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgetClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_forget, "field 'btnForget' and method 'forgetClick'");
    target.btnForget = Utils.castView(view, R.id.btn_forget, "field 'btnForget'", Button.class);
    btnForgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgetClick(v);
      }
    });
    target.etxtImagecode = Utils.findRequiredViewAsType(source, R.id.etxt_imagecode, "field 'etxtImagecode'", EditText.class);
    target.ivewCode = Utils.findRequiredViewAsType(source, R.id.ivew_code, "field 'ivewCode'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.txt_changeimage, "field 'txtChangeimage' and method 'forgetClick'");
    target.txtChangeimage = Utils.castView(view, R.id.txt_changeimage, "field 'txtChangeimage'", TextView.class);
    txtChangeimageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgetClick(v);
      }
    });
    target.layoutForgetImagecode = Utils.findRequiredViewAsType(source, R.id.layout_forget_imagecode, "field 'layoutForgetImagecode'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws here instead of failing later on the already-null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.etForgetPhone = null;
    target.etForgetMsgcode = null;
    target.txtForgetMsgcode = null;
    target.btnForget = null;
    target.etxtImagecode = null;
    target.ivewCode = null;
    target.txtChangeimage = null;
    target.layoutForgetImagecode = null;

    // Detaching the listeners releases the captured target, which the views would otherwise keep
    // reachable after unbind.
    txtForgetMsgcodeView.setOnClickListener(null);
    txtForgetMsgcodeView = null;
    btnForgetView.setOnClickListener(null);
    btnForgetView = null;
    txtChangeimageView.setOnClickListener(null);
    txtChangeimageView = null;
  }
}
