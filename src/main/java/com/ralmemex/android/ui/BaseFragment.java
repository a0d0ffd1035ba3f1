/*
 * Fragment counterpart of BaseActivity. onCreateView inflates the layout, binds it and calls the
 * hooks; onDestroyView dismisses the loading dialog and unbinds. The fragment can outlive its
 * view, so the binder is dropped each time the view goes. The toast and loading helpers check for
 * a hosting activity before using it.
 */
package com.ralmemex.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralmemex.android.dialog.DialogUtils;
import com.ralmemex.android.util.ActivityLauncher;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base fragment. onCreateView inflates getLayoutId, binds the ButterKnife views, then runs initView
 * and initListener. The bindings are released in onDestroyView.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    /**
     * Starts as the fragment arguments (may be null).
     */
    protected Bundle extras;

    private Unbinder unbinder;
    private ProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again on every onCreateView.
        context = getActivity();
        extras = getArguments();
        // false keeps the inflater from adding the view to container; the fragment machinery adds
        // the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        initListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        if (unbinder != null) {
            unbinder.unbind();
            // Set to null so the next onCreateView starts with a fresh binding and a repeated call
            // does not unbind twice.
            unbinder = null;
        }
        super.onDestroyView();
    }

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initListener() {
    }

    /**
     * Called with the new item count when the data shown by the fragment changes.
     */
    public void onDataChanged(int size) {
    }

    public void showToast(final String msg) {
        final Context ctx = getActivity();
        // A detached fragment has no activity, so the toast is dropped.
        if (ctx == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoading() {
        // No dialog is shown while the fragment is detached or while its activity finishes.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(getActivity(), null);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void goActivity(Class<?> cls) {
        goActivityWithExtras(cls, null);
    }

    public void goActivityWithExtras(Class<?> cls, Bundle extras) {
        // -1 requests a plain start without a result.
        ActivityLauncher.launch(getActivity(), cls, extras, -1);
    }
}
