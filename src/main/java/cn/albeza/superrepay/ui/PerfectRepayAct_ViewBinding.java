/*
 * Connects PerfectRepayAct's lvCreditCard field to the ListView with id lv_credit_card inside
 * source, failing with an error naming the field if the view is absent or of another type. unbind
 * clears the field and the target, so a second call throws IllegalStateException.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

public class PerfectRepayAct_ViewBinding<T extends PerfectRepayAct> implements Unbinder {
  protected T target;

  @UiThread
  public PerfectRepayAct_ViewBinding(T target, View source) {
    this.target = target;

    target.lvCreditCard = Utils.findRequiredViewAsType(source, R.id.lv_credit_card, "field 'lvCreditCard'", ListView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.lvCreditCard = null;

    this.target = null;
  }
}
