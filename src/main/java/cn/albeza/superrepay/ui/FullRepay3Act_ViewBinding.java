/*
 * Binds FullRepay3Act's four plan rows to the activity's fields and sends taps on the cancel icon
 * and the next-step button to its onViewClicked, which closes the screen or requests plan
 * generation. unbind clears the rows, removes both listeners and throws if it is called twice.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;

public class FullRepay3Act_ViewBinding<T extends FullRepay3Act> implements Unbinder {
  protected T target;

  /**
   * Neither clickable view has a field in the activity, so these references are kept only for
   * unbind.
   */
  private View viewIvCancel;

  private View viewBtnNextStep;

  @UiThread
  public FullRepay3Act_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.sTvPlanRepay = Utils.findRequiredViewAsType(source, R.id.s_tv_plan_repay, "field 'sTvPlanRepay'", SuperTextView.class);
    target.sTvFee = Utils.findRequiredViewAsType(source, R.id.s_tv_fee, "field 'sTvFee'", SuperTextView.class);
    target.sTvRepayDate = Utils.findRequiredViewAsType(source, R.id.s_tv_repay_date, "field 'sTvRepayDate'", SuperTextView.class);
    target.sTvRepayCycle = Utils.findRequiredViewAsType(source, R.id.s_tv_repay_cycle, "field 'sTvRepayCycle'", SuperTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_cancel, "method 'onViewClicked'");
    viewIvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_step, "method 'onViewClicked'");
    viewBtnNextStep = view;
    // Debounced, so a quick double tap on next step calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Checked first so that a repeated unbind fails here rather than on the already-null views
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sTvPlanRepay = null;
    target.sTvFee = null;
    target.sTvRepayDate = null;
    target.sTvRepayCycle = null;

    viewIvCancel.setOnClickListener(null);
    viewIvCancel = null;
    viewBtnNextStep.setOnClickListener(null);
    viewBtnNextStep = null;

    this.target = null;
  }
}
