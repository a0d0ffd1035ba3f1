/*
 * Links WelcomeAct's constraintLayout field to the main_layout view of a given root and clears it
 * again. Butter Knife's findRequiredViewAsType throws if that view is missing or has the wrong
 * type. unbind may run only once; a second call throws IllegalStateException.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

public class WelcomeAct_ViewBinding<T extends WelcomeAct> implements Unbinder {
  protected T target;

  @UiThread
  public WelcomeAct_ViewBinding(T target, View source) {
    this.target = target;

    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'constraintLayout'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.constraintLayout = null;

    // Clearing the target is what makes a second unbind call fail the null check above.
    this.target = null;
  }
}
