/*
 * Collects a handwritten signature for a card payment, then drives the network steps that follow
 * it. A tap on next checks the signature's strokes and asks the server for a bill number, then
 * captures the signature view as a bitmap. A background thread saves it as a PNG once storage
 * permission is granted, and messages back to the main-thread handler. The handler either sends
 * the user to PayStep4Activity or, when the card device has a password key, posts the swipe trade
 * and uploads the renamed signature file before moving to PayStep5Activity. All steps share the
 * activity's bundle, which carries orderId, billno, signPic, ticket_info and signPicPath between
 * them.
 */
package com.albeza.v2_pay_library.app;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.pos.Md5Utils;
import com.albeza.v2_pay_library.model.JsonHeader;
import com.albeza.v2_pay_library.model.SwipeTradeModel;
import com.albeza.v2_pay_library.pos.DateUtils;
import com.albeza.v2_pay_library.utils.ABFileUtil;
import com.albeza.v2_pay_library.utils.AllUtils;
import com.albeza.v2_pay_library.utils.ApiUtil;
import com.albeza.v2_pay_library.utils.CheckPermissionUtil;
import com.albeza.v2_pay_library.utils.LogUtils;
import com.albeza.v2_pay_library.utils.OkHttpClientManager;
import com.albeza.v2_pay_library.utils.PaySdkConstants;
import com.albeza.v2_pay_library.utils.PreferenceUtils;
import com.albeza.v2_pay_library.utils.RandomUtils;
import com.albeza.v2_pay_library.view.CustomDialog;
import com.albeza.v2_pay_library.view.ElectronWriteNameView;
import com.albeza.v2_pay_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class PayStep3Activity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.v2pay_activity_sign;
    }

    /**
     * Screen size read in initView; kept so resetWriteNameView can build a replacement signature
     * view with the same dimensions.
     */
    private int width;
    private int height;
    private TitleBar titleBar;
    private Button nextButton;
    private TextView amountView;
    /**
     * Card data passed in under "cardinfo"; read by the handler to choose the next step and by
     * tradeParams, which copies every entry into the trade request.
     */
    Map<String, String> cardInfo;
    private CustomDialog dialog;
    /**
     * Directory under the SD card root where signatures are saved; the handler stores this
     * directory, not a file name, as "signPic".
     */
    public static String picDir = "/SfastBox/";
    LinearLayout writeLayout;
    private ElectronWriteNameView writeNameView;

    @Override
    protected void initView() {
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        // The signature view is built in code rather than in the layout, and is always the first
        // child of writeLayout, which resetWriteNameView relies on.
        writeNameView = new ElectronWriteNameView(mContext, width, height);
        cardInfo = (Map<String, String>) bundle.getSerializable("cardinfo");

        titleBar = getViewById(R.id.lib_titlebar);
        amountView = getViewById(R.id.tv_amount);
        writeLayout = getViewById(R.id.writeLayout);
        writeLayout.addView(writeNameView);
        nextButton = getViewById(R.id.btn_next);
        amountView.setText(PaySdkConstants.payDataInstance.getAmount());
        // The sign hint screen opens only while the "hasHint" preference is unset; the flag is
        // saved before navigating, so the hint appears once per stored preferences.
        if (!PreferenceUtils.getBooleanParam("hasHint", false)) {
            PreferenceUtils.saveParam("hasHint", true);
            goActivity(SignHintActivity.class);
        }
    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(new TitleBar.OnRightBtnClickListener() {
            @Override
            public void onRightBtnClick(View view) {
                // The view is replaced first, so resetStrokes and the stroke count reset below act
                // on the new instance.
                resetWriteNameView();
                writeNameView.resetStrokes();
                writeNameView.strokeCount = 0;
            }
        });
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            try {
                // Disabling the button stops a second tap from starting another bill-number
                // request; every failure path in requestBillNo turns it back on.
                if (writeNameView.hasEnoughStrokes()) {
                    nextButton.setClickable(false);
                    // orderId later names the saved PNG and is read by tradeParams as orderNo;
                    // receiveType becomes fastGetMoney.
                    bundle.putString("orderId", PaySdkConstants.payDataInstance.getOrderId());
                    bundle.putString("receiveType", PaySdkConstants.payDataInstance.getFastGetMoney());
                    requestBillNo();
                } else {
                    nextButton.setClickable(true);
                    showToast("请正确签名");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The drawing cache is read on the calling (main) thread, and only the file write is moved to
     * a new thread.
     */
    public void takeScreenShot(final View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        final Bitmap bitmap = view.getDrawingCache();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveScreenShot(bitmap);
            }
        }).start();
    }

    /**
     * Removes child 0 of writeLayout and inserts a fresh view in the same slot, so the old strokes
     * are dropped with the old view.
     */
    private void resetWriteNameView() {
        if (writeNameView != null) {
            writeNameView = null;
            writeLayout.removeViewAt(0);
            writeNameView = new ElectronWriteNameView(mContext, width, height);
            writeLayout.addView(writeNameView, 0);
            writeLayout.invalidate();
        }
    }

    /**
     * Runs on the thread started by takeScreenShot. The listener is stored in a static field of
     * CheckPermissionUtil before checkPermission is called, so the permission result can reach it
     * later.
     */
    private void saveScreenShot(final Bitmap bitmap) {
        try {
            CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
                @Override
                public void onSuccess() {

                    // The directory is created when missing, so the first save on a device does
                    // not fail.
                    if (!ABFileUtil.isFileExist(picDir)) {
                        ABFileUtil.creatSDDir(picDir);
                    }
                    // 保存签名图片到sd卡上
                    ABFileUtil.saveBitmap2SDWithCapacity(picDir, bundle.getString("orderId") + ".png", bitmap, 200);
                    // Message 1 is sent to the handler, which was created on the main thread, so
                    // the follow-up steps run there and not on the saving thread.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure() {
                    showToast("获取权限失败!");
                }
            };
            // Request code 2 asks for both storage permissions listed in PERMISSIONS_STORAGE.
            CheckPermissionUtil.checkPermission(this, PERMISSIONS_STORAGE, null, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the grant results to CheckPermissionUtil, whose static listener was set by
        // saveScreenShot.
        CheckPermissionUtil.verifyPermissions(grantResults);
    }

    /**
     * what 0 shows a "signature does not meet the rules" toast; what 1 comes from the successful
     * save.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast("签名不符合规则，请重新签名");
                    break;
                case 1:
                    bundle.putString("signPic", picDir);
                    // Devices with a password key post the trade here; other devices continue to
                    // PayStep4Activity with the same bundle, and this activity finishes.
                    if (AllUtils.isHavePwdKey(cardInfo.get("diviDevice")))
                        requestSwipeTrade();
                    else {
                        goActivity(PayStep4Activity.class, bundle);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * userName is the phone number joined directly to the member id, the same value tradeParams
     * sends as loginMobile.
     */
    private void requestBillNo() {
        Map<String, String> map = ApiUtil.getParams();
        map.put("merchantNo", PaySdkConstants.payDataInstance.getMerchantNo());
        map.put("userName", PaySdkConstants.payDataInstance.getPhone() + PaySdkConstants.payDataInstance.getMemberId());

        OkHttpClientManager.postAsyn(ApiUtil.get_bill_no_url, map, new OkHttpClientManager.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast("网络异常");
                // A network error ends the flow through AllUtils.finishActivity instead of
                // re-enabling the button.
                AllUtils.finishActivity();
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                LogUtils.d("TAG", "response = " + response);
                JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                // Gson reads only the header to check success; the body is then read with org.json
                // to get orderId.
                if (jsonHeader.getHeader().getSucceed()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject body = jsonObject.getJSONObject("body");
                        String orderId = body.getString("orderId");
                        // An empty orderId, a missing body or a parse exception all show the same
                        // toast and re-enable the button so the user can try again.
                        if (TextUtils.isEmpty(orderId)) {
                            showToast("获取数据异常");
                            nextButton.setClickable(true);
                        } else {
                            // The server's orderId is stored as "billno"; tradeParams parses it as
                            // a long, so it must be numeric.
                            bundle.putString("billno", orderId);
                            takeScreenShot(writeNameView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("获取数据异常");
                        nextButton.setClickable(true);
                    }
                } else {
                    showToast(jsonHeader.getHeader().getErrMsg());
                    nextButton.setClickable(true);
                }
            }
        });
    }

    /**
     * The progress dialog opened here is closed in both callbacks before any navigation.
     */
    private void requestSwipeTrade() {
        showProgressDialog();
        Map<String, String> map = tradeParams(bundle, cardInfo);
        LogUtils.d("TAG", "fastGetMoney = " + map.get("fastGetMoney"));
        OkHttpClientManager.postAsyn(ApiUtil.swipe_card_url, map, new OkHttpClientManager.ResultCallback() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast("网络异常");
                AllUtils.finishActivity();
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                try {
                    SwipeTradeModel trade = new Gson().fromJson(response, SwipeTradeModel.class);
                    JsonHeader.HeaderEntity headerEntity = trade.getHeader();
                    // A failed header or an unparsable reply clears the bundle and leaves the SDK
                    // through AllUtils.exitSdk with the error message.
                    if (!headerEntity.getSucceed()) {
                        bundle.clear();
                        AllUtils.exitSdk(null, mContext, false, headerEntity.getErrMsg());
                    } else {
                        bundle.putSerializable("ticket_info", trade.getBody());
                        LogUtils.d("TAG", trade.getBody().toString());
                        // The server's order id from the trade body becomes the upload name,
                        // replacing the orderId used for the saved file.
                        uploadSignPic(trade.getBody().getOrderId());
                    }
                } catch (Exception e) {
                    bundle.clear();
                    AllUtils.exitSdk(null, mContext, false, "解析异常");
                }
            }
        }, ApiUtil.swipe_card_url);
    }

    /**
     * The PNG saved under the orderId name is renamed to fileName before the upload. newPath is
     * stored in the bundle first, so PayStep5Activity gets it whether the upload succeeds or not.
     */
    private void uploadSignPic(final String fileName) {
        showProgressDialog();
        try {
            String path = ABFileUtil.SD_CARD_PATH + picDir + bundle.getString("orderId") + ".png";
            String newPath = ABFileUtil.SD_CARD_PATH + picDir + fileName + ".png";
            bundle.putString("signPicPath", newPath);
            File oldFile = new File(path);
            File newFile = new File(newPath);
            oldFile.renameTo(newFile);
            LogUtils.d("TAG", "filename = " + fileName);
            OkHttpClientManager.postAsyn(ApiUtil.sign_up_load_url, newFile, fileName, new OkHttpClientManager.ResultCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtils.d("签名照上传失败");
                    dismissProgressDialog();
                    dialog = new CustomDialog(mContext);
                    dialog.setCancelable(false);
                    // Retry calls this method again with the same fileName; cancel goes on to
                    // PayStep5Activity with the bundle as it stands.
                    dialog.setMessage("网络异常02").setOkButton("重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSignPic(fileName);
                        }
                    }).setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goActivity(PayStep5Activity.class, bundle);
                        }
                    }).show();
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                public void handleResponse(String response) {
                    dismissProgressDialog();
                    LogUtils.d("TAG", "response = " + response);
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    // Only a successful header moves straight on; otherwise the server error is
                    // shown with the same retry and cancel choices as a network error.
                    if (jsonHeader.getHeader().getSucceed()) {
                        LogUtils.d("签名照上传成功");
                        goActivity(PayStep5Activity.class, bundle);
                    } else {
                        dialog = new CustomDialog(mContext);
                        dialog.setCancelable(false);
                        dialog.setMessage(jsonHeader.getHeader().getError()).setOkButton("重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                uploadSignPic(fileName);
                            }
                        }).setCancelButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goActivity(PayStep5Activity.class, bundle);
                            }
                        }).show();
                    }
                }
            }, ApiUtil.sign_up_load_url);
        } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
            goActivity(PayStep5Activity.class, bundle);
        }
    }

    /**
     * 刷卡交易的上送参数；PayStep4输入卡密码后也用它
     */
    static Map<String, String> tradeParams(Bundle bundle, Map<String, String> cardInfo) {
        // Throws NumberFormatException when "billno" is missing or not numeric. Example: billno
        // "1000" gives tradeSeed 1000 + 20181818 = 20182818.
        long billNo = Long.parseLong(bundle.getString("billno"));
        // 参与hmac计算的种子
        long tradeSeed = billNo + 20181818;
        Map<String, String> map = ApiUtil.getParams();
        map.put("acqMerchantType", "15");
        map.put("orderNo", bundle.getString("orderId"));
        map.put("fastGetMoney", bundle.getString("receiveType"));
        map.put("settleId", bundle.getString("bankId"));//商户绑定结算卡
        map.put("tradeId", "merGather");
        map.put("amount", bundle.getString("amount"));
        map.put("billNo", billNo + "");

        String trackMsg = cardInfo.get("trackMsgTwo");
        map.put("trackMsg", trackMsg);

        // Phone, member id, amount, track data and seed are joined with no separators; a missing
        // trackMsg adds nothing. Example: phone "138", member "7", amount "10.00", no track, seed
        // 20182818 gives "1387" + "10.00" + "20182818".
        String plainData = PaySdkConstants.payDataInstance.getPhone() + PaySdkConstants.payDataInstance.getMemberId() + bundle.getString("amount") + (trackMsg == null ? "" : trackMsg) + tradeSeed;// 明文数据
        String hmac = Md5Utils.md5(plainData);
        LogUtils.d("hmac md5后=" + hmac);
        map.put("hmac", hmac);

        // Unlike the hmac, null values here are joined by Java string concatenation as the text
        // "null", so the digest still gets computed when card fields are missing.
        String md5Data = cardInfo.get("divNo") + cardInfo.get("trackMsgTwo") + cardInfo.get("cardPwd") + bundle.getString("amount") + cardInfo.get("transTime");
        String transMac = Md5Utils.md5(md5Data);
        LogUtils.d("md之后数据：" + transMac);
        map.put("transMac", transMac);

        map.put("merchantNo", PaySdkConstants.payDataInstance.getMerchantNo());
        // Sequence number is the current time to the second followed by
        // RandomUtils.getRandomNumbers(4), so two calls in the same second differ only in that
        // suffix.
        map.put("mbsSeqNo", DateUtils.getCurrentDate("yyyyMMddHHmmss") + RandomUtils.getRandomNumbers(4));
        map.put("loginMobile", PaySdkConstants.payDataInstance.getPhone() + PaySdkConstants.payDataInstance.getMemberId());

        map.put("transSource", "SUPER_K");

        // cardInfo entries are copied last, so any card key with the same name as a field set
        // above overwrites it.
        for (Map.Entry<String, String> entry : cardInfo.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static listener so CheckPermissionUtil no longer holds a callback that refers
        // to this destroyed activity and its bundle.
        CheckPermissionUtil.listener = null;
    }
}
