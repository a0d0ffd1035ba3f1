/*
 * Binds the ListView with id lv_credit_card to FragmentMyCreditCard's lvCreditCard field and
 * clears it again in unbind. The lookup throws if the view is missing or is not a ListView, and a
 * second unbind throws because target is already null.
 */
package cn.albeza.superrepay.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

public class FragmentMyCreditCard_ViewBinding<T extends FragmentMyCreditCard> implements Unbinder {
  protected T target;

  @UiThread
  public FragmentMyCreditCard_ViewBinding(T target, View source) {
    this.target = target;

    target.lvCreditCard = Utils.findRequiredViewAsType(source, R.id.lv_credit_card, "field 'lvCreditCard'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvCreditCard = null;

    this.target = null;
  }
}
