/*
 * Binds each ShopInfo to a cell of item_shop_girdview, showing the drawable from getImg and the
 * text from getName. The base list adapter calls getLayoutId and then convert for each cell.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;

import cn.albeza.superrepay.model.ShopInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;

public class ShopGridAdapter extends BaseListAdapter<ShopInfo> {

    public ShopGridAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shop_girdview;
    }

    @Override
    public void convert(ViewHolder holder, ShopInfo item, int position) {
        holder.setImageResource(R.id.iv_icon, item.getImg());
        holder.setText(R.id.tv_name, item.getName());
    }

}
