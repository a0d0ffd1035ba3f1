/*
 * Shows a row of category items, each with a name and an icon; the name is blue when the item is
 * flagged selected and gray otherwise. The caller supplies the list through setItems and an
 * optional OnItemActionListener. Each view holder records the position it was last bound to, and
 * its click and long-click handlers pass that position to the listener. Selection state lives in
 * the items themselves, so colors change only when rows are bound again.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.albeza.superrepay.bean.AcqMerTypeEntity;
import cn.albeza.superrepay.oem.daydayrepay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 没选中的分类，文字颜色变成灰色
 */
public class GalleryAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 before setItems is called.
     */
    private List<AcqMerTypeEntity> items;
    private OnItemActionListener listener;

    public GalleryAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list reference instead of copying it, so later edits the caller makes to
     * that list appear at the next refresh.
     */
    public void setItems(List<AcqMerTypeEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.d("TAG","onCreateViewHolder, viewType: " + viewType);
        // Inflated without a parent, so the root's layout params from the XML are not applied; the
        // next line sets wrap-content params explicitly.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_one_text_one_img, null);
        inflate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.d("TAG","onBindViewHolder, position: " + position + ", viewHolder: " + viewHolder);
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        // Saved so the click handlers report the adapter position this holder currently shows; it
        // is overwritten on every bind.
        itemViewHolder.position = position;
        itemViewHolder.nameView.setText(items.get(position).getSys_name());
        // Both branches set a color because holders are reused, and a row bound earlier as
        // selected must turn gray again.
        if (items.get(position).isSelected()) {
            itemViewHolder.nameView.setTextColor(context.getResources().getColor(com.albeza.v2_pay_library.R.color.blue));
        } else {
            itemViewHolder.nameView.setTextColor(context.getResources().getColor(com.albeza.v2_pay_library.R.color.gray_text_color_3));
        }
        itemViewHolder.iconView.setImageResource(items.get(position).getResId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public int position;
        public TextView nameView;
        public ImageView iconView;
        public View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv);
            // Looks up a child view by id into this field, while the listeners below go on the
            // whole row view passed to the constructor.
            this.itemView = itemView.findViewById(R.id.recycler_view_item_view);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                listener.onItemLongClick(position);
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    }

    /**
     * Both callbacks receive the position saved at the holder's last bind.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

}
