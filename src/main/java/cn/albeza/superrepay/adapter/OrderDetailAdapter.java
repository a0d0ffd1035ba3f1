/*
 * Binds one repayment order row. The status code picks a label and badge background, and amounts
 * are formatted by AmountUtils with 元 appended. The repay type sets the order-type text and the
 * label of the deposit row. Each field's SuperTextView is looked up from the holder on every bind.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.albeza.superrepay.bean.OrderDetailInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;
import com.ralmemex.android.util.AmountUtils;

public class OrderDetailAdapter extends BaseListAdapter<OrderDetailInfo.DataBeanX.DataBean> {
    public OrderDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_order_detail;
    }

    @Override
    public void convert(ViewHolder holder, OrderDetailInfo.DataBeanX.DataBean item, int position) {
        // A null item returns before any view is touched, so a reused row keeps what it last
        // showed.
        if(item==null){
            return;
        }
        //订单编号
        SuperTextView s_tv_orderno = holder.getView(R.id.s_tv_orderno);
        //任务金额
        SuperTextView s_tv_task_amount = holder.getView(R.id.s_tv_task_amount);
        //保证金
        SuperTextView s_tv_cashDeposit = holder.getView(R.id.s_tv_cashDeposit);
        //手续费
        SuperTextView s_tv_poundage = holder.getView(R.id.s_tv_poundage);
        //下单时间
        SuperTextView s_order_time = holder.getView(R.id.s_order_time);
        //订单类型
        SuperTextView s_order_type = holder.getView(R.id.s_order_type);
        //订单状态
        TextView order_status = holder.getView(R.id.order_status);

        // Status is compared with TextUtils.equals, so null is allowed. Any value outside 0 to 6,
        // null included, falls through to 已逾期 (overdue).
        String status = item.getStatus();
        if (TextUtils.equals(status, "0")) { //待支付
            order_status.setText("待支付");
            // Every branch sets both the text and the background, so no badge state survives view
            // reuse.
            order_status.setBackground(context.getResources().getDrawable(R.drawable.status_wjs_corners_shape));
        } else  if (TextUtils.equals(status, "1")) { //未执行
            order_status.setText("未执行");
            order_status.setBackground(context.getResources().getDrawable(R.drawable.status_yjs_corners_shape));
        } else if (TextUtils.equals(status, "2")) { //还款中
            order_status.setText("还款中");
            order_status.setBackground(context.getResources().getDrawable(R.drawable.status_hk_corners_shape));
        } else if (TextUtils.equals(status, "3")) { //已完成
            order_status.setText("已完成");
            order_status.setBackground(context.getResources().getDrawable(R.drawable.status_js_corners_shape));
        } else if (TextUtils.equals(status, "4")) { //任务失败
            // Statuses 4 and 5 share one badge background, as do 0 and 6; only the label tells
            // them apart.
            order_status.setText("任务失败");
            order_status.setBackground(context.getResources().getDrawable(R.drawable.status_hkxf_corners_shape));
        } else if (TextUtils.equals(status, "5")) { //挂起
            order_status.setText("挂起");
            order_status.setBackground(context.getResources().getDrawable(R.drawable.status_hkxf_corners_shape));
        } else if (TextUtils.equals(status, "6")) { //终止
            order_status.setText("终止");
            order_status.setBackground(context.getResources().getDrawable(R.drawable.status_wjs_corners_shape));
        } else {
            order_status.setText("已逾期");
            order_status.setBackground(context.getResources().getDrawable(R.drawable.status_yyq_corners_shape));
        }
        //订单编号:
        s_tv_orderno.b(String.valueOf(item.getBatch_no()));
        //任务金额:
        s_tv_task_amount.b(AmountUtils.format(item.getRepay_amount())+"元");
        //保证金:
        s_tv_cashDeposit.b(AmountUtils.format(item.getEnsure_amount()) + "元");
        //手续费:
        s_tv_poundage.b(AmountUtils.format(item.getRepay_fee())+"元");
        //下单时间:
        s_order_time.b(item.getCreate_time());
        // repay_type must be non-null because equals is called on it. Type 1 is instalment
        // repayment, 2 is full repayment, and 3 is perfect repayment, which relabels the deposit
        // row with first_trade_amount.
        if(item.getRepay_type().equals("1")){
            s_tv_cashDeposit.a("保证金:           ");
            //订单类型
            s_order_type.b("分期还款");
        }else if(item.getRepay_type().equals("2")){
            s_tv_cashDeposit.a("保证金:           ");
            //订单类型
            s_order_type.b("全额还款");
        }else if(item.getRepay_type().equals("3")){
            s_tv_cashDeposit.a(context.getString(R.string.first_trade_amount));
            //订单类型
            s_order_type.b("完美还款");
        }else{
            s_tv_cashDeposit.a("保证金:           ");
            //订单类型
            s_order_type.b("");
        }
    }





}
