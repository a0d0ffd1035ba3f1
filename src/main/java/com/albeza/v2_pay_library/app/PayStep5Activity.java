/*
 * Shows the trade receipt that PayStep4 put in the bundle. The title-bar button, the finish button
 * and system back all call finishPay, so the user cannot go back to earlier steps from here.
 */
package com.albeza.v2_pay_library.app;

import android.view.View;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.model.SwipeTradeModel;
import com.albeza.v2_pay_library.utils.AllUtils;
import com.albeza.v2_pay_library.view.TitleBar;

/**
 * 交易结果：显示交易凭条（ticket_info），完成后退出SDK并通知调用方支付成功
 */
public class PayStep5Activity extends BaseActivity {

    private TitleBar titleBar;
    private SwipeTradeModel.Body ticket;

    @Override
    protected int getLayoutId() {
        return R.layout.v2pay_activity_pay_step5;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.lib_titlebar);
        // Written by PayStep4 from the trade reply. If it is missing, the setText calls below meet
        // null.
        ticket = (SwipeTradeModel.Body) bundle.getSerializable("ticket_info");
        setText(R.id.tv_amount, ticket.getAmount());
        setText(R.id.tv_card_no, ticket.getCardNo());
        setText(R.id.tv_order_no, ticket.getOrderId());
        setText(R.id.tv_trans_time, ticket.getTransTime());
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.TitleBarClickListener() {
            @Override
            public void onClick(View v) {
                finishPay();
            }
        });
        setViewOnclickListener(R.id.btn_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPay();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishPay();
    }

    /**
     * 交易已成功，退出SDK：广播结果，所有SDK页面随之关闭
     */
    private void finishPay() {
        // Sends the ticket with the broadcast and a true result. The fail-info slot carries the
        // success text.
        AllUtils.exitSdk(ticket, mContext, true, getString(R.string.v2pay_result_ok));
    }
}
