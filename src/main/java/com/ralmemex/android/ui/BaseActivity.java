/*
 * Gives every screen one lifecycle order and a shared set of helpers. onCreate fills the context
 * and bundle fields, inflates and binds the layout, then calls the init hooks. onDestroy closes
 * the loading dialog before releasing the bindings. Toasts, a lazily created loading dialog and
 * navigation through ActivityLauncher are available to subclasses, and several methods are aliases
 * of the same helper.
 */
package com.ralmemex.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.ralmemex.android.dialog.DialogUtils;
import com.ralmemex.android.util.ActivityLauncher;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base screen. onCreate sets the context and bundle fields from the launch extras, sets the layout
 * from getLayoutId, binds the ButterKnife views, then runs initView, initData and initListener in
 * that order. The bindings are released in onDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * context and mContext both point at this activity, so subclasses may use either.
     */
    protected Activity context;
    protected Context mContext;

    /**
     * bundle, mBundle and extras start as the same launch extras (an empty bundle when there are
     * none), so they are never null when the hooks run.
     */
    protected Bundle bundle;
    protected Bundle mBundle;
    protected Bundle extras;

    private Unbinder unbinder;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        Bundle launchExtras = getIntent().getExtras();
        // The three fields share one Bundle object, so a change made through one is seen through
        // the others.
        bundle = mBundle = extras = (launchExtras != null ? launchExtras : new Bundle());
        // getLayoutId may adjust the window before the layout is set.
        setContentView(getLayoutId());
        // Binding has to follow setContentView, since ButterKnife looks the views up in the
        // inflated layout; the hooks run after it, so bound fields are already set when initView
        // starts.
        unbinder = ButterKnife.bind(this);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the bindings are released, so it does not outlive the
        // window of the finishing activity.
        hideLoading();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    public View getViewById(int id) {
        return findViewById(id);
    }

    /**
     * Safe to call from any thread, e.g. from an HTTP callback.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    /**
     * One loading dialog per screen. Showing it twice or hiding it when it is not shown does
     * nothing.
     */
    public void showLoading() {
        // A finishing activity gets no dialog, so a late callback does not show one.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            // Created on first use and kept for the life of the screen, so every show and hide
            // acts on the same dialog.
            loadingDialog = DialogUtils.createProgressDialog(this, null);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                // The window may already be gone while the activity is being destroyed.
                e.printStackTrace();
            }
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void showProgressDialog() {
        showLoading();
    }

    public void dismissProgressDialog() {
        hideLoading();
    }

    public void goActivity(Class<?> cls) {
        goActivity(cls, null);
    }

    public void goActivity(Class<?> cls, Bundle bundle) {
        // -1 makes ActivityLauncher start without waiting for a result.
        ActivityLauncher.launch(this, cls, bundle, -1);
    }

    public void goActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        // A negative requestCode falls back to a plain start.
        ActivityLauncher.launch(this, cls, bundle, requestCode);
    }
}
