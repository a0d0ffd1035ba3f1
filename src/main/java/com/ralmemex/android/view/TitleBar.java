/*
 * Builds its three children in init, sized from a 48dp bar height: a square left icon, a right
 * TextView, and a title centred between margins equal to that height. The click listeners
 * installed there read the leftListener and rightListener fields at click time, so the setters can
 * be called at any point after construction. The one-argument constructor passes null attributes,
 * so no title is read from XML. setEnabled forwards the state to the two buttons.
 */
package com.ralmemex.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar with a left (back) button, a centred title and a right text button, built in code so
 * that layouts only have to declare the TitleBar itself. With no left listener, the left button
 * finishes the hosting Activity. The right button is hidden until setShowRight makes it visible.
 * The layout may give the title as android:text; setTiteTextView replaces it.
 */
public class TitleBar extends RelativeLayout {

    public interface LeftBtnOnClickListener {
        void onLeftBtnClick(View view);
    }

    public interface RightBtnOnClickListener {
        void onRightBtnClick(View view);
    }

    private ImageView leftView;
    private TextView titleView;
    private TextView rightView;

    private LeftBtnOnClickListener leftListener;
    private RightBtnOnClickListener rightListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        // super reads the layout's own attributes, including any background, before init checks
        // whether one was set.
        super(context, attrs);
        init(context);
        if (attrs != null) {
            // Only android:text is read; when it is absent, getText returns null and the title
            // stays empty.
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleView.setText(ta.getText(0));
            ta.recycle();
        }
    }

    private void init(Context context) {
        // Used as the minimum height, as the square size of the left button, as the right button's
        // height and as the title's side margins.
        int height = dp(48);
        setMinimumHeight(height);
        // The theme's colorPrimary is applied only when the layout gave no background; if the
        // theme does not resolve it, the bar has no background.
        if (getBackground() == null) {
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true)) {
                setBackgroundColor(value.data);
            }
        }

        leftView = new ImageView(context);
        leftView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftView.setPadding(dp(12), dp(12), dp(12), dp(12));
        leftView.setImageResource(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        // Tints the default arrow white; setLeftResource clears this tint.
        leftView.setColorFilter(Color.WHITE);
        LayoutParams leftParams = new LayoutParams(height, height);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftView, leftParams);
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onLeftBtnClick(v);
                } else {
                    // With no listener, the back button finishes the nearest Activity found under
                    // the view's context.
                    Activity activity = findActivity(getContext());
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });

        rightView = new TextView(context);
        rightView.setGravity(Gravity.CENTER);
        rightView.setPadding(dp(12), 0, dp(12), 0);
        rightView.setTextColor(Color.WHITE);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Hidden until setShowRight(View.VISIBLE); with no rightListener, a click does nothing.
        rightView.setVisibility(View.GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightView, rightParams);
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onRightBtnClick(v);
                }
            }
        });

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        titleParams.addRule(CENTER_IN_PARENT);
        // Equal margins of one bar height on both sides keep the title centred and clear of the
        // left button; e.g. at density 2 each margin is 96px.
        titleParams.leftMargin = height;
        titleParams.rightMargin = height;
        addView(titleView, titleParams);
    }

    public void setTiteTextView(String title) {
        titleView.setText(title);
    }

    public void setLeftResource(int resId) {
        // Cleared so a coloured icon shows its own colours instead of a white shape.
        leftView.clearColorFilter();
        leftView.setImageResource(resId);
    }

    public void setShowLeft(int visibility) {
        leftView.setVisibility(visibility);
    }

    public void setShowRight(int visibility) {
        rightView.setVisibility(visibility);
    }

    public void setRightTextView(String text) {
        rightView.setText(text);
    }

    public void setLeftBtnOnClickListener(LeftBtnOnClickListener listener) {
        leftListener = listener;
    }

    public void setRightBtnOnClickListener(RightBtnOnClickListener listener) {
        rightListener = listener;
    }

    /**
     * Also enables or disables the two buttons.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // leftView is null until init has run, so this guards a call made before the views exist.
        if (leftView != null) {
            leftView.setEnabled(enabled);
            rightView.setEnabled(enabled);
        }
    }

    private int dp(float value) {
        // Same rounding as DensityUtils; e.g. 12dp at density 1.5 gives 18 + 0.5, truncated to 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Activity findActivity(Context context) {
        // Unwraps layers such as ContextThemeWrapper until an Activity appears. Activity is itself
        // a ContextWrapper, so it is checked inside the loop, and a base context that is not a
        // wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
