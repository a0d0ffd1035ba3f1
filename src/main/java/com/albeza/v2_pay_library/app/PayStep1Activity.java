/*
 * Runs the card-swipe step of a payment. It reads the amount from the shared pay data and asks the
 * shared card reader to read a card for that amount, then follows the reader's messages to move a
 * progress bar. When the reader reports card data (code 8), the card number and IC flag are posted
 * to the swipe-auth endpoint. Its reply decides whether to open PayStep2Activity for identity
 * checks or go straight to PayStep3Activity; both receive the same bundle with card type, amount
 * and card details. Any other reader code shows its text and, unless the user cancelled, exits the
 * SDK after 1.5 s. readerListener is registered in eventOnClick before the first read, and removed
 * on a reader error and in onDestroy.
 */
package com.albeza.v2_pay_library.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.pos.BaseDevice;
import com.albeza.v2_pay_library.pos.DeviceListener;
import com.albeza.v2_pay_library.model.JsonHeader;
import com.albeza.v2_pay_library.utils.AllUtils;
import com.albeza.v2_pay_library.utils.ApiUtil;
import com.albeza.v2_pay_library.utils.LogUtils;
import com.albeza.v2_pay_library.utils.OkHttpClientManager;
import com.albeza.v2_pay_library.utils.PaySdkConstants;
import com.albeza.v2_pay_library.view.BluetoothDeviceDialog;
import com.albeza.v2_pay_library.view.CustomDialog;
import com.albeza.v2_pay_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayStep1Activity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private Button btnRefresh;
    private TextView tvDeviceName;
    private AnimationDrawable swipeAnim;
    private ImageView ivSwipeHint;
    /**
     * Progress is counted in steps out of progressMax and shown as an integer percentage. From the
     * start value 4, one code 9 message gives 5 * 100 / 8 = 62, because the 62.5 is truncated.
     */
    int progress = 4, progressMax = 8;
    String amount = "";
    /**
     * Set true when a read starts or advances, and false once the reader reports card data or an
     * error.
     */
    boolean busy = true;
    /**
     * Set when the user leaves through the title bar or the back key, so a later reader error
     * skips the toast and the SDK exit.
     */
    boolean cancelled = false;
    /**
     * Card data delivered by the reader with code 8; the keys read here are "cardNo" and
     * "isICcard".
     */
    Map<String, String> cardInfo;
    /**
     * Shared device taken from the application's device manager, so its listeners outlive this
     * screen unless removed.
     */
    BaseDevice cardReader;
    private BluetoothDeviceDialog connectDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.v2pay_activity_pay_step1;
    }

    @Override
    protected void initView() {
        // The amount comes from the process-wide pay data, not from the bundle.
        amount = PaySdkConstants.payDataInstance.getAmount();
        if (null != bundle) {
        }
        titleBar = getViewById(R.id.lib_titlebar);
        progressBar = getViewById(R.id.progress);
        btnRefresh = getViewById(R.id.btn_connect_again);
        tvDeviceName = getViewById(R.id.tv_device_name);
        // The bundle is dereferenced here without a guard, so this screen must be started with
        // extras. A missing or empty deviceName leaves the label as laid out.
        String deviceName = bundle.getString("deviceName");
        if (!TextUtils.isEmpty(deviceName)) {
            tvDeviceName.setText("连接的设备：" + deviceName);
        }

        ivSwipeHint = getViewById(R.id.iv_swipe_hint);
        // The image's drawable must be an AnimationDrawable or this cast throws; onStart and
        // onStop run it.
        swipeAnim = (AnimationDrawable) ivSwipeHint.getDrawable();
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.TitleBarClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before stopReading so that any error the reader then reports is
                // treated as a user cancel.
                cancelled = true;
                cardReader.stopReading();
                finish();
            }
        });
        btnRefresh.setOnClickListener(this);

        cardReader = CustomApplication.getInstance().getDeviceManager().getDevice();
        // The listener is attached before the first pay call, so no reader message is missed.
        cardReader.addListener(readerListener);
        startCardReading();

    }

    /**
     * Starts a read for the current amount. It is called at startup, after a reconnect from the
     * dialog, and when a child screen returns RESULT_OK. Both map entries carry the amount string.
     */
    private void startCardReading() {
        HashMap<String, String> readCardInfoMap = new HashMap<String, String>();
        readCardInfoMap.put("money", amount);
        readCardInfoMap.put("md5", amount);
        cardReader.pay(readCardInfoMap);
        busy = true;
    }

    DeviceListener readerListener = new DeviceListener() {
        @Override
        public void onMessage(int what, Object obj) {
            LogUtils.d("what=" + what + "obj=" + obj);
            // Code 9 is treated as an intermediate step and advances the bar by one step.
            if (what == 9) {
                busy = true;
                progress++;
                int tempPrg = progress * 100 / progressMax;
                LogUtils.d("tempPrg=" + tempPrg);
                progressBar.setProgress(tempPrg);
            } else if (what == 8) {

                dismissProgressDialog();
                busy = false;
                // The reader's payload must be a String map; it is also stored in the bundle,
                // which requires it to be Serializable.
                cardInfo = (Map<String, String>) obj;

                bundle.putSerializable("cardinfo", (Serializable) cardInfo);

                // 请求swipe_auth接口，获取http数据
                requestSwipeAuth();

                AllUtils.addActivity(PayStep1Activity.this);

                // A card whose flag is "No" jumps three steps, and any other value one step. From
                // 4 with no code 9 messages, that gives 7 * 100 / 8 = 87 versus 5 * 100 / 8 = 62.
                // The counter is then reset for the next read.
                if ("No".equals(cardInfo.get("isICcard"))) {
                    progress += 3;
                } else {
                    progress += 1;
                }

                int tempPrg = progress * 100 / progressMax;
                progressBar.setProgress(tempPrg);
                progress = 0;
            } else {
                busy = false;
                progress = 0;
                progressBar.setProgress(progress);
                if (!cancelled) {
                    final String message = (String) obj;
                    showToast(message);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            AllUtils.exitSdk(null, mContext, false, message);
                        }
                    }, 1500);
                }
                // Detaches from the shared reader after an error, so this screen gets no further
                // reader messages.
                cardReader.removeListener(readerListener);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_connect_again) {
            // The reconnect dialog opens only when there is no reader or it reports itself
            // disconnected; otherwise a toast says it is already connected.
            if (null != cardReader && cardReader.isConnected()) {
                showToast("设备已连接");
            } else {
                showConnectDialog();
            }
        }
    }

    // 显示连接设备对话框，连接后重新开始读卡
    private void showConnectDialog() {
        // The dialog is built once and reused. Each message from its extra listener shows the
        // connected name and restarts reading.
        if (null == connectDialog) {
            connectDialog = new BluetoothDeviceDialog(mContext);
            connectDialog.setExtraListener(new DeviceListener() {

                @Override
                public void onMessage(int what, Object obj) {
                    tvDeviceName.setText("连接的设备：" + obj);
                    startCardReading();
                }
            });
        }
        if (!connectDialog.isShowing()) {
            connectDialog.show();
        }
    }

    // 刷卡成功进行增强认证（设备交易权限验证），请求swipe_auth_url接口，获取http数据
    private void requestSwipeAuth() {
        // An empty card number only shows a toast and sends no request, so the screen stays
        // waiting.
        Map<String, String> params = ApiUtil.getParams();
        String cardNo = "";
        if (TextUtils.isEmpty(cardInfo.get("cardNo"))) {
            showToast("刷卡数据异常");
        } else {
            cardNo = cardInfo.get("cardNo");
            params.put("amount", amount);
            params.put("cardNo", cardNo);
            // Only the exact value "Yes" is sent as "true"; any other or missing flag becomes
            // "false".
            params.put("isIccard", "Yes".equals(cardInfo.get("isICcard")) ? "true" : "false");
            params.put("merchantNo", PaySdkConstants.payDataInstance.getMerchantNo());
            OkHttpClientManager.postAsyn(ApiUtil.swipe_auth_url, params,
                    new OkHttpClientManager.ResultCallback() {
                        @Override
                        public void onResponse(Object response) {
                            parseSwipeResponse((String) response);
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            dismissProgressDialog();
                            showToast(getString(R.string.network_err));
                        }

                        // Gson reads just the header to test success. The body is then read again
                        // as a raw JSONObject so cardBin and mustValidate can be fetched by name.
                        public void parseSwipeResponse(String jsonData) {
                            dismissProgressDialog();

                            LogUtils.d("swipeAuthApi : response = " + jsonData);
                            try {
                                Gson gson = new Gson();
                                JsonHeader jsonHeader = gson.fromJson(jsonData, JsonHeader.class);

                                // A failed header shows the server's message and leaves the user
                                // on this screen.
                                if (!jsonHeader.getHeader().getSucceed()) {
                                    showToast(jsonHeader.getHeader().getErrMsg());
                                } else {
                                    JSONObject respBodyData = new JSONObject(jsonData).getJSONObject("body");

                                    /* 保存cardType、amount等信息，传递给后续界面 */
                                    JSONObject cardBin = (JSONObject) respBodyData.get("cardBin");
                                    bundle.putString("cardType", cardBin.getString("cardType"));
                                    bundle.putString("amount", PaySdkConstants.payDataInstance.getAmount());
                                    if (respBodyData.getBoolean("mustValidate")) {
                                        // 需要认证的交易类型，须将银行卡的信息传递对方

                                        bundle.putString("cardNo", cardBin.getString("cardNo"));
                                        bundle.putString("bankName", cardBin.getString("bankName"));

                                        /* 提示用户进行安全认证，确认后进入PayStep2Activity */
                                        final CustomDialog dialog = new CustomDialog(PayStep1Activity.this.mContext);
                                        dialog.setTitleText("认证提示");
                                        dialog.setMessage("为了您用卡安全，此次交易需要进行安全认证。");
                                        dialog.setOkButton("进行认证", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                                // PayStep2Activity is started with request code 0,
                                                // and this screen is then finished.
                                                goActivityForResult(PayStep2Activity.class, bundle, 0);
                                                finish();
                                            }
                                        });
                                        dialog.setCancelButton("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        // 无需认证，直接进入PayStep3Activity
                                        goActivity(PayStep3Activity.class, bundle);
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                showToast("请求数据异常");
                                e.printStackTrace();
                            }
                        }
                    }, ApiUtil.swipe_auth_url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from a child screen starts a new card read.
        if (resultCode == Activity.RESULT_OK) {
            startCardReading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = true;
        switch (keyCode) {
            // Back marks the flow as cancelled and stops the reader before the default back
            // handling finishes the screen.
            case KeyEvent.KEYCODE_BACK:
                cancelled = true;
                cardReader.stopReading();
                retVal = super.onKeyDown(keyCode, event);
                break;
            default:
                retVal = super.onKeyDown(keyCode, event);
                break;
        }
        return retVal;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The swipe hint animates only while the screen is visible.
        swipeAnim.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        swipeAnim.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen's listener from the shared device so it is no longer called after
        // destruction.
        cardReader.removeListener(readerListener);
    }

}
