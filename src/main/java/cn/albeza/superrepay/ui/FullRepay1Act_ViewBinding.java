/*
 * Connects a FullRepay1Act screen to its inflated layout. The constructor looks up each required
 * view by id, stores eleven of them in the activity's fields, and sends clicks on four views to
 * the activity's single onViewClicked handler, which tells them apart by the clicked view. The
 * four clickable views are also kept here so that unbind can detach their listeners later. unbind
 * may run only once after construction; a second call throws.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;

public class FullRepay1Act_ViewBinding<T extends FullRepay1Act> implements Unbinder {
  /**
   * The bound activity. It becomes null once unbind has run, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Click targets are held only for unbind. btn_full_repay, layout_order and tv_personal_center
   * have no field on the activity, so these references are the only way to reach them afterwards.
   */
  private View viewLayoutRepay;

  private View viewBtnFullRepay;

  private View viewLayoutOrder;

  private View viewTvPersonalCenter;

  /**
   * Runs on the UI thread. Each lookup throws, naming the quoted field or method, if the id is
   * missing from source or the view has another class, so a layout that drops one of these ids
   * breaks the screen as it opens.
   */
  @UiThread
  public FullRepay1Act_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvAvailableCredit = Utils.findRequiredViewAsType(source, R.id.tv_available_credit, "field 'tvAvailableCredit'", TextView.class);
    target.tvTotalCredit = Utils.findRequiredViewAsType(source, R.id.tv_total_credit, "field 'tvTotalCredit'", TextView.class);
    target.sTvOrderno = Utils.findRequiredViewAsType(source, R.id.s_tv_orderno, "field 'sTvOrderno'", SuperTextView.class);
    target.orderStatus = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'orderStatus'", TextView.class);
    target.sTvTaskAmount = Utils.findRequiredViewAsType(source, R.id.s_tv_task_amount, "field 'sTvTaskAmount'", SuperTextView.class);
    target.sTvPoundage = Utils.findRequiredViewAsType(source, R.id.s_tv_poundage, "field 'sTvPoundage'", SuperTextView.class);
    target.sTvOrderType = Utils.findRequiredViewAsType(source, R.id.s_tv_order_type, "field 'sTvOrderType'", SuperTextView.class);
    target.sOrderTime = Utils.findRequiredViewAsType(source, R.id.s_order_time, "field 'sOrderTime'", SuperTextView.class);
    target.layoutRecentOrder = Utils.findRequiredViewAsType(source, R.id.layout_recent_order, "field 'layoutRecentOrder'", RelativeLayout.class);
    // layout_repay is both a field and a click target, so it is found once as a plain View, then
    // cast for the field and given the listener.
    view = Utils.findRequiredView(source, R.id.layout_repay, "field 'layoutRepay' and method 'onViewClicked'");
    target.layoutRepay = Utils.castView(view, R.id.layout_repay, "field 'layoutRepay'", LinearLayout.class);
    viewLayoutRepay = view;
    // Butter Knife's debouncing listener drops clicks that follow too closely on one just handled,
    // so a rapid double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.layoutNoData = Utils.findRequiredViewAsType(source, R.id.layout_no_data, "field 'layoutNoData'", LinearLayout.class);
    // Found without a cast because the activity keeps no field for this button; only its click is
    // bound.
    view = Utils.findRequiredView(source, R.id.btn_full_repay, "method 'onViewClicked'");
    viewBtnFullRepay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_order, "method 'onViewClicked'");
    viewLayoutOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_personal_center, "method 'onViewClicked'");
    viewTvPersonalCenter = view;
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
    // Checking first means a second call fails here, not on the already-null click views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAvailableCredit = null;
    target.tvTotalCredit = null;
    target.sTvOrderno = null;
    target.orderStatus = null;
    target.sTvTaskAmount = null;
    target.sTvPoundage = null;
    target.sTvOrderType = null;
    target.sOrderTime = null;
    target.layoutRecentOrder = null;
    target.layoutRepay = null;
    target.layoutNoData = null;

    // Removing each listener drops the view's reference to the activity before the view reference
    // itself is released.
    viewLayoutRepay.setOnClickListener(null);
    viewLayoutRepay = null;
    viewBtnFullRepay.setOnClickListener(null);
    viewBtnFullRepay = null;
    viewLayoutOrder.setOnClickListener(null);
    viewLayoutOrder = null;
    viewTvPersonalCenter.setOnClickListener(null);
    viewTvPersonalCenter = null;

    this.target = null;
  }
}
