/*
 * Adds a coloured strip of status-bar height to the top of the window's decor view.
 * setStatusBarTintEnabled shows or hides it and pads the content to match, and
 * setStatusBarTintResource sets its colour.
 */
package com.albeza.v2_pay_library.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area under a translucent status bar: a view of status-bar height laid at the top of
 * the window's decor view, shown once tinting is enabled. The content is then padded down by the
 * same height, so that it starts below the status bar.
 */
class StatusBarTintManager {

    private final View statusBarView;
    private final View contentView;

    public StatusBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int height = 0;
        // If the system dimension is not found, height stays 0, so the strip and the padding are
        // both zero.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        statusBarView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
        statusBarView.setLayoutParams(params);
        statusBarView.setVisibility(View.GONE);
        // The strip is added after the content, so it is drawn above the content.
        decorView.addView(statusBarView);
        contentView = decorView.findViewById(android.R.id.content);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // The whole padding is replaced, so any left, right or bottom padding set on the content
        // is reset to 0.
        contentView.setPadding(0, enabled ? statusBarView.getLayoutParams().height : 0, 0, 0);
    }

    public void setStatusBarTintResource(int colorRes) {
        statusBarView.setBackgroundColor(statusBarView.getResources().getColor(colorRes));
    }
}
