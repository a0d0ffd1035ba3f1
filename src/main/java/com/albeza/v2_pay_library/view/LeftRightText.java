/*
 * Read-only row showing one text at the left and one at the right, configured from the
 * LeftRightText XML attributes. The only constructor takes an AttributeSet, so the row is built
 * through layout inflation. It copies the attributes into fields, inflates the row into itself and
 * applies them once through applyAttributes. Afterwards the setters and getters work on the two
 * text views directly.
 */
package com.albeza.v2_pay_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.v2_pay_library.R;

public class LeftRightText extends RelativeLayout {
    private String leftText, rightText;//左右分别展示的文字
    private float rightTextSize;//右边文字的大小
    private int rightTextColor, leftTextColor;//右边文字的颜色，左边文字的颜色
    private boolean alignRight;//右边文字是否靠右显示
    private int backgroundColor;//控件背景色
    private View rootView;

    private final float defaultRightTextSize = 15;//默认右边文字的大小

    private TextView leftView, rightView;

    public LeftRightText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LeftRightText);
        leftText = ta.getString(R.styleable.LeftRightText_left_Text);
        rightText = ta.getString(R.styleable.LeftRightText_right_Text);
        // Read as a plain float and later passed to setTextSize, which treats it as scaled pixels;
        // the default is 15.
        rightTextSize = ta.getFloat(R.styleable.LeftRightText_right_text_size, defaultRightTextSize);
        rightTextColor = ta.getColor(R.styleable.LeftRightText_lrtRightColor, getResources().getColor(R.color.right_text_color));
        leftTextColor = ta.getColor(R.styleable.LeftRightText_lrtLeftColor, getResources().getColor(R.color.left_text_color));
        backgroundColor = ta.getColor(R.styleable.LeftRightText_background_Color, getResources().getColor(R.color.white));
        // Defaults to true, which places the right text against the right edge.
        alignRight = ta.getBoolean(R.styleable.LeftRightText_to_right, true);
        // attachToRoot is true, so the returned rootView is this layout and the background color
        // set later colors the whole row.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_left_right_text, this, true);

        leftView = rootView.findViewById(R.id.tv_left);
        rightView = rootView.findViewById(R.id.tv_right);
        applyAttributes();
        ta.recycle();
    }

    private void applyAttributes() {
        if (leftView != null)
            leftView.setText(leftText);
        if (rightView != null)
            rightView.setText(rightText);
        leftView.setTextColor(leftTextColor);
        rightView.setTextColor(rightTextColor);

        rightView.setTextSize(rightTextSize);

        rootView.setBackgroundColor(backgroundColor);
        // false gives NO_GRAVITY, which TextView turns into its default start and top placement.
        rightView.setGravity(alignRight ? Gravity.RIGHT : Gravity.NO_GRAVITY);
    }

    /**
     * 设置右侧文本
     */
    public void setRightText(CharSequence text) {
        rightView.setText(text);
    }

    public String getRightText() {
        return rightView.getText().toString();
    }

    /**
     * 设置右侧文本颜色
     */
    public void setRightTextColor(int colorResId) {
        // colorResId is a color resource id resolved here, not a color value.
        rightView.setTextColor(getResources().getColor(colorResId));
    }

    /**
     * 设置左侧文本
     */
    public void setLeftText(CharSequence text) {
        leftView.setText(text);
    }

    public String getLeftText() {
        return leftView.getText().toString();
    }

    /**
     * 设置左侧文本颜色
     */
    public void setLeftTextColor(int colorResId) {
        leftView.setTextColor(getResources().getColor(colorResId));
    }

    /**
     * 获取右侧的内容
     */
    public String getRighText() {
        // Same as getRightText, except that surrounding whitespace is trimmed.
        return rightView.getText().toString().trim();
    }
}
