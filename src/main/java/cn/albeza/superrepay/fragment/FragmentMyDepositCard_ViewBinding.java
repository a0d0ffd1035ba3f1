/*
 * Binds the ListView with id lv_deposit_card to FragmentMyDepositCard's lvDepositCard field and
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

public class FragmentMyDepositCard_ViewBinding<T extends FragmentMyDepositCard> implements Unbinder {
  protected T target;

  @UiThread
  public FragmentMyDepositCard_ViewBinding(T target, View source) {
    this.target = target;

    target.lvDepositCard = Utils.findRequiredViewAsType(source, R.id.lv_deposit_card, "field 'lvDepositCard'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvDepositCard = null;

    this.target = null;
  }
}
