/*
 * Connects SupporCardAct's ivCancel and bankcardListview to the layout and routes iv_cancel clicks
 * to supportCardClick through a debouncing listener. unbind reverses this and may run only once.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

public class SupporCardAct_ViewBinding<T extends SupporCardAct> implements Unbinder
{
    protected T target;

    /**
     * Kept so unbind can remove the close icon's listener, which captures the activity.
     */
    private View viewIvCancel;

    @UiThread
    public SupporCardAct_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        // Throws if the layout has no iv_cancel; the string names the field and method in that
        // error.
        view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'supportCardClick'");
        target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
        viewIvCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.supportCardClick(v);
            }
        });
        target.bankcardListview = Utils.findRequiredViewAsType(source, R.id.bankcard_listview, "field 'bankcardListview'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // A cleared target means unbind already ran, so a repeat call fails instead of touching
        // null views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.ivCancel = null;
        target.bankcardListview = null;

        viewIvCancel.setOnClickListener(null);
        viewIvCancel = null;

        this.target = null;
    }
}
