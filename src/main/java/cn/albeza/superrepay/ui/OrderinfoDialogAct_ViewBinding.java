/*
 * Links an OrderinfoDialogAct instance to its layout. The constructor looks up every view by id
 * and stores it in the matching field of the target, and routes both button clicks to
 * onViewClicked. unbind undoes all of it: it clears the fields, detaches the click listeners and
 * drops the target, so it can run only once per binding. The two button views are kept in their
 * own fields so unbind can still reach them after the target's fields are cleared.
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

/**
 * Call unbind exactly once, after the target's views are no longer used; a second call throws.
 */
public class OrderinfoDialogAct_ViewBinding<T extends OrderinfoDialogAct> implements Unbinder {
    protected T target;

    /**
     * The stop button view, kept so unbind can remove its listener.
     */
    private View viewBtnStop;

    private View viewBtnSure;

    @UiThread
    public OrderinfoDialogAct_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each lookup throws with its description string if the view is missing or has the wrong
        // type, so a layout that lacks one of these ids fails here, when the screen is created.
        target.sTvOrderno = Utils.findRequiredViewAsType(source, R.id.s_tv_orderno, "field 'sTvOrderno'", SuperTextView.class);
        target.sTvDetailedinfo = Utils.findRequiredViewAsType(source, R.id.stv_detailedinfo, "field 'sTvDetailedinfo'", SuperTextView.class);
        target.sTvId = Utils.findRequiredViewAsType(source, R.id.s_tv_id, "field 'sTvId'", SuperTextView.class);
        target.sTvName = Utils.findRequiredViewAsType(source, R.id.s_tv_name, "field 'sTvName'", SuperTextView.class);
        target.sTvTaskamount = Utils.findRequiredViewAsType(source, R.id.s_tv_taskamount, "field 'sTvTaskamount'", SuperTextView.class);
        target.sTvCashDeposit = Utils.findRequiredViewAsType(source, R.id.s_tv_cashDeposit, "field 'sTvCashDeposit'", SuperTextView.class);
        target.sTvPoundage = Utils.findRequiredViewAsType(source, R.id.s_tv_poundage, "field 'sTvPoundage'", SuperTextView.class);
        target.sTvCashDepositpercent = Utils.findRequiredViewAsType(source, R.id.s_tv_cashDepositpercent, "field 'sTvCashDepositpercent'", SuperTextView.class);
        target.sTvOrderstatus = Utils.findRequiredViewAsType(source, R.id.s_tv_status, "field 'sTvOrderstatus'", SuperTextView.class);
        target.sTvRepaymentTime = Utils.findRequiredViewAsType(source, R.id.s_tv_repaymentTime, "field 'sTvRepaymentTime'", SuperTextView.class);
        target.sTvRepaymentask = Utils.findRequiredViewAsType(source, R.id.s_tv_repaymentask, "field 'sTvRepaymentask'", SuperTextView.class);
        target.sTvCreateTime = Utils.findRequiredViewAsType(source, R.id.s_tv_createTime, "field 'sTvCreateTime'", SuperTextView.class);
        // The view is found once and used both as the field value and as the click source, which
        // is why its description names the field and the method.
        view = Utils.findRequiredView(source, R.id.btn_stop, "field 'btnStop' and method 'onViewClicked'");
        target.btnStop = Utils.castView(view, R.id.btn_stop, "field 'btnStop'", Button.class);
        viewBtnStop = view;
        // A debouncing listener drops a second click that comes in right after the first, so one
        // quick double tap calls onViewClicked once and cannot, for example, open the terminate
        // dialog twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_sure, "field 'btnSure' and method 'onViewClicked'");
        target.btnSure = Utils.castView(view, R.id.btn_sure, "field 'btnSure'", Button.class);
        viewBtnSure = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.sTvOrderno = null;
        target.sTvDetailedinfo = null;
        target.sTvId = null;
        target.sTvName = null;
        target.sTvTaskamount = null;
        target.sTvCashDeposit = null;
        target.sTvPoundage = null;
        target.sTvCashDepositpercent = null;
        target.sTvOrderstatus = null;
        target.sTvRepaymentTime = null;
        target.sTvRepaymentask = null;
        target.sTvCreateTime = null;
        target.btnStop = null;
        target.btnSure = null;

        // Listeners are removed from the saved views, since the target's button fields were just
        // set to null.
        viewBtnStop.setOnClickListener(null);
        viewBtnStop = null;
        viewBtnSure.setOnClickListener(null);
        viewBtnSure = null;

        // Clearing the target last is what makes a later unbind call fail the null check above.
        this.target = null;
    }
}
