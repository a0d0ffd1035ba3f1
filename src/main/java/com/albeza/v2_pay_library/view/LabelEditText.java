/*
 * Composite form row that inflates a label, an input field and an optional right-hand button into
 * this RelativeLayout. The constructor reads the LabelEditText XML attributes into fields,
 * inflates the layout, and calls applyAttributes once to push those values onto the child views.
 * Later setters change the child views directly and do not update the fields. Clicks on the right
 * view reach onClick and are forwarded to the OnRightClickListener if one is set.
 */
package com.albeza.v2_pay_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.v2_pay_library.R;

public class LabelEditText extends RelativeLayout implements View.OnClickListener {
    private String labelText;//左边label
    private String hintText;//底部提示内容
    private String rightBtnText;//最右边按钮的内容
    private Boolean editable;//编辑框是否有效
    private Boolean numberOnly;//输入类型是否是数字
    private boolean showRightBtn;//是否显示最右端的按钮
    private int maxLength;//输入内容最大长度
    private int hintTextColor;//底部提示内容字体颜色
    private int labelTextColor;//左边label的字体颜色
    private int editTextColor;//最右端可编辑读取的字体颜色
    private boolean leftGravity;//输入内容是否从左边开始显示
    private int labelPaddingLeft;//左边文字距离的左边的距离
    private float editPaddingLeft;//右边文字距离左边的距离
    private int leftMinWidth;//左边文字的最小宽度

    private TextView labelView;
    private EditText editInput;
    private TextView rightView;

    public LabelEditText(Context context) {
        this(context, null);
    }

    public LabelEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every attribute is read before inflation. Defaults are editable, not numeric, right button
     * hidden, a 20-character limit, right-aligned text and 15 px of left padding on the input.
     */
    public LabelEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelEditText);
        labelText = ta.getString(R.styleable.LabelEditText_labelText);
        hintText = ta.getString(R.styleable.LabelEditText_hintText);
        rightBtnText = ta.getString(R.styleable.LabelEditText_rightBtnText);
        editable = ta.getBoolean(R.styleable.LabelEditText_isEdit, true);
        numberOnly = ta.getBoolean(R.styleable.LabelEditText_isNumber, false);
        showRightBtn = ta.getBoolean(R.styleable.LabelEditText_showRightBtn, false);
        maxLength = ta.getInt(R.styleable.LabelEditText_maxLength, 20);
        hintTextColor = ta.getColor(R.styleable.LabelEditText_hintTextColor, getResources().getColor(R.color.lrt_textColor));
        labelTextColor = ta.getColor(R.styleable.LabelEditText_labelTextColor, getResources().getColor(R.color.lrt_textColor));
        editTextColor = ta.getColor(R.styleable.LabelEditText_editTxtColor, getResources().getColor(R.color.lrt_textColor));
        leftGravity = ta.getBoolean(R.styleable.LabelEditText_toLeftGravity, false);
        labelPaddingLeft = ta.getInt(R.styleable.LabelEditText_labelPaddingLeft, 0);
        editPaddingLeft = ta.getFloat(R.styleable.LabelEditText_editPaddingLft, 15f);
        leftMinWidth = ta.getInt(R.styleable.LabelEditText_leftMinWid, 0);
        // attachToRoot is true, so the layout's views become children of this RelativeLayout and v
        // is this view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.view_label_edittext, this, true);
        labelView = v.findViewById(R.id.tv_let_label);
        editInput = v.findViewById(R.id.et_input);
        rightView = v.findViewById(R.id.tv_let_right);
        applyAttributes();
        // Recycled only after applyAttributes, which works from the copied fields rather than from
        // the TypedArray.
        ta.recycle();
    }

    private void applyAttributes() {
        // Clearing both focus flags as well as enabled keeps a read-only field from taking focus.
        editInput.setEnabled(editable);
        editInput.setFocusableInTouchMode(editable);
        editInput.setFocusable(editable);

        // GONE rather than INVISIBLE, so a hidden button takes no space in the row.
        rightView.setVisibility(showRightBtn ? VISIBLE : GONE);
        if (labelText != null) labelView.setText(labelText);
        if (rightBtnText != null) rightView.setText(rightBtnText);
        if (editInput != null) editInput.setHint(hintText);
        if (hintTextColor != -1) editInput.setHintTextColor(hintTextColor);
        if (labelTextColor != -1) labelView.setTextColor(labelTextColor);
        if (editTextColor != -1) editInput.setTextColor(editTextColor);

        if (leftGravity) {
            editInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            editInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        // Only a true flag changes the input type; otherwise the type declared in the layout
        // stays.
        if (numberOnly) {
            editInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // With the default limit of 20, a 21st character is rejected.
        setFilter(maxLength);
        rightView.setOnClickListener(this);
        // Both paddings are raw pixel values and set the other three sides to zero;
        // editPaddingLeft is truncated, so 15.7 becomes 15.
        labelView.setPadding(labelPaddingLeft, 0, 0, 0);
        labelView.setMinWidth(leftMinWidth);
        editInput.setPadding((int) editPaddingLeft, 0, 0, 0);
    }

    /**
     * 获取label内容
     */
    public String getLabel() {
        return labelView.getText().toString();
    }

    /**
     * 设置label内容
     */
    public void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * 设置label字体颜色
     *
     * @param colorResId
     */
    public void setLabelTextColor(int colorResId) {
        // Takes a color resource id, unlike setHintTextColor, which takes a color value.
        labelView.setTextColor(getResources().getColor(colorResId));
    }

    public TextView getLabelView() {
        return labelView;
    }

    /**
     * 获取输入编辑框的内容
     *
     * @return
     */
    public String getEditContent() {
        // Surrounding whitespace is removed, so a field holding only spaces returns an empty
        // string.
        return editInput.getText().toString().trim();
    }

    public EditText getEditText() {
        return editInput;
    }

    /**
     * 给输入编辑框设置内容
     */
    public void setEditContent(String content) {
        editInput.setText(content);
    }

    /**
     * 设置输入编辑框是否可编辑
     */
    public void setEnableEdit(boolean enabled) {
        // Only toggles enabled; the focusable flags set in applyAttributes keep their values.
        editInput.setEnabled(enabled);
    }

    public void setHintTextColor(int color) {
        editInput.setHintTextColor(color);
    }

    /**
     * 设置输入框的背景
     *
     * @param drawable 添加所需要素
     */
    public void setRightBackDrawable(Drawable drawable) {
        if (editInput != null) {
            editInput.setBackgroundDrawable(drawable);
        }
    }


    /**
     * 给右边的功能 button 设置文字
     */
    public void setRightBtnText(String text) {
        rightView.setText(text);
    }

    public void setFilter(final int length) {
        // Replaces every filter on the field with a single length filter, so a filter added
        // earlier is dropped.
        editInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * 按钮的点击事件
     */
    public interface OnRightClickListener {
        void onRightClick(View v);
    }

    private OnRightClickListener rightClickListener;

    /**
     * 设置功能按钮的点击监听事件
     *
     * @param listener
     */
    public void setOnRightClickListener(OnRightClickListener listener) {
        this.rightClickListener = listener;
    }

    /**
     * 编辑框变化的监听
     *
     * @param textWatcher 添加输入框内容改变的监听
     */
    public void setEditListener(TextWatcher textWatcher) {
        // Adds rather than replaces, so calling this twice leaves both watchers active.
        editInput.addTextChangedListener(textWatcher);
    }

    /**
     * @param type 输入类型
     */
    public void setInputType(int type) {
        // type is matched against single InputType constants, not combined flags, and any other
        // value changes nothing.
        switch (type) {
            case InputType.TYPE_CLASS_TEXT://限制身份证的输入
                // The keyboard type stays TYPE_CLASS_TEXT, but only digits and X or x are
                // accepted, so typing "12a" enters "12".
                editInput.setKeyListener(new NumberKeyListener() {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_TEXT;
                    }

                    @Override
                    protected char[] getAcceptedChars() {
                        return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'X', 'x'};
                    }
                });
                break;
            case InputType.TYPE_CLASS_PHONE://限制手机号码的输入格式
                editInput.setInputType(
                        InputType.TYPE_CLASS_PHONE);
                break;
            case InputType.TYPE_NUMBER_FLAG_DECIMAL://可输入小数
                // Passing TYPE_NUMBER_FLAG_DECIMAL alone selects this case, which combines it with
                // the number class so the field accepts a decimal point.
                editInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The id check limits forwarding to the right view, the only child this class registers
        // itself on.
        if (v.getId() == R.id.tv_let_right && rightClickListener != null) {
            rightClickListener.onRightClick(v);
        }
    }
}
