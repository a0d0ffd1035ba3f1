/*
 * Each lookup is required, so the constructor throws if the layout lacks any of the nine ids. The
 * two buttons share one debounced handler, which tells them apart by view id. unbind clears the
 * fields and detaches both listeners, and it works only once.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.view.TitleBar;

/**
 * Binds the CreditRepay1Act layout views to the activity's fields. Clicks on the preview and
 * next-step buttons go to onViewClicked.
 */
public class CreditRepay1Act_ViewBinding<T extends CreditRepay1Act> implements Unbinder {
  protected T target;

  /**
   * These references outlive the target's fields being nulled, so unbind can still reach the views
   * to remove their listeners.
   */
  private View btnPreviewPlanView;

  private View btnNextStepView;

  @UiThread
  public CreditRepay1Act_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleBar.class);
    target.sTvRepayCard = Utils.findRequiredViewAsType(source, R.id.s_tv_repay_card, "field 'sTvRepayCard'", SuperTextView.class);
    target.sTvRepayCycle = Utils.findRequiredViewAsType(source, R.id.s_tv_repay_cycle, "field 'sTvRepayCycle'", SuperTextView.class);
    target.etRepayAmount = Utils.findRequiredViewAsType(source, R.id.et_repay_amount, "field 'etRepayAmount'", EditText.class);
    // Uses findRequiredView followed by castView rather than findRequiredViewAsType, because the
    // raw view is also kept for the listener. The description names both the field and the method
    // so a missing id gives a clear error.
    view = Utils.findRequiredView(source, R.id.btn_preview_plan, "field 'btnPreviewPlan' and method 'onViewClicked'");
    target.btnPreviewPlan = Utils.castView(view, R.id.btn_preview_plan, "field 'btnPreviewPlan'", Button.class);
    btnPreviewPlanView = view;
    // The listener captures target, the final constructor parameter, so it keeps calling the same
    // activity until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.sTvFee = Utils.findRequiredViewAsType(source, R.id.s_tv_fee, "field 'sTvFee'", SuperTextView.class);
    target.sTvRepayDate = Utils.findRequiredViewAsType(source, R.id.s_tv_repay_date, "field 'sTvRepayDate'", SuperTextView.class);
    target.sTvRemark = Utils.findRequiredViewAsType(source, R.id.s_tv_remark, "field 'sTvRemark'", SuperTextView.class);
    view = Utils.findRequiredView(source, R.id.btn_next_step, "field 'btnNextStep' and method 'onViewClicked'");
    target.btnNextStep = Utils.castView(view, R.id.btn_next_step, "field 'btnNextStep'", Button.class);
    btnNextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second call throws even if this one stops
    // partway through.
    this.target = null;

    target.titleBar = null;
    target.sTvRepayCard = null;
    target.sTvRepayCycle = null;
    target.etRepayAmount = null;
    target.btnPreviewPlan = null;
    target.sTvFee = null;
    target.sTvRepayDate = null;
    target.sTvRemark = null;
    target.btnNextStep = null;

    // Without this, the buttons would keep the anonymous listener and, through it, the activity.
    btnPreviewPlanView.setOnClickListener(null);
    btnPreviewPlanView = null;
    btnNextStepView.setOnClickListener(null);
    btnNextStepView = null;
  }
}
