/*
 * Stand-in for com.donkingliang.groupedadapter.holder.BaseViewHolder (the GroupedRecyclerViewAdapter
 * library, not served by any registry). Members the app calls: get(int), setText(int, CharSequence)
 * and a(int, int), the library's shortened name for setting an ImageView's image resource.
 */
package com.donkingliang.groupedadapter.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView textView = get(viewId);
        textView.setText(text);
        return this;
    }

    /** Sets the image resource of the ImageView viewId. */
    public BaseViewHolder a(int viewId, int resId) {
        ImageView imageView = get(viewId);
        imageView.setImageResource(resId);
        return this;
    }
}
