/*
 * Binds the rg_card radio group into FragmentMyCard when the binding is created and clears that
 * field on unbind. A second unbind throws IllegalStateException because target is set to null
 * after the first.
 */
package cn.albeza.superrepay.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

public class FragmentMyCard_ViewBinding<T extends FragmentMyCard> implements Unbinder {
  protected T target;

  @UiThread
  public FragmentMyCard_ViewBinding(T target, View source) {
    this.target = target;

    target.rgCard = Utils.findRequiredViewAsType(source, R.id.rg_card, "field 'rgCard'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rgCard = null;

    this.target = null;
  }
}
