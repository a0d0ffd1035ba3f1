/*
 * Lists supported banks one row per entry, showing the icon that BankUtils.getBankIcon resolves
 * from the bank code next to the unformatted bank name. The base list adapter inflates
 * item_support_card and calls convert for each row.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;

import cn.albeza.superrepay.bean.SupportBankBean;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.common.BankUtils;

import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;

public class SupportBankAdapter extends BaseListAdapter<SupportBankBean.DataBean> {

    public SupportBankAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_support_card;
    }

    @Override
    public void convert(ViewHolder holder, SupportBankBean.DataBean item, int position) {
        holder.setImageResource(R.id.iv_icon, BankUtils.getBankIcon(item.getBank_code()));
        holder.setText(R.id.tv_bank_name, item.getBank_name());
    }

}
