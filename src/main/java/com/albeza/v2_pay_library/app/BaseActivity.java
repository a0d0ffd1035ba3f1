/*
 * Common activity base for the SDK screens. onCreate tints the status bar on KitKat and later,
 * sets the subclass layout, saves the launch extras, and registers a local receiver that finishes
 * the activity when "broadcast_exit_sdk" arrives. It then calls initView and eventOnClick in that
 * order. It also offers a lazily created progress dialog, one reused toast, typed view lookup,
 * text helpers and activity switching through ScreenSwitch.
 */
package com.albeza.v2_pay_library.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.utils.DialogUtil;
import com.albeza.v2_pay_library.utils.ScreenSwitch;
import com.albeza.v2_pay_library.view.CustomDialog;

public abstract class BaseActivity extends FragmentActivity {

    private Toast mToast;
    protected Bundle bundle;
    protected Activity mContext;

    /**
     * Applied to the progress dialog only when the dialog is first created, so setCancelable must
     * be called before the first showProgressDialog to have any effect.
     */
    private boolean cancelable = true;
    protected CustomDialog progressDialog;

    private LocalBroadcastManager broadcastManager;

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The translucent status flag and the tint manager are applied only on API 19 and later;
        // older versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            StatusBarTintManager tintManager = new StatusBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.titlebar_bg_color);
        }

        // The layout must be set before initView, because subclasses look up their views there.
        setContentView(getLayoutId());
        // This is null when the launching intent has no extras, and subclasses that read from it
        // then fail.
        this.bundle = getIntent().getExtras();

        // Registering here and unregistering in onDestroy keeps exactly one exit receiver per live
        // activity.
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_exit_sdk");
        broadcastManager.registerReceiver(localReceiver, filter);

        // eventOnClick runs after initView, so listeners can be attached to views that initView
        // already found.
        initView();
        eventOnClick();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR-ing sets the translucent-status bit and leaves every other window flag as it was;
            // the else branch clears only that bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onStart() {
        super.onStart();


    }
    /**
     * 初始化布局
     */
    protected abstract void initView();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the receiver would keep this
        // finished activity alive.
        broadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * 获取布局ID
     */
    protected abstract int getLayoutId();

    /**
     * 事件监听
     */
    protected abstract void eventOnClick();

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int res) {
        return (T) findViewById(res);
    }


    public void showProgressDialog() {
        // The dialog is built once and then reused. Later calls only show it again, so a message
        // passed after the first creation is ignored.
        if (progressDialog == null) {
            progressDialog = DialogUtil.getHorizontalProgressDialog(mContext);
            progressDialog.setCancelable(cancelable);
        }
        progressDialog.show();
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            // The message takes effect only if this call is the one that creates the dialog.
            progressDialog = DialogUtil.getHorizontalProgressDialog(mContext, message);
            progressDialog.setCancelable(cancelable);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(final String message) {
        // Posted to the UI thread, so the method can be called from background callbacks such as
        // network responses.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mToast == null) {
                    // The first toast is created long. Every later call reuses it with new text
                    // and a short duration, which replaces the shown message instead of queueing
                    // toasts.
                    mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                } else {
                    mToast.setText(message);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                }
                mToast.show();
            }
        });
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        cancelToast();
        super.onBackPressed();
    }

    @SuppressWarnings("unused")
    public void goActivityForResult(Class<?> cls, int requestCode) {
        ScreenSwitch.switchActivity(mContext, cls, null, requestCode);
    }

    @SuppressWarnings("unused")
    public void goActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        ScreenSwitch.switchActivity(mContext, cls, bundle, requestCode);
    }

    @SuppressWarnings("unused")
    public void goActivity(Class<?> cls, Bundle bundle) {
        // Passes -1 as the request code to the same switching path as the for-result variants.
        goActivityForResult(cls, bundle, -1);
    }

    @SuppressWarnings("unused")
    public void goActivity(Class<?> cls) {
        goActivity(cls, null);
    }


    public void setText(int id, String text) {
        TextView tv = getViewById(id);
        tv.setText(text);
    }

    public void setText(int id, Spanned text) {
        TextView tv = getViewById(id);
        tv.setText(text);
    }

    @SuppressWarnings("unused")
    protected String getTextContent(int viewId) {
        TextView tv = getViewById(viewId);
        // Leading and trailing whitespace is stripped before the text is returned.
        return tv.getText().toString().trim();
    }

    protected void setViewOnclickListener(int viewId, View.OnClickListener listener) {
        View v = getViewById(viewId);
        v.setOnClickListener(listener);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Lets any screen that is still open close itself when the exit broadcast is sent.
     */
    BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_exit_sdk".equals(action)) {
                finish();
            }
        }
    };
}
