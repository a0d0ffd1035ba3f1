/*
 * Binds rg_home from the inflated view into HomeSecondActivity.rgHome and clears it again on
 * unbind. findRequiredViewAsType fails if the view is missing or is of another type.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

public class HomeSecondActivity_ViewBinding<T extends HomeSecondActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HomeSecondActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rgHome = Utils.findRequiredViewAsType(source, R.id.rg_home, "field 'rgHome'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rgHome = null;

    this.target = null;
  }
}
