/*
 * Builds the bar entirely in code inside a RelativeLayout. The constructor reads the text and hint
 * attributes, then adds an ImageView pinned to the left, a TextView centered in the bar and a
 * TextView pinned to the right, each as tall as the bar. Clicks are exposed only through the two
 * setters, which wrap the caller's listener in a null check. The right button's visibility is
 * decided once, in the constructor.
 */
package com.albeza.v2_pay_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.utils.ABPixelUtil;

/**
 * Title bar of the SDK screens: a back button on the left, the title in the middle and an optional
 * text button on the right. The layout gives the title as android:text and the right button's
 * label as android:hint; the right button shows only when it has a label.
 */
public class TitleBar extends RelativeLayout {

    /**
     * All three views are created in the constructor and never replaced, so the setters can use
     * them without null checks.
     */
    private ImageView leftBtn;
    private TextView titleView;
    private TextView rightBtn;

    public interface TitleBarClickListener {
        void onClick(View v);
    }

    public interface OnRightBtnClickListener {
        void onRightBtnClick(View view);
    }

    public TitleBar(Context context) {
        // Without attrs both title and right label stay null, so the title is empty and the right
        // button is GONE.
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        CharSequence title = null;
        CharSequence rightText = null;
        if (attrs != null) {
            // The order of this array fixes the indices: 0 is android:text and 1 is android:hint.
            // recycle releases the TypedArray once both values are read.
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
            title = ta.getText(0);
            rightText = ta.getText(1);
            ta.recycle();
        }
        setBackgroundColor(getResources().getColor(R.color.titlebar_bg_color));
        // One padding value, 12 passed through ABPixelUtil.dp2px, is used on both sides of the
        // left and right buttons.
        int padding = ABPixelUtil.dp2px(12, context);

        leftBtn = new ImageView(context);
        leftBtn.setImageResource(R.drawable.titlebar_back_bg_select);
        leftBtn.setPadding(padding, 0, padding, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftBtn, leftParams);

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // CENTER_IN_PARENT centers the title on the whole bar, not in the space between the
        // buttons, so it stays centered whatever their widths.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightBtn = new TextView(context);
        rightBtn.setText(rightText);
        rightBtn.setTextColor(getResources().getColor(R.color.white));
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightBtn.setGravity(Gravity.CENTER);
        rightBtn.setPadding(padding, 0, padding, 0);
        // An empty or missing hint makes the button GONE, so it takes no space and receives no
        // clicks.
        rightBtn.setVisibility(TextUtils.isEmpty(rightText) ? GONE : VISIBLE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightBtn, rightParams);
    }

    /**
     * The listener is captured once; passing null leaves a click handler that does nothing.
     */
    public void setLeftBtnOnClickListener(final TitleBarClickListener listener) {
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Wraps the listener the same way as the left button. A GONE right button never delivers
     * clicks.
     */
    public void setRightBtnOnClickListener(final OnRightBtnClickListener listener) {
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightBtnClick(v);
                }
            }
        });
    }
}
