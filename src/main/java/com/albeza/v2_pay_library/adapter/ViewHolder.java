/*
 * Caches a list row's root view and the child views looked up in it, so rebinding a recycled row
 * does not repeat findViewById. get either builds a new holder, which inflates the layout and tags
 * the root with itself, or pulls the existing holder out of the tag of a recycled view.
 */
package com.albeza.v2_pay_library.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {

    private SparseArray<View> views;
    private Context context;
    private View convertView;
    private int position;

    public ViewHolder(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<View>();
        // The convertView argument is not read here. A fresh view is always inflated with
        // attachToRoot false, then tagged with this holder so get can find it when the view is
        // recycled.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, convertView, parent, layoutId, position);
        } else {
            // A recycled view must have been created by this class, because its tag is cast
            // straight to ViewHolder. Only the position is updated; the cached child views still
            // belong to the same root, so they stay valid.
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }


    /**
     * 通过viewId获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // Lookups are cached by id, so each id is searched in the layout once. A missing id stores
        // null and is searched again on the next call.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text){
        TextView tv = findView(viewId);
        tv.setText(text);
        return this;
    }

}
