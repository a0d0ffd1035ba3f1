/*
 * Wires PerfectRepay3Act to its layout: the constructor looks up each annotated view by id, casts
 * it to the field's type and stores it. It also attaches a click listener on the next-step button
 * that calls onViewClicked. unbind reverses this, clearing each field and the listener, and may
 * run only once.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.view.TitleBar;

public class PerfectRepay3Act_ViewBinding<T extends PerfectRepay3Act> implements Unbinder {
  protected T target;

  private View nextStepView;

  @UiThread
  public PerfectRepay3Act_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.sTvAmount = Utils.findRequiredViewAsType(source, R.id.s_tv_amount, "field 'sTvAmount'", TextView.class);
    target.sTvFee = Utils.findRequiredViewAsType(source, R.id.s_tv_fee, "field 'sTvFee'", TextView.class);
    target.sTvFirstTradeAmount = Utils.findRequiredViewAsType(source, R.id.s_tv_first_trade_amount, "field 'sTvFirstTradeAmount'", TextView.class);
    target.sTvTradeAmount = Utils.findRequiredViewAsType(source, R.id.s_tv_trade_amount, "field 'sTvTradeAmount'", TextView.class);
    target.sTvPlanTime = Utils.findRequiredViewAsType(source, R.id.s_tv_plan_time, "field 'sTvPlanTime'", TextView.class);
    target.sTvRepayCycle = Utils.findRequiredViewAsType(source, R.id.s_tv_repay_cycle, "field 'sTvRepayCycle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_next_step, "field 'btnNextStep' and method 'onViewClicked'");
    target.btnNextStep = Utils.castView(view, R.id.btn_next_step, "field 'btnNextStep'", Button.class);
    // Kept so unbind can detach the listener from this exact view after the target's field is
    // cleared.
    nextStepView = view;
    // ButterKnife's debouncing listener drops clicks that arrive before its re-enable post runs on
    // the main thread, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.perfect_scroll, "field 'scrollView'", ScrollView.class);
    target.layoutHeader = Utils.findRequiredViewAsType(source, R.id.layout_head, "field 'layoutHeader'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar = null;
    target.rvList = null;
    target.sTvAmount = null;
    target.sTvFee = null;
    target.sTvFirstTradeAmount = null;
    target.sTvTradeAmount = null;
    target.sTvPlanTime = null;
    target.sTvRepayCycle = null;
    target.btnNextStep = null;
    target.scrollView = null;
    target.layoutHeader = null;

    // Removing the listener stops the button from holding a reference back to the activity through
    // this binding.
    nextStepView.setOnClickListener(null);
    nextStepView = null;

    this.target = null;
  }
}
