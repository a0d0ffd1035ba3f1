/*
 * Binds Test's etTest and tvTest to the layout and sends tv_test clicks to onViewClicked through a
 * debouncing listener. unbind clears both fields and that listener, and it may run only once.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

public class Test_ViewBinding<T extends Test> implements Unbinder
{
    protected T target;

    /**
     * Only the clickable view is kept, because unbind needs it to remove the listener; etTest has
     * no listener and needs no reference.
     */
    private View viewTvTest;

    @UiThread
    public Test_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        target.etTest = Utils.findRequiredViewAsType(source, R.id.et_test, "field 'etTest'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_test, "field 'tvTest' and method 'onViewClicked'");
        target.tvTest = Utils.castView(view, R.id.tv_test, "field 'tvTest'", TextView.class);
        viewTvTest = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // A second call throws, because target was set to null at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.etTest = null;
        target.tvTest = null;

        viewTvTest.setOnClickListener(null);
        viewTvTest = null;

        this.target = null;
    }
}
