/*
 * Connects a Bluetooth POS device and then acts according to the intent_flag it was started with.
 * Tapping the connect button requests fine-location permission; on success, a device dialog opens.
 * In "connect_into" mode, the connected device's KSN and type go back to the caller as the result.
 * In "connect_swipe" mode, the device's KSN must match the stored one, a gather code is posted to
 * the server, and a successful reply opens PayStep1Activity. The hardware back key is swallowed;
 * the title bar's left button either cancels payment or finishes.
 */
package com.albeza.v2_pay_library.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.pos.BaseDevice;
import com.albeza.v2_pay_library.pos.BluetoothDeviceManager;
import com.albeza.v2_pay_library.pos.DeviceListener;
import com.albeza.v2_pay_library.model.JsonHeader;
import com.albeza.v2_pay_library.utils.AllUtils;
import com.albeza.v2_pay_library.utils.ApiUtil;
import com.albeza.v2_pay_library.utils.CheckPermissionUtil;
import com.albeza.v2_pay_library.utils.LogUtils;
import com.albeza.v2_pay_library.utils.OkHttpClientManager;
import com.albeza.v2_pay_library.utils.PaySdkConstants;
import com.albeza.v2_pay_library.view.BluetoothDeviceDialog;
import com.albeza.v2_pay_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class ConnectDeviceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageView;
    AnimationDrawable animation;
    private Button connectButton;
    private TitleBar titleBar;

    /**
     * Overwritten in initView by the launch extra, so this default holds only until then.
     */
    private String flag = "connect_into";
    private BluetoothDeviceManager deviceManager;
    private BluetoothDeviceDialog connectDialog;
    private BaseDevice device = null;

    @Override
    protected int getLayoutId() {
        return R.layout.v2pay_activity_connec_device;
    }

    @Override
    protected void initView() {
        // The launching intent must carry extras, or bundle is null. A missing intent_flag leaves
        // flag null, so connectDevice attaches no listener and the left button just finishes.
        flag = bundle.getString("intent_flag");
        titleBar = getViewById(R.id.lib_titlebar);
        imageView = getViewById(R.id.iv_blue);
        // The ImageView's drawable must be an AnimationDrawable, or this cast throws. onStart and
        // onStop start and stop it.
        animation = (AnimationDrawable) imageView.getDrawable();
        connectButton = getViewById(R.id.btn_connect_blue);
        deviceManager = CustomApplication.getInstance().getDeviceManager();
    }

    @Override
    protected void eventOnClick() {
        connectButton.setOnClickListener(this);

        titleBar.setLeftBtnOnClickListener(new TitleBar.TitleBarClickListener() {
            @Override
            public void onClick(View v) {
                // In swipe mode, going back cancels the whole payment through AllUtils.exitSdk
                // instead of only closing this screen.
                if ("connect_swipe".equals(flag)) {
                    cancelPay();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started in onStart and stopped in onStop.
        animation.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_connect_blue) {
            requestPermission();
        }
    }

    private static String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private void requestPermission() {
        try {
            // The listener goes into a static field on CheckPermissionUtil.
            // onRequestPermissionsResult hands the grant results to that class, which holds this
            // listener.
            CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
                @Override
                public void onSuccess() {
                    connectDevice("");
                }

                @Override
                public void onFailure() {
                    showToast("获取权限失败!");
                }
            };
            CheckPermissionUtil.checkPermission(ConnectDeviceActivity.this, permissions, null, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CheckPermissionUtil.verifyPermissions(grantResults);
    }

    private void connectDevice(String initString) {
        // A new dialog is created only when none exists or the last one is no longer showing, so
        // repeated taps do not stack dialogs.
        if (connectDialog == null || (connectDialog != null && !connectDialog.isShowing())) {
            connectDialog = new BluetoothDeviceDialog(mContext, initString);
            connectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            connectDialog.show();

            // Each mode uses its own hook on the dialog: setListener for returning the KSN,
            // setExtraListener for the swipe check.
            if ("connect_into".equals(flag)) {
                connectDialog.setListener(new DeviceListener() {

                    @Override
                    public void onMessage(int what, Object obj) {
                        Intent data = new Intent();
                        // obj is taken to be the device KSN and goes back to the caller under
                        // "pay_sdk_ksn".
                        data.putExtra("pay_sdk_ksn", obj.toString());
                        String deviceType = deviceManager.getDevice().getDeviceType();
                        // A device type of "P84" is reported as "P8"; any other type passes
                        // through unchanged.
                        data.putExtra("pay_sdk_device_name", "P84".equals(deviceType) ? "P8" : deviceType);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        // The device is disconnected after finish is requested, because this mode
                        // only needs its KSN.
                        deviceManager.getDevice().disconnect();
                    }
                });
            } else if ("connect_swipe".equals(flag)) {
                connectDialog.setExtraListener(new DeviceListener() {

                    @Override
                    public void onMessage(int what, Object obj) {

                        showToast("设备连接成功");
                        device = deviceManager.getDevice();
                        // TextUtils.equals treats two nulls as equal. Any other mismatch stops the
                        // flow here with a toast naming the bound SN.
                        if (TextUtils.equals(PaySdkConstants.payDataInstance.getKsn(), device.getKsn())) {
                            getGatherCode();
                        } else {
                            showToast("核对失败，请使用您绑定的机具SN " + PaySdkConstants.payDataInstance.getKsn() + "进行连接");
                        }
                    }
                });
            }
        }
    }

    private void getGatherCode() {
        showProgressDialog();
        // Base parameters come from ApiUtil; the merchant number, source "1" and the device KSN
        // are added to them.
        Map<String, String> params = ApiUtil.getParams();
        //商户号
        params.put("merchantNo", PaySdkConstants.payDataInstance.getMerchantNo());
        //渠道编码
        params.put("source", "1");
        //机具sn
        params.put("sn", device.getKsn());

        // Asynchronous post. Both paths dismiss the progress dialog before showing a toast or
        // moving on.
        OkHttpClientManager.postAsyn(ApiUtil.get_gather_code_url, params,
                new OkHttpClientManager.ResultCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleGatherCode((String) response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }

                    public void handleGatherCode(String response) {
                        LogUtils.d("getGatherCodeApi response = " + response);
                        dismissProgressDialog();
                        JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                        JsonHeader.HeaderEntity header = jsonHeader.getHeader();
                        // A failed header shows the server's error message and stays on this
                        // screen. Only success goes on to PayStep1Activity.
                        if (!header.getSucceed()) {
                            showToast(header.getErrMsg());
                        } else {
                            try {
                                goToStep1();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    private void goToStep1() {
        bundle = new Bundle();
        // The next screen receives the device KSN under the key "deviceName".
        bundle.putString("deviceName", device.getKsn());
        goActivity(PayStep1Activity.class, bundle);
    }

    @Override
    protected void onStop() {
        super.onStop();
        animation.stop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true on the back key-down consumes it, so the hardware back key does not leave
        // this screen; only the title bar button does.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private void cancelPay() {
        // The first argument is passed as null and the cancel reason is the fixed text shown.
        AllUtils.exitSdk(null, mContext, false, "用户取消支付");

    }
}
