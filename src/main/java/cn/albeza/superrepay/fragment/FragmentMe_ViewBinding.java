/*
 * Binds the views of the FragmentMe layout into the fragment's fields and sends clicks on the
 * btn_tixian button to its fragmentMyClick method; unbind undoes all of it. The constructor needs
 * the inflated layout, since each lookup searches source, and unbind may run only once per
 * binding, after which target is null.
 */
package cn.albeza.superrepay.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.view.ScrollGridView;

import com.ralmemex.android.view.TitleBar;

public class FragmentMe_ViewBinding<T extends FragmentMe> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  protected T target;

  /**
   * Kept apart from target.btnTixian so unbind can still detach the click listener after the
   * fragment's field has been nulled.
   */
  private View btnTixianView;

  @UiThread
  public FragmentMe_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the quoted field if the id is absent from source or
    // the view is not of the given class, so a layout change shows up here and not as a later
    // null.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.tvMyicon = Utils.findRequiredViewAsType(source, R.id.tv_myicon, "field 'tvMyicon'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
    target.rlMyName = Utils.findRequiredViewAsType(source, R.id.rl_my_name, "field 'rlMyName'", RelativeLayout.class);
    // Found as a plain View first because the same view feeds both the field cast and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_tixian, "field 'btnTixian' and method 'fragmentMyClick'");
    target.btnTixian = Utils.castView(view, R.id.btn_tixian, "field 'btnTixian'", Button.class);
    btnTixianView = view;
    // The debouncing listener drops a repeat click that arrives before the first one has been
    // handled, so a double tap does not run fragmentMyClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fragmentMyClick(v);
      }
    });
    target.rlBalance = Utils.findRequiredViewAsType(source, R.id.rl_balance, "field 'rlBalance'", RelativeLayout.class);
    target.tvMyBalance = Utils.findRequiredViewAsType(source, R.id.tv_my_balance, "field 'tvMyBalance'", TextView.class);
    target.tvMyFrozen = Utils.findRequiredViewAsType(source, R.id.tv_my_frozen, "field 'tvMyFrozen'", TextView.class);
    target.gvMyShop = Utils.findRequiredViewAsType(source, R.id.gv_my_shop, "field 'gvMyShop'", ScrollGridView.class);
    target.shopRlBanner = Utils.findRequiredViewAsType(source, R.id.shop_rl_banner, "field 'shopRlBanner'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.tvMyicon = null;
    target.tvName = null;
    target.tvNumber = null;
    target.rlMyName = null;
    target.btnTixian = null;
    target.rlBalance = null;
    target.tvMyBalance = null;
    target.tvMyFrozen = null;
    target.gvMyShop = null;
    target.shopRlBanner = null;

    // Removing the listener drops the anonymous class's reference to the fragment, which it holds
    // through target.
    btnTixianView.setOnClickListener(null);
    btnTixianView = null;

    this.target = null;
  }
}
