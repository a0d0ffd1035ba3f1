/*
 * Binds FeeQuotaAct's fee list view from the root view and nulls it on unbind. A second unbind
 * throws IllegalStateException because target is already null.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

public class FeeQuotaAct_ViewBinding<T extends FeeQuotaAct> implements Unbinder {
  protected T target;

  @UiThread
  public FeeQuotaAct_ViewBinding(T target, View source) {
    this.target = target;

    // Fails with an exception naming lvFeeQuota if the layout lacks that id.
    target.lvFeeQuota = Utils.findRequiredViewAsType(source, R.id.lv_fee_quota, "field 'lvFeeQuota'", ListView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvFeeQuota = null;
  }
}
