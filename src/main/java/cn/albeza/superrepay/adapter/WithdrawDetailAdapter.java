/*
 * Renders one withdrawal record per row: order number, status badge, amount, settlement account
 * number, creation time and fee. convert maps the status code to a Chinese label and a matching
 * background drawable. It then hands each remaining field, sometimes reformatted, to the b method
 * of its SuperTextView.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.albeza.superrepay.bean.WithdrawDetailInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;
import com.ralmemex.android.util.AmountUtils;

public class WithdrawDetailAdapter extends BaseListAdapter<WithdrawDetailInfo.DataBeanX.DataBean> {


    public WithdrawDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_withdraw_detail;
    }

    @Override
    public void convert(ViewHolder holder, WithdrawDetailInfo.DataBeanX.DataBean item, int position) {

        SuperTextView s_tv_orderno = holder.getView(R.id.s_tv_orderno);
        s_tv_orderno.b(item.getOrder_no());
        TextView js_status = holder.getView(R.id.js_status);
        String status = item.getStatus();
        // Codes outside "0" to "3", including null, leave msg empty. In that case the background
        // is not reset, so the view keeps whatever background it already had.
        String msg = "";
        if (TextUtils.equals(status, "0")) {
            msg = "初始化";
            js_status.setBackground(context.getResources().getDrawable(R.drawable.status_wjs_corners_shape));
        } else if (TextUtils.equals(status, "1")) {
            msg = "出账中";
            js_status.setBackground(context.getResources().getDrawable(R.drawable.status_js_corners_shape));
        } else if (TextUtils.equals(status, "2")) {
            msg = "出账成功";
            js_status.setBackground(context.getResources().getDrawable(R.drawable.status_yjs_corners_shape));
        } else if (TextUtils.equals(status, "3")) {
            msg = "出账失败";
            js_status.setBackground(context.getResources().getDrawable(R.drawable.status_jssb_corners_shape));
        }
        js_status.setText(msg);

        SuperTextView s_tv_withdraw_amount = holder.getView(R.id.s_tv_withdraw_amount);
        // The AmountUtils.format result gets the 元 suffix appended.
        s_tv_withdraw_amount.b(AmountUtils.format(item.getAmount()) + "元");

        SuperTextView s_tv_settleNO = holder.getView(R.id.s_tv_settleNO);
        s_tv_settleNO.b(item.getAcc_no());

        SuperTextView s_tv_time = holder.getView(R.id.s_tv_time);
        s_tv_time.b(item.getCreate_time());


        SuperTextView s_tv_settle_fee = holder.getView(R.id.s_tv_settle_fee);
        // The fee text is parsed with Double.valueOf and printed with two decimals, e.g. "1.5"
        // shows as 1.50元.
        s_tv_settle_fee.b(String.format("%.2f元", Double.valueOf(item.getFee())));
    }
}
