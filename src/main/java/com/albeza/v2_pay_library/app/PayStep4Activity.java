/*
 * Last step for readers without their own PIN pad. It takes a six-digit PIN, encrypts it into the
 * card data map and posts the trade. On success it renames and uploads the signature picture under
 * the trade's order id, then opens PayStep5. The bundle carries amount, orderId and cardinfo in,
 * and it leaves with ticket_info and signPicPath added. The upload must follow the trade, because
 * the trade reply supplies the file name.
 */
package com.albeza.v2_pay_library.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.model.JsonHeader;
import com.albeza.v2_pay_library.model.SwipeTradeModel;
import com.albeza.v2_pay_library.utils.ABFileUtil;
import com.albeza.v2_pay_library.utils.AllUtils;
import com.albeza.v2_pay_library.utils.ApiUtil;
import com.albeza.v2_pay_library.utils.CardTools;
import com.albeza.v2_pay_library.utils.LogUtils;
import com.albeza.v2_pay_library.utils.OkHttpClientManager;
import com.albeza.v2_pay_library.view.CustomDialog;
import com.albeza.v2_pay_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 输入银行卡密码（读卡器没有密码键盘时，如NFC），然后刷卡交易、上传签名，进入交易结果
 */
public class PayStep4Activity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private EditText pwdEdit;
    private Button payButton;
    /**
     * Card data from the previous step. The password is added to this same map, and the map then
     * feeds the trade parameters.
     */
    private Map<String, String> cardInfo;
    private CustomDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.v2pay_activity_pay_step4;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.lib_titlebar);
        pwdEdit = getViewById(R.id.et_card_pwd);
        payButton = getViewById(R.id.btn_pay);
        // Unchecked cast. The map must contain cardNo, or the masking on the next lines gets null.
        cardInfo = (Map<String, String>) bundle.getSerializable("cardinfo");
        setText(R.id.tv_amount, bundle.getString("amount"));
        setText(R.id.tv_card_no, CardTools.hideCardNumWithStar(cardInfo.get("cardNo")));
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.TitleBarClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        payButton.setOnClickListener(this);
    }

    /**
     * 未交易就离开：退出SDK并告知调用方用户取消
     */
    @Override
    public void onBackPressed() {
        // Leaves with no ticket and a false result. The title-bar back button comes through here
        // as well.
        AllUtils.exitSdk(null, mContext, false, getString(R.string.v2pay_pay_cancel));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay) {
            String pwd = pwdEdit.getText().toString().trim();
            // Exactly six digits after trimming. For example, "12345" and "12a456" are refused
            // with the hint.
            if (!pwd.matches("\\d{6}")) {
                showToast(getString(R.string.v2pay_pwd_hint));
                return;
            }
            try {
                // 密码与二磁一样用服务端公钥加密后上送
                cardInfo.put("cardPwd", AllUtils.encryptByPublicKey(pwd));
            } catch (Exception e) {
                // If encryption fails, nothing is sent and the button stays enabled.
                e.printStackTrace();
                showToast(getString(R.string.v2pay_pwd_encrypt_error));
                return;
            }
            // Disabled before the request so a second tap cannot post a second trade. Only onError
            // enables it again.
            payButton.setEnabled(false);
            requestSwipeTrade();
        }
    }

    /**
     * 与PayStep3的刷卡交易相同，cardPwd为本页输入的密码
     */
    private void requestSwipeTrade() {
        showProgressDialog();
        // Built by PayStep3Activity.tradeParams from the bundle and cardInfo, so it includes the
        // encrypted cardPwd.
        Map<String, String> map = PayStep3Activity.tradeParams(bundle, cardInfo);
        OkHttpClientManager.postAsyn(ApiUtil.swipe_card_url, map, new OkHttpClientManager.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.v2pay_network_error));
                // A network failure keeps the user on this page and lets them tap pay again.
                payButton.setEnabled(true);
            }

            @Override
            public void onResponse(Object response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                try {
                    SwipeTradeModel trade = new Gson().fromJson((String) response, SwipeTradeModel.class);
                    JsonHeader.HeaderEntity headerEntity = trade.getHeader();
                    if (!headerEntity.getSucceed()) {
                        // The server refused the trade, so the SDK ends with the server's errMsg
                        // as the failure text.
                        AllUtils.exitSdk(null, mContext, false, headerEntity.getErrMsg());
                    } else {
                        // Stored before the upload, so the result screen has the ticket whatever
                        // the upload does.
                        bundle.putSerializable("ticket_info", trade.getBody());
                        uploadSignPic(trade.getBody().getOrderId());
                    }
                } catch (Exception e) {
                    // Any exception in this block, including a missing header or body, ends the
                    // SDK with the parse error text.
                    AllUtils.exitSdk(null, mContext, false, getString(R.string.v2pay_parse_error));
                }
            }
        }, ApiUtil.swipe_card_url);
    }

    /**
     * 签名图片改名为交易单号后上传；失败时可重试，取消也进入交易结果（交易已成功）
     */
    private void uploadSignPic(final String fileName) {
        showProgressDialog();
        // The picture was saved under the bundle's orderId. newPath names it after the trade's
        // order id instead.
        String path = ABFileUtil.SD_CARD_PATH + PayStep3Activity.picDir + bundle.getString("orderId") + ".png";
        String newPath = ABFileUtil.SD_CARD_PATH + PayStep3Activity.picDir + fileName + ".png";
        bundle.putString("signPicPath", newPath);
        // The result is ignored. On a retry the old file has already been renamed, so the rename
        // fails and the upload uses the file already at newPath.
        new File(path).renameTo(new File(newPath));
        try {
            OkHttpClientManager.postAsyn(ApiUtil.sign_up_load_url, new File(newPath), fileName, new OkHttpClientManager.ResultCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    showRetryDialog(fileName, getString(R.string.v2pay_upload_network_error));
                }

                @Override
                public void onResponse(Object response) {
                    dismissProgressDialog();
                    JsonHeader jsonHeader = new Gson().fromJson((String) response, JsonHeader.class);
                    if (jsonHeader.getHeader().getSucceed()) {
                        goResult();
                    } else {
                        showRetryDialog(fileName, jsonHeader.getHeader().getError());
                    }
                }
            }, ApiUtil.sign_up_load_url);
        } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
            // postAsyn threw IOException, which this flow reports as a missing signature, and a
            // retry is offered.
            showRetryDialog(fileName, getString(R.string.v2pay_sign_missing));
        }
    }

    private void showRetryDialog(final String fileName, String message) {
        dialog = new CustomDialog(mContext);
        // Not cancellable, so the user must choose either retry or cancel.
        dialog.setCancelable(false);
        dialog.setMessage(message).setOkButton(getString(R.string.v2pay_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A retry runs the whole of uploadSignPic again, including the rename and the
                // progress dialog.
                uploadSignPic(fileName);
            }
        }).setCancelButton(getString(R.string.v2pay_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel still opens the result, because the trade itself succeeded.
                goResult();
            }
        }).show();
    }

    private void goResult() {
        goActivity(PayStep5Activity.class, bundle);
        // Finishing here means pressing back on the result screen does not return to the PIN page.
        finish();
    }
}
