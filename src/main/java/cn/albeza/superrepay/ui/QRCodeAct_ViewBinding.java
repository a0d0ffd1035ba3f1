/*
 * Connects QRCodeAct's tvMerchantName and ivQrCode fields to the TextView tv_merchant_name and the
 * ImageView iv_qr_code found in source. A missing view or wrong type fails with an error naming
 * the field. unbind nulls both fields and the target, so calling it twice throws
 * IllegalStateException.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

public class QRCodeAct_ViewBinding<T extends QRCodeAct> implements Unbinder {
  protected T target;

  @UiThread
  public QRCodeAct_ViewBinding(T target, View source) {
    this.target = target;

    target.tvMerchantName = Utils.findRequiredViewAsType(source, R.id.tv_merchant_name, "field 'tvMerchantName'", TextView.class);
    target.ivQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.tvMerchantName = null;
    target.ivQrCode = null;

    this.target = null;
  }
}
