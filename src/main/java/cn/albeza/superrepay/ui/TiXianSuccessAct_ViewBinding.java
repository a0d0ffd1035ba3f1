/*
 * ButterKnife-style binding for TiXianSuccessAct. The constructor looks up the title bar, two
 * LinearLayout panels with their texts, an amount and date detail row of TextViews, and one
 * button. Only btn_tixian gets a click listener, which calls the activity's onViewClicked. unbind
 * clears all fields and detaches that one listener.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.view.TitleBar;

public class TiXianSuccessAct_ViewBinding<T extends TiXianSuccessAct> implements Unbinder {
  protected T target;

  /**
   * Kept because btn_tixian is the only view with a listener, and unbind needs it to remove that
   * listener.
   */
  private View btnTixianView;

  @UiThread
  public TiXianSuccessAct_ViewBinding(final T target, View source) {
    this.target = target;

    // Every lookup here is required, so a layout without any of these ids fails at bind time and
    // names the field.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.llTixianSuccess = Utils.findRequiredViewAsType(source, R.id.ll_tixian_success, "field 'llTixianSuccess'", LinearLayout.class);
    target.tvTixianSuccess = Utils.findRequiredViewAsType(source, R.id.tv_tixian_success, "field 'tvTixianSuccess'", TextView.class);
    target.llTixianSuccessContent = Utils.findRequiredViewAsType(source, R.id.ll_tixian_success_content, "field 'llTixianSuccessContent'", LinearLayout.class);
    target.llTixianFailure = Utils.findRequiredViewAsType(source, R.id.ll_tixian_failure, "field 'llTixianFailure'", LinearLayout.class);
    target.tvFailMsg = Utils.findRequiredViewAsType(source, R.id.tv_fail_msg, "field 'tvFailMsg'", TextView.class);
    // Looked up as a plain View, stored, and then cast, so the same instance is both the field and
    // the listener holder.
    btnTixianView = Utils.findRequiredView(source, R.id.btn_tixian, "field 'btnTixian' and method 'onViewClicked'");
    target.btnTixian = Utils.castView(btnTixianView, R.id.btn_tixian, "field 'btnTixian'", Button.class);
    // The debouncing listener drops rapid repeat clicks before passing the click on to
    // onViewClicked.
    btnTixianView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The remaining TextViews only display values and take no clicks.
    target.tvTvRepaymentCycle = Utils.findRequiredViewAsType(source, R.id.tv_tv_repayment_cycle, "field 'tvTvRepaymentCycle'", TextView.class);
    target.tvRepaymentTime = Utils.findRequiredViewAsType(source, R.id.tv_repayment_time, "field 'tvRepaymentTime'", TextView.class);
    target.tvRepayment = Utils.findRequiredViewAsType(source, R.id.tv_repayment, "field 'tvRepayment'", TextView.class);
    target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", TextView.class);
    target.tvBond = Utils.findRequiredViewAsType(source, R.id.tv_bond, "field 'tvBond'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    target.tvPoundage = Utils.findRequiredViewAsType(source, R.id.tv_poundage, "field 'tvPoundage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.llTixianSuccess = null;
    target.tvTixianSuccess = null;
    target.llTixianSuccessContent = null;
    target.llTixianFailure = null;
    target.tvFailMsg = null;
    target.btnTixian = null;
    target.tvTvRepaymentCycle = null;
    target.tvRepaymentTime = null;
    target.tvRepayment = null;
    target.tvOrder = null;
    target.tvBond = null;
    target.tvTotal = null;
    target.tvPoundage = null;

    // The listener holds target, so it is removed before the reference is dropped.
    btnTixianView.setOnClickListener(null);
    btnTixianView = null;

    this.target = null;
  }
}
