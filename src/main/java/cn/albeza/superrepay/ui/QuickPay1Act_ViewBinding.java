/*
 * Binds four views of QuickPay1Act: the number pad, money text, recycler view and merchant
 * category layout. No click listeners are set, so unbind only clears the fields and the target,
 * and throws if called twice.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.view.MyCustomRecyclerView;
import cn.albeza.superrepay.view.Numpad;

public class QuickPay1Act_ViewBinding<T extends QuickPay1Act> implements Unbinder {
  protected T target;

  @UiThread
  public QuickPay1Act_ViewBinding(T target, View source) {
    this.target = target;

    target.numPad = Utils.findRequiredViewAsType(source, R.id.num_pad, "field 'numPad'", Numpad.class);
    // tv_money comes from the v2_pay_library R class rather than the app's own, so the layout must
    // contain that library id.
    target.tvMoney = Utils.findRequiredViewAsType(source, com.albeza.v2_pay_library.R.id.tv_money, "field 'tvMoney'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", MyCustomRecyclerView.class);
    target.llMerchantCategory = Utils.findRequiredViewAsType(source, R.id.ll_merchant_category, "field 'llMerchantCategory'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this the four fields stay null until the activity binds again.
    target.numPad = null;
    target.tvMoney = null;
    target.recyclerView = null;
    target.llMerchantCategory = null;

    this.target = null;
  }
}
