/*
 * Binds each notice row with a fixed system-notice icon, the notice title and its creation time.
 * The position argument is not used.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;

import cn.albeza.superrepay.bean.NoticeBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;

public class NoticeAdapter extends BaseListAdapter<NoticeBean.DataBeanX.DataBean> {
    /**
     * Keeps its own reference to the constructor's Context, which hides the inherited context
     * field inside this class.
     */
    private Context context;
    public NoticeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_notice;
    }

    @Override
    public void convert(ViewHolder holder, NoticeBean.DataBeanX.DataBean item, final int position) {
        holder.setImageResource(R.id.iv_notice_new, R.drawable.system_notice_nor);
        holder.setText(R.id.tv_notice_content, item.getTitle());
        holder.setText(R.id.tv_notice_time, item.getCreate_time());
    }
}
