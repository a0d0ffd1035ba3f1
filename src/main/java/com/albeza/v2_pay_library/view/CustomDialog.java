/*
 * Builds a modal dialog whose title, message, loading indicators and buttons all live in one
 * inflated layout, and turns on only the parts a caller asks for. The constructor inflates that
 * layout and looks up every child view at once, so the chained setters can run before the dialog
 * is shown. onCreate later installs the layout as the window content and sizes the window from
 * widthMode. Each button's click handler runs the caller's listener and then closes the dialog.
 * Sections that are never set keep the visibility the layout gives them.
 */
package com.albeza.v2_pay_library.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.utils.ABPixelUtil;

public class CustomDialog extends Dialog {

    /**
     * 宽度模式，0为屏幕宽度的0.7倍,1为屏幕宽度的0.6倍，2为固定110dp
     */
    private int widthMode;
    private Context context = null;

    /**
     * Inflated once in the constructor and passed to setContentView in onCreate, so every view
     * reference below already exists when a setter runs.
     */
    private View rootView;
    private TextView titleView;
    /**
     * 确认button
     */
    private TextView okView;
    /**
     * 取消button
     */
    private TextView cancelView;
    private LinearLayout btnGroup;

    /**
     * 一个按钮的确认
     **/
    private LinearLayout btnOne;

    private TextView messageView;
    private LinearLayout messageGroup;

    private TextView loadingView;
    private LinearLayout horizontalLoadGroup;

    private TextView verticalLoadingView;
    private LinearLayout verticalLoadGroup;

    private TextView oneOkView;

    public CustomDialog(Context context) {
        this(context, 0);
    }

    /**
     * Applies the library's dialog_custom_style theme; widthMode is stored here and read only in
     * onCreate.
     */
    public CustomDialog(Context context, int widthMode) {
        this(context, R.style.dialog_custom_style, widthMode);
    }

    public CustomDialog(Context context, int theme, int widthMode) {
        super(context, theme);
        this.context = context;
        this.widthMode = widthMode;

        // Inflated with a null parent because the dialog window becomes its parent when onCreate
        // calls setContentView.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.v2pay_dialog_custom_layout, null);
        titleView = rootView.findViewById(R.id.title);
        messageView = rootView.findViewById(R.id.message);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        okView = rootView.findViewById(R.id.tv_ok);
        oneOkView = rootView.findViewById(R.id.tv_one_ok);
        loadingView = rootView.findViewById(R.id.loading);
        messageGroup = rootView.findViewById(R.id.messageGroup);
        horizontalLoadGroup = rootView.findViewById(R.id.horizontal_loadGroup);
        btnGroup = rootView.findViewById(R.id.btnGroup);
        btnOne = rootView.findViewById(R.id.btn_one);
        //竖向加载
        verticalLoadGroup = rootView.findViewById(R.id.vertical_loadGroup);
        verticalLoadingView = rootView.findViewById(R.id.Verticalloading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        // Only touches outside the window are prevented from closing it; cancelable is not changed
        // here.
        setCanceledOnTouchOutside(false);
        Window mWindow = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the full display width in pixels. On a 1080 px wide display, mode 0 gives 756 px
        // and mode 1 gives 648 px.
        mWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        switch (widthMode) {
            //宽度是屏幕宽度的0.7倍
            case 0:
                lp.width = (int) (screenWidth * 0.7f);
                break;
            //宽度是屏幕宽度的0.6倍
            case 1:
                lp.width = (int) (screenWidth * 0.6f);
                break;
            //宽度固定为110dp
            case 2:
                lp.width = ABPixelUtil.dp2px(110f, getContext());
                break;
            // Any other mode leaves the width that the theme and layout already give the window.
            default:
                break;
        }
        // The changed width only reaches the window once the attributes are written back.
        getWindow().setAttributes(lp);
    }

    /**
     * 确定
     *
     * @param text    按钮名字
     * @param onClick 监听回调
     * @return
     */
    public CustomDialog setOkButton(CharSequence text,
                                    final View.OnClickListener onClick) {
        okView.setVisibility(View.VISIBLE);
        okView.setText(text);
        // Tagging the button with the dialog lets a callback reach it through v.getTag().
        okView.setTag(this);
        btnGroup.setVisibility(View.VISIBLE);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first and the dialog then closes, so a null listener
                // still yields a plain close button.
                if (onClick != null)
                    onClick.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    /**
     * 取消
     *
     * @param text    按钮名字
     * @param onClick 监听回调
     * @return
     */
    public CustomDialog setCancelButton(CharSequence text,
                                        final View.OnClickListener onClick) {
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setText(text);
        cancelView.setTag(this);
        // Shares btnGroup with the OK button, so setting either one reveals the two-button row.
        btnGroup.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClick != null)
                    onClick.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    /**
     * 设置一个按钮，按钮居中
     *
     * @param text
     * @param onClick
     * @return
     */
    public CustomDialog setOneButton(CharSequence text,
                                     final View.OnClickListener onClick) {


        // Uses the separate btnOne container rather than btnGroup, and unlike the other two
        // buttons sets no tag on its view.
        oneOkView.setVisibility(View.VISIBLE);

        btnOne.setVisibility(View.VISIBLE);
        oneOkView.setText(text);
        oneOkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.onClick(v);
                }
                dismiss();
            }
        });

        return this;
    }

    /**
     * 设置的标题
     *
     * @param title
     * @return
     */
    public CustomDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置的主要内容
     *
     * @param
     * @return
     */
    public CustomDialog setMessage(CharSequence message) {
        messageGroup.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        return this;
    }

    /**
     * 设置的主要内容
     *
     * @return
     */
    public CustomDialog setMessage(CharSequence message, int color) {
        messageGroup.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        // color is an ARGB color value handed straight to setTextColor, not a resource id.
        messageView.setTextColor(color);
        return this;
    }

    /**
     * 竖向拼起来
     */
    public CustomDialog setVerticalLoading(CharSequence title) {
        // Only the group and its text are set; the horizontal loading group is left unchanged, so
        // both can be visible at once.
        verticalLoadGroup.setVisibility(View.VISIBLE);
        verticalLoadingView.setText(title);
        return this;
    }

    /**
     * 圆形在左边，文字在右边
     */
    public CustomDialog setHorizontalLoading(CharSequence title) {
        horizontalLoadGroup.setVisibility(View.VISIBLE);
        loadingView.setText(title);
        return this;
    }

}
