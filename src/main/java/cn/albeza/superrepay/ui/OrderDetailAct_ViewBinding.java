/*
 * Binds OrderDetailAct's title bar, list and no-data text to views found in source, and fails if
 * any id is missing or has another view type. unbind sets these fields back to null, which is what
 * showEmptyView checks for, and it throws if called a second time.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.view.TitleBar;

import medusa.theone.waterdroplistview.view.WaterDropListView;

public class OrderDetailAct_ViewBinding<T extends OrderDetailAct> implements Unbinder {

    protected T target;

    @UiThread
    public OrderDetailAct_ViewBinding(T target, View source) {
        this.target = target;

        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
        target.lvOrderDetail = Utils.findRequiredViewAsType(source, R.id.lv_order_detail, "field 'lvOrderDetail'", WaterDropListView.class);
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A repeated unbind fails fast here because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.titlebar = null;
        target.lvOrderDetail = null;
        target.tvNoData = null;

        this.target = null;
    }
}
