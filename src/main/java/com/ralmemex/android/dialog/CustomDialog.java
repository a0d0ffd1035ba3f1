/*
 * Builds the whole view tree in the constructor: a vertical LinearLayout holding the title, the
 * message, a FrameLayout for a custom view and a horizontal button bar, each created GONE. The
 * chained setters only fill in and reveal these fixed views, and nothing ever hides them again.
 * Both buttons go through setButton, which also shows the bar and installs a click wrapper that
 * ends in dismiss.
 */
package com.ralmemex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with an optional title, message, custom view and up to two buttons, built in code. The
 * setters return the dialog so calls can be chained. A button click runs its listener (if any) and
 * then dismisses the dialog. Parts that are never set stay hidden.
 */
public class CustomDialog extends Dialog {

    /**
     * These views are built once in the constructor, and the setters rely on them never being
     * null.
     */
    private TextView titleView;
    private TextView messageView;
    private FrameLayout customContainer;
    private LinearLayout buttonBar;
    private Button negativeButton;
    private Button positiveButton;

    public CustomDialog(Context context) {
        super(context);
        // Must run before setContentView, which the constructor calls last; requesting a window
        // feature after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(16), dp(20), dp(8));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The top padding separates the message from the title, and it stays even when the title
        // is hidden.
        messageView.setPadding(0, dp(12), 0, 0);
        messageView.setVisibility(View.GONE);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        customContainer = new FrameLayout(context);
        customContainer.setPadding(0, dp(12), 0, 0);
        customContainer.setVisibility(View.GONE);
        root.addView(customContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setPadding(0, dp(16), 0, 0);
        buttonBar.setVisibility(View.GONE);
        negativeButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the bar equally between the buttons. When only one is
        // visible, the GONE one takes no space and the other fills the bar; the negative button
        // sits on the left.
        buttonBar.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        buttonBar.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    public CustomDialog setTitleText(String title) {
        titleView.setText(title);
        // The title is shown even when it is null or empty, which leaves an empty bold line.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setMessageText(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * gravity is a Gravity value, e.g. Gravity.LEFT for a long multi-line message.
     */
    public CustomDialog setMessageGravity(int gravity) {
        // Only changes the alignment; it does not make the message visible.
        messageView.setGravity(gravity);
        return this;
    }

    /**
     * Shown below the message.
     */
    public CustomDialog setCustomView(View view) {
        // Any earlier custom view is removed first, so a second call replaces it rather than
        // stacking. A view that already has a parent makes addView throw IllegalStateException.
        customContainer.removeAllViews();
        customContainer.addView(view);
        customContainer.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * listener may be null: the button then only closes the dialog.
     */
    public CustomDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
        return this;
    }

    public CustomDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        return this;
    }

    /**
     * Calling this again on the same button replaces its text and its previous listener.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // dismiss runs after the listener, so the listener still sees the dialog showing.
                // It also runs when the listener is null.
                dismiss();
            }
        });
    }

    private int dp(float value) {
        // Rounds to the nearest pixel, e.g. dp(20) at density 1.33 is 26.6 + 0.5, which gives 27
        // instead of truncating to 26.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
