/*
 * Binds one credit card row: bank icon and name, a card summary, and the statement and repayment
 * days as styled HTML. The card's status string picks the action set. Statuses 1, 2 and 5 show the
 * build-plan label and a details button that opens OrderDetailAct with the account number. Any
 * other status shows repayment actions plus edit and delete icons. Repayment and delete taps go to
 * the CardActionListener with the row position, and the mode field decides which repayment actions
 * appear.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.common.BankUtils;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.ui.OrderDetailAct;
import cn.albeza.superrepay.ui.UpdateBankcardAct;

import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;

public class CreditCardAdapter extends BaseListAdapter<CreditCardInfo> {

    /**
     * May be null. Every click handler checks it, so taps are ignored until setListener is called.
     */
    private CardActionListener listener;

    /**
     * Only the value "perfect" changes rendering; the empty default and any other value show both
     * repayment actions.
     */
    private  String mode="";

    public CreditCardAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_credit_card;
    }

    @Override
    public void convert(ViewHolder holder, final CreditCardInfo item, final int position) {
        holder.setImageResource(R.id.iv_bank_icon, BankUtils.getBankIcon(item.getBank_code()));
        holder.setText(R.id.tv_bank_name, item.getBank_name());
        // Status is compared as a string, so a null status falls to the else branch.
        if("2".equals(item.getStatus())
                || "1".equals(item.getStatus())
                || "5".equals(item.getStatus())){
            holder.getView(R.id.view_line).setVisibility(View.GONE);
            holder.getView(R.id.tv_build_plan).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_amortize_repay).setVisibility(View.GONE);
            holder.getView(R.id.tv_full_repay).setVisibility(View.GONE);
            holder.getView(R.id.layout_update_delete).setVisibility(View.GONE);
            holder.getView(R.id.btn_mx).setVisibility(View.VISIBLE);
            // Listeners are set again on each bind because row views are reused; the captured item
            // is the one bound last.
            holder.setOnClickListener(R.id.btn_mx, new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   Bundle bundle = new Bundle();
                   bundle.putString("account_no", item.getAccount_no());
                   startActivity(OrderDetailAct.class, bundle);
               }
            });
            holder.getView(R.id.btn_mx).setVisibility(View.VISIBLE);
        }else{
            // Perfect mode keeps only the amortize button, relabelled with set_plan and a left
            // icon. Its tap still goes to onAmortizeRepay.
            if(TextUtils.equals(mode,"perfect")){
                holder.getView(R.id.view_line).setVisibility(View.GONE);
                holder.getView(R.id.tv_build_plan).setVisibility(View.GONE);
                holder.getView(R.id.tv_amortize_repay).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_full_repay).setVisibility(View.GONE);
                TextView tv = holder.getView(R.id.tv_amortize_repay);
                Drawable drawable = context.getResources().getDrawable(R.drawable.perfect_img);
                // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum
                // size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv.setCompoundDrawables(drawable, null, null, null); //设置左侧图标
                tv.setText(context.getString(R.string.set_plan));
                holder.getView(R.id.tv_amortize_repay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onAmortizeRepay(position);
                        }
                    }
                });
            }else {
                holder.getView(R.id.view_line).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_build_plan).setVisibility(View.GONE);
                holder.getView(R.id.tv_amortize_repay).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_full_repay).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_amortize_repay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onAmortizeRepay(position);
                        }
                    }
                });
            }
            holder.getView(R.id.layout_update_delete).setVisibility(View.VISIBLE);
            holder.getView(R.id.btn_mx).setVisibility(View.GONE);
            // The edit icon opens UpdateBankcardAct and passes the whole CreditCardInfo as a
            // Parcelable under credit_card_info.
            holder.getView(R.id.iv_change_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("credit_card_info", item);
                    startActivity(UpdateBankcardAct.class, bundle);
                }
            });
            holder.getView(R.id.iv_delete_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDeleteCard(position);
                    }
                }
            });
            // The full-repay listener is attached in perfect mode too, where that button is
            // hidden.
            holder.getView(R.id.tv_full_repay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFullRepay(position);
                    }
                }
            });
        }
        StringBuffer descConent = new StringBuffer("");
        // Expects an account number of at least four characters. For example, account 6222001234
        // gives 尾号1234, followed by the name as formatted by BankUtils.formatAccountName.
        descConent.append("尾号").append(item.getAccount_no().substring(item.getAccount_no().length() - 4)).append(" | ").append(BankUtils.formatAccountName(item.getAccount_name()));
        holder.setText(R.id.tv_bank_info, descConent.toString());
        // Labels are gray #999999 and values are bold monospace #666666. For example, statement
        // day 5 and repayment day 20 render as 账单日 每月5号 then 还款日 每月20号.
        String datesHtml = "<font color=\"#999999\"  >账单日 </font><font color=\"#666666\" ><b><tt>每月"
                + item.getStatement_date()
                + "号   </tt></b></font><font color=\"#999999\">还款日 </font><font color=\"#666666\"><b><tt>每月"
                + item.getRepayment_date()
                + "号</tt></b></font>";
        TextView tv = holder.getView(R.id.tv_statement_date);
        tv.setText(Html.fromHtml(datesHtml));
    }

    /**
     * Each callback receives the adapter position captured when the row was bound.
     */
    public interface CardActionListener {
        void onAmortizeRepay(int position);

        void onFullRepay(int position);

        void onDeleteCard(int position);
    }

    public void setListener(CardActionListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only on the next convert, because no refresh is triggered here; callers refresh
     * the list themselves.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }
}
