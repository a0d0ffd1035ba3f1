/*
 * Gets the window manager once, in the constructor, and asks its default display for the width
 * each time getScreenWidth runs, so every call returns the width at that moment.
 */
package cn.albeza.superrepay.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;

/**
 * 获得屏幕宽度的类
 */
public class ScreenSize {
    private Context context = null;
    private WindowManager windowManager = null;
    private Rect screenRect = null;

    public ScreenSize(Context context) {
        this.context = context;
        // The service is looked up here so getScreenWidth never has to touch the context again.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    /**
     * 获得屏幕宽度
     *
     * @return
     */
    public int getScreenWidth() {        return windowManager.getDefaultDisplay().getWidth();
    }
}
