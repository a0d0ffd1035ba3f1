/*
 * Wires CalendarAct's annotated fields to views looked up by id in the source view, and routes
 * clicks on the cancel and confirm views to onViewClicked through DebouncingOnClickListener.
 * unbind reverses this: it nulls every bound field, detaches both click listeners and drops the
 * target, and throws if bindings were already cleared.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.view.ScrollGridView;

public class CalendarAct_ViewBinding<T extends CalendarAct> implements Unbinder {
  protected T target;

  /**
   * Keeps the cancel view so unbind can remove its click listener.
   */
  private View view2131755264;

  /**
   * Keeps the confirm view so unbind can remove its click listener.
   */
  private View view2131755266;

  @UiThread
  public CalendarAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups fail, using the given description, if the id is absent or the view
    // has the wrong type. Every field must therefore exist in the inflated layout.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    view2131755264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onViewClicked'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    view2131755266 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMonth01 = Utils.findRequiredViewAsType(source, R.id.tv_month_01, "field 'tvMonth01'", TextView.class);
    target.gvMonth01 = Utils.findRequiredViewAsType(source, R.id.gv_month_01, "field 'gvMonth01'", ScrollGridView.class);
    target.ll01 = Utils.findRequiredViewAsType(source, R.id.ll_01, "field 'll01'", LinearLayout.class);
    target.tvMonth02 = Utils.findRequiredViewAsType(source, R.id.tv_month_02, "field 'tvMonth02'", TextView.class);
    target.gvMonth02 = Utils.findRequiredViewAsType(source, R.id.gv_month_02, "field 'gvMonth02'", ScrollGridView.class);
    target.ll02 = Utils.findRequiredViewAsType(source, R.id.ll_02, "field 'll02'", LinearLayout.class);
    target.tvMonth03 = Utils.findRequiredViewAsType(source, R.id.tv_month_03, "field 'tvMonth03'", TextView.class);
    target.gvMonth03 = Utils.findRequiredViewAsType(source, R.id.gv_month_03, "field 'gvMonth03'", ScrollGridView.class);
    target.ll03 = Utils.findRequiredViewAsType(source, R.id.ll_03, "field 'll03'", LinearLayout.class);
  }

  /**
   * Must be called at most once. A second call finds target null and throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCancel = null;
    target.tvDate = null;
    target.tvConfirm = null;
    target.tvMonth01 = null;
    target.gvMonth01 = null;
    target.ll01 = null;
    target.tvMonth02 = null;
    target.gvMonth02 = null;
    target.ll02 = null;
    target.tvMonth03 = null;
    target.gvMonth03 = null;
    target.ll03 = null;

    // Removing the listeners stops later clicks from reaching a target whose views were already
    // nulled.
    view2131755264.setOnClickListener(null);
    view2131755264 = null;
    view2131755266.setOnClickListener(null);
    view2131755266 = null;

    this.target = null;
  }
}
