/*
 * ButterKnife-style binding for RepaymentRecordAct. The constructor looks up the title bar, the
 * record list and the "no data" text in the source view and stores them in the activity's fields.
 * unbind clears those fields again.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.view.TitleBar;

public class RepaymentRecordAct_ViewBinding<T extends RepaymentRecordAct> implements Unbinder {

    protected T target;

    @UiThread
    public RepaymentRecordAct_ViewBinding(T target, View source) {
        this.target = target;

        // A required lookup: if the id is missing or the view has a different type, it fails and
        // names the field in the message.
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
        target.rvRepaymentRecord = Utils.findRequiredViewAsType(source, R.id.rv_repayment_record, "field 'rvRepaymentRecord'", RecyclerView.class);
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleBar = null;
        target.rvRepaymentRecord = null;
        target.tvNoData = null;

        this.target = null;
    }
}
