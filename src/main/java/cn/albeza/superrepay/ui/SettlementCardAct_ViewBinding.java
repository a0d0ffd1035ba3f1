/*
 * Built with the activity and its root view, this binder writes each bound view into the
 * activity's package-private fields and keeps the two clickable views so their listeners can be
 * removed later. unbind may run only once, and afterwards the activity's view fields are null.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

/**
 * Butter Knife binding: looks up the views by id and wires tv_cancel to confirmCardClick and
 * tv_cancel_1 to onViewClicked. unbind undoes both.
 */
public class SettlementCardAct_ViewBinding<T extends SettlementCardAct> implements Unbinder
{
    /**
     * Set to null at the end of unbind, and that null is how a second unbind is detected.
     */
    protected T target;

    /**
     * Held only so unbind can clear the click listener; the activity's own tvCancel field is
     * cleared separately.
     */
    private View viewTvCancel;

    private View viewTvCancel1;

    @UiThread
    public SettlementCardAct_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks this id, and the description string names
        // the field and method in that error.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'confirmCardClick'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        viewTvCancel = view;
        // The debouncing listener ignores further clicks until the current one has been handled. A
        // double tap cannot run confirmCardClick twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.confirmCardClick(v);
            }
        });
        // These three views have no click handlers, so only their fields are set and no extra view
        // reference is kept.
        target.settBankcardListview = Utils.findRequiredViewAsType(source, R.id.sett_bankcard_listview, "field 'settBankcardListview'", ListView.class);
        target.tvHeadTitle = Utils.findRequiredViewAsType(source, R.id.tv_head_title, "field 'tvHeadTitle'", TextView.class);
        target.tvHeadLeft = Utils.findRequiredViewAsType(source, R.id.tv_head_left, "field 'tvHeadLeft'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_cancel_1, "field 'tvCancel1' and method 'onViewClicked'");
        target.tvCancel1 = Utils.castView(view, R.id.tv_cancel_1, "field 'tvCancel1'", TextView.class);
        viewTvCancel1 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.tvCancel = null;
        target.settBankcardListview = null;
        target.tvHeadTitle = null;
        target.tvHeadLeft = null;
        target.tvCancel1 = null;

        // Clearing the listener drops the anonymous class's captured reference to the activity.
        viewTvCancel.setOnClickListener(null);
        viewTvCancel = null;
        viewTvCancel1.setOnClickListener(null);
        viewTvCancel1 = null;

        this.target = null;
    }
}
