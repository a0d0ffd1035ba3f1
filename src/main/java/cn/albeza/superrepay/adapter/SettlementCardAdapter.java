/*
 * Shows credit cards as selectable settlement-card rows in one of two presentations chosen by the
 * mode field. In mode 1 each row shows a bank icon and, for unsupported cards, the layout_trans
 * block. In mode 0 it shows the formatted bank name instead. Since convert and setSelectedPosition
 * read mode on every call, setMode should run before the list is bound and before any selection is
 * made.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.common.BankUtils;

import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;
import com.ralmemex.android.log.LogUtils;

public class SettlementCardAdapter extends BaseListAdapter<CreditCardInfo> {

    /**
     * 0 is the default. Any value other than 0 restricts selection, but only exactly 1 switches
     * convert to the icon layout.
     */
    private int mode = 0;

    public SettlementCardAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_settlement_card;
    }

    @Override
    public void convert(ViewHolder holder, CreditCardInfo item, int position) {
        LogUtils.debug("position  " + position);

        if (1 == mode) {
            holder.setImageResource(R.id.iv_warn, BankUtils.getBankIcon(item.getBank_code()));
            holder.getView(R.id.iv_warn).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_bank_name).setVisibility(View.GONE);
            holder.getView(R.id.tv_line).setVisibility(View.GONE);
            // A support flag of "0" reveals layout_trans; any other value, including null, hides
            // it.
            if ("0".equals(item.getSupportFlag())) {
                holder.getView(R.id.layout_trans).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.layout_trans).setVisibility(View.GONE);
            }
        } else {
            holder.getView(R.id.iv_warn).setVisibility(View.INVISIBLE);
            holder.setText(R.id.tv_bank_name, BankUtils.formatBankName(item.getBank_name()));
        }

        // Keeps the last four characters after the prefix, e.g. account "6222020012345678" shows
        // as 尾号5678.
        holder.setText(R.id.tv_card_endno, "尾号" + item.getAccount_no().substring(item.getAccount_no().length() - 4));
        holder.setText(R.id.tv_card_user, BankUtils.formatAccountName(item.getAccount_name()));

        CheckBox cb = holder.getView(R.id.cb_confirm);
        if (position == getSelectedPosition()) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }


    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 模式为0时任意可选，否则只有支持的卡可选。
     */
    @Override
    public void setSelectedPosition(int position) {
        // A rejected position leaves the previous selection as it was, so tapping an unsupported
        // card changes nothing.
        if (mode == 0 ||"1".equals(items.get(position).getSupportFlag())) {
            super.setSelectedPosition(position);
        }
    }

}
