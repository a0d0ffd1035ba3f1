/*
 * A RecyclerView subclass that adds no behaviour of its own: it only forwards the three standard
 * view constructors, so it can be inflated from layout XML under its own class name.
 */
package cn.albeza.superrepay.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the horizontal category strip.
 */
public class MyCustomRecyclerView extends RecyclerView {

    public MyCustomRecyclerView(Context context) {
        super(context);
    }

    public MyCustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
