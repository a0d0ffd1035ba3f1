/*
 * Connects OrderDetail2Activity's fields to views in a layout and routes taps on the repay button
 * to onViewClicked. The constructor looks up each id in source, checks its type and assigns it to
 * the target. unbind nulls every field, detaches the click listener and clears target, so a second
 * unbind throws.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;

public class OrderDetail2Activity_ViewBinding<T extends OrderDetail2Activity> implements Unbinder {

    protected T target;
    /**
     * Kept so that unbind can remove the click listener set in the constructor.
     */
    private View viewBtnRepay;

    @UiThread
    public OrderDetail2Activity_ViewBinding(final T target, View source) {
        this.target = target;

        target.sTvOrderno = Utils.findRequiredViewAsType(source, R.id.s_tv_orderno, "field 'sTvOrderno'", SuperTextView.class);
        target.sTvId = Utils.findRequiredViewAsType(source, R.id.s_tv_id, "field 'sTvId'", SuperTextView.class);
        target.sTvName = Utils.findRequiredViewAsType(source, R.id.s_tv_name, "field 'sTvName'", SuperTextView.class);
        target.sTvTaskamount = Utils.findRequiredViewAsType(source, R.id.s_tv_taskamount, "field 'sTvTaskamount'", SuperTextView.class);
        target.sTvCashDeposit = Utils.findRequiredViewAsType(source, R.id.s_tv_cashDeposit, "field 'sTvCashDeposit'", SuperTextView.class);
        target.sTvPoundage = Utils.findRequiredViewAsType(source, R.id.s_tv_poundage, "field 'sTvPoundage'", SuperTextView.class);
        target.sTvCashDepositpercent = Utils.findRequiredViewAsType(source, R.id.s_tv_cashDepositpercent, "field 'sTvCashDepositpercent'", SuperTextView.class);
        target.sTvStatus = Utils.findRequiredViewAsType(source, R.id.s_tv_status, "field 'sTvStatus'", SuperTextView.class);
        target.sTvRepaymentTime = Utils.findRequiredViewAsType(source, R.id.s_tv_repaymentTime, "field 'sTvRepaymentTime'", SuperTextView.class);
        target.sTvRepaymentask = Utils.findRequiredViewAsType(source, R.id.s_tv_repaymentask, "field 'sTvRepaymentask'", SuperTextView.class);
        target.sTvCreateTime = Utils.findRequiredViewAsType(source, R.id.s_tv_createTime, "field 'sTvCreateTime'", SuperTextView.class);
        // The button is first fetched as a plain View so one reference can be cast into btnRepay
        // and also get the listener; the description names both uses for the error message.
        View view = Utils.findRequiredView(source, R.id.btn_repay, "field 'btnRepay' and method 'onViewClicked'");
        target.btnRepay = Utils.castView(view, R.id.btn_repay, "field 'btnRepay'", Button.class);
        viewBtnRepay = view;

        // Butterknife's debouncing listener ignores repeat taps that arrive before it re-enables
        // itself, so a quick double tap does not open the web view twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, which would otherwise act on a cleared binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.sTvOrderno = null;
        target.sTvId = null;
        target.sTvName = null;
        target.sTvTaskamount = null;
        target.sTvCashDeposit = null;
        target.sTvPoundage = null;
        target.sTvCashDepositpercent = null;
        target.sTvStatus = null;
        target.sTvRepaymentTime = null;
        target.sTvRepaymentask = null;
        target.sTvCreateTime = null;
        target.btnRepay = null;

        // Detaching the listener drops the anonymous listener's reference to the activity.
        viewBtnRepay.setOnClickListener(null);
        viewBtnRepay = null;

        this.target = null;
    }
}
