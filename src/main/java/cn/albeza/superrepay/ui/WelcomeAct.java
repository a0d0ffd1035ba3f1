/*
 * Splash screen: initView starts a remote configuration fetch, whose callbacks ignore the result,
 * and asks for storage permissions. The user's answer reaches PermissionGen through
 * onRequestPermissionsResult, which then calls the matching annotated method. When permission is
 * granted, LoginAct opens after one second and this screen closes; when it is refused, a dialog
 * lets the user open the app's settings page or leave.
 */
package cn.albeza.superrepay.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.BindView;

import cn.albeza.superrepay.common.UserApi;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.dialog.CustomDialog;
import com.ralmemex.android.ui.BaseActivity;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * 欢迎界面
 */
public class WelcomeAct extends BaseActivity {
    /**
     * Filled by WelcomeAct_ViewBinding and used only to post the delayed move to login.
     */
    @BindView(R.id.main_layout)
    ConstraintLayout constraintLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView() {
        loadRemoteConfig();
        requestStoragePermission();
    }

    @Override
    public void initData() {

    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission(){
        String[] permArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Code 100 must match the codes in the @PermissionSuccess and @PermissionFail annotations
        // below.
        PermissionGen.needPermission(context, 100, permArray);
    }

    /**
     * 加载动态配置
     */
    private void loadRemoteConfig() {
        UserApi.getInstance().fetchPubData(new UserApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailure(String statusCode, Exception e) {
            }
        }, context);
    }

    /**
     *  权限请求成功
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        // A delay of 1000 ms keeps the welcome layout on screen for one second before LoginAct
        // starts.
        constraintLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                goActivity(LoginAct.class);
                finish();
            }
        }, 1000L);
    }
    /**
     *   权限请求失败
     */
    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        CustomDialog dialog = new CustomDialog(context);
        // The dialog cannot be dismissed, so the user must choose settings or exit.
        dialog.setCancelable(false);
        dialog.setTitleText(getString(R.string.permission_title));
        dialog.setMessageText(getString(R.string.permission_denied));
        dialog.setPositiveButton(getString(R.string.permission_setting), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package name is written out in full, so this opens the details page of that
                // exact package.
                intent.setData(Uri.fromParts("package", "cn.albeza.superrepay.oem.daydayrepay", null));
                startActivity(intent);
                finish();
            }
        });
        dialog.setNegativeButton(getString(R.string.permission_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, results);
    }


}
