/*
 * Base list adapter that keeps rows in an in-memory list and leaves two things to subclasses: the
 * row layout id and how an item fills a row. getView gets or recycles a ViewHolder for that
 * layout, passes it with the item at that position to bindItem, and returns the holder's root
 * view.
 */
package com.albeza.v2_pay_library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericListAdapter<E> extends BaseAdapter {
    public Context context;

    /**
     * This list is public and mutable. Changes made to it directly, unlike through addItem, do not
     * call notifyDataSetChanged, so the list view keeps showing old rows until something triggers
     * a refresh.
     */
    public List<E> items = new ArrayList<>();

    public GenericListAdapter(Context context){
        this.context = context;
    }

    public void addItem(E item){
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public E getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so ids are not stable: an item moved to another index gets a
        // new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, getLayoutId(), position);
        bindItem(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }


    public abstract void bindItem(ViewHolder holder, E item);

    public abstract int getLayoutId();
}
