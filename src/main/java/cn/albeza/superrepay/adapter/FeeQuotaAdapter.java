/*
 * Binds one row of a fee and quota table. The row's service-type code picks a payment channel
 * label and icon. The rate and the per-trade and per-day limit fields each go to their own
 * SuperTextView. No state is kept between rows.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.albeza.superrepay.bean.FeeQuotaBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;

public class FeeQuotaAdapter extends BaseListAdapter<FeeQuotaBean.DataBean> {
    public FeeQuotaAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_fee_quota;
    }

    @Override
    public void convert(ViewHolder holder, FeeQuotaBean.DataBean item, int position) {
        //支付标识
        SuperTextView s_tv_payment = holder.getView(R.id.s_tv_payment);
        // Service type codes are compared as strings, so a null type matches nothing. Each known
        // code sets both the label and the icon. Any other code clears both, so a reused row keeps
        // nothing of the channel it showed before.
        if("10002".equals(item.getService_type())){
            // Code 10002 is Alipay, 10003 WeChat, 10004 quick pay and 6 NFC. Icons are loaded from
            // resources on every bind.
            s_tv_payment.a("支付宝");
            Drawable drawable_mainItem = context.getResources().getDrawable(R.drawable.alipay_payment);
            s_tv_payment.a(drawable_mainItem);
        }else if("10003".equals(item.getService_type())){
            s_tv_payment.a("微信");
            Drawable drawable_mainItem = context.getResources().getDrawable(R.drawable.wechat_payment);
            s_tv_payment.a(drawable_mainItem);
        }else if("10004".equals(item.getService_type())){
            s_tv_payment.a("快捷支付");
            Drawable drawable_mainItem = context.getResources().getDrawable(R.drawable.quick_paymeant);
            s_tv_payment.a(drawable_mainItem);
        }else if("6".equals(item.getService_type())){
            s_tv_payment.a("NFC支付");
            Drawable drawable_mainItem = context.getResources().getDrawable(R.drawable.nfc_paymeant);
            s_tv_payment.a(drawable_mainItem);
        }else{
            s_tv_payment.a("");
            // The cast selects the Drawable-typed overload, because a bare null would be ambiguous
            // between the String and Drawable ones.
            s_tv_payment.a((Drawable) null);
        }
        //费率
        SuperTextView s_tv_trade_fee = holder.getView(R.id.s_tv_trade_fee);
        // Rate and amount fields are shown exactly as the bean returns them, with no formatting
        // here.
        s_tv_trade_fee.c(item.getMer_rate());
        //单笔交易限额
        SuperTextView s_tv_single_trade_quota = holder.getView(R.id.s_tv_single_trade_quota);
        s_tv_single_trade_quota.c(item.getSingle_count_amount());
        //（信用卡）每张卡最大交易限额
        SuperTextView s_tv_day_card_max_trade_quota = holder.getView(R.id.s_tv_day_card_max_trade_quota);
        s_tv_day_card_max_trade_quota.c(item.getSingle_daycard_amount());
        //每张卡日最大交易笔数
        SuperTextView s_tv_day_card_max_trade_amount = holder.getView(R.id.s_tv_day_card_max_trade_amount);
        // The count gets the unit 笔 appended, so 5 becomes 5笔; a null count would show as null笔.
        s_tv_day_card_max_trade_amount.c(item.getSingle_daycard_count()+"笔");
        //每张卡日最大交易限额
        SuperTextView s_tv_day_max_trade_quota = holder.getView(R.id.s_tv_day_max_trade_quota);
        s_tv_day_max_trade_quota.c(item.getSingle_day_amount());
    }
}
