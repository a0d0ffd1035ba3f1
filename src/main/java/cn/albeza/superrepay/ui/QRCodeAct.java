/*
 * Shows a payment-collection QR code for the stored merchant. initView reads the gather code,
 * settlement and host ip from mBundle, maps the settlement to a settle type, sizes the code from
 * the screen width and builds the bitmap once. A long press saves that bitmap. The encoded content
 * is a URL on the given ip carrying the push registration id, settle type, gather code, stored
 * user name and app type.
 */
package cn.albeza.superrepay.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.QrCodeUtil;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.jpush.android.api.JPushInterface;

import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.util.ScreenUtils;

/**
 * 收款二维码界面
 */
public class QRCodeAct extends BaseActivity{
    @BindView(R.id.tv_merchant_name)
    TextView tvMerchantName; // 商家名称
    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode; // 二维码

    private Bitmap qrBitmap;
    private String registrationId;
    private String settlement;
    private String settleType;
    private String gatherCode;
    private String ip;
    private int qrSize;

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    public void initView() {
        registrationId = JPushInterface.getRegistrationID(mContext);
        tvMerchantName.setText(UserInfo.loadFromStorage().getMerchantNameCore());
        // The code is 60% of the screen width, e.g. a 1080 px wide screen gives a 648 px square.
        qrSize = (int) (ScreenUtils.getScreenWidth(mContext) * 0.6);
        gatherCode = mBundle.getString("gather_code");
        settlement = mBundle.getString("settlement");
        ip = mBundle.getString("ip");

        // Settlements "1" and "3" both map to settle type "0", and "2" maps to "1". Any other
        // value, including null, leaves settleType null.
        if ("1".equals(settlement))
        {
            settleType = "0";
        } else if ("2".equals(settlement))
        {
            settleType = "1";
        } else if ("3".equals(settlement))
        {
            settleType = "0";
        }

        showQrCode();
    }

    @Override
    public void initListener() {
        ivQrCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                QrCodeUtil.saveImage(mContext, qrBitmap);
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    /**
     * 生成二维码
     */
    private void showQrCode() {
        try {
            qrBitmap = QrCodeUtil.createQrCode(buildQrContent(), qrSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If creating the code throws, qrBitmap stays null and the image view is cleared. The
        // long-press handler then receives that same null bitmap.
        ivQrCode.setImageBitmap(qrBitmap);
    }

    private String buildQrContent() {
        // A null ip or registration id is concatenated as the text "null". Values are
        // URL-encoded, so a name with '&', a space or Chinese characters stays one parameter.
        return "http://" + ip + ApiUrls.gatherProcessPath
                + "&android_registerID=" + Uri.encode(registrationId)
                + "&settleMent=" + Uri.encode(settleType)
                + "&gatherCode=" + Uri.encode(gatherCode)
                + "&merchantName=" + Uri.encode(UserInfo.loadFromStorage().getUserName())
                + "&appNo=" + getString(R.string.app_type);
    }
}
