/*
 * Binds merchant settlement card entries into the shared item_settlement_card row layout and
 * checks one row. The base list adapter inflates the layout from getLayoutId and calls convert for
 * each row; the checkbox follows the base class's selected position.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import cn.albeza.superrepay.bean.MerCardListBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;
import com.ralmemex.android.log.LogUtils;

public class MerCardAdapter extends BaseListAdapter<MerCardListBean.DataBean> {
    private Context context;

    public MerCardAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_settlement_card;
    }

    @Override
    public void convert(ViewHolder holder, MerCardListBean.DataBean item, int position) {
        LogUtils.debug("position  " + position);
        // INVISIBLE rather than GONE keeps the icon's space, so the text stays aligned with other
        // rows.
        holder.getView(R.id.iv_warn).setVisibility(View.INVISIBLE);
        holder.setText(R.id.tv_bank_name, item.getBankName());


        holder.setText(R.id.tv_card_endno, "尾号" + item.getAccNoT());
        holder.setText(R.id.tv_card_user, item.getAccName());

        CheckBox cb = holder.getView(R.id.cb_confirm);
        // Both branches set the checkbox so that a reused row view never keeps a stale check.
        if (position == getSelectedPosition()) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
    }


}
