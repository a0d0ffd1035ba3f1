/*
 * Generic list adapter over a public in-memory list: a subclass gives one row layout id and fills
 * each row in convert, and getView gets a new or recycled row through ViewHolder.get. addItems and
 * replaceItems change the list and notify the ListView, but direct edits to items do not notify.
 */
package com.ralmemex.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralmemex.android.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<E>  extends BaseAdapter {


	public Context context;
	public List<E> items = new ArrayList<E>();
	/**
	 * -1 means no row is selected; the setter does not call notifyDataSetChanged, so the caller
	 * must refresh the list for a change to show.
	 */
	private int selectedPosition=-1;

	public BaseListAdapter(Context context){
		this.context = context;
	}

	public void addItems(List<E> newItems){
		items.addAll(newItems);
		notifyDataSetChanged();
	}
	
	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition=selectedPosition;
	}
	
	public int getSelectedPosition(){
		return selectedPosition;
	}
	
	public List<E> getItems(){
		return items;
	}
	
	public void replaceItems(List<E> newItems){
		items.clear();
		items.addAll(newItems);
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
		// Ids are plain positions, so they are not stable: replacing the list reuses the same ids
		// for different items.
		return position;
	}

	public abstract int getLayoutId();

	public abstract void convert(ViewHolder holder, E item, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getLayoutId is called for every row, so one adapter uses a single row layout; a recycled
		// row keeps its holder and only its position changes.
		ViewHolder holder = ViewHolder.get(context, convertView, parent, getLayoutId(), position);
		convert(holder, getItem(position),position);
		return holder.getConvertView();
	}

	public void startActivity(Class<?> clss,Bundle bundle){
		// Uses request code 0 for a plain launch.
		this.startActivityForResult(clss, 0, bundle);
	}
	
	public void startActivityForResult(Class<?> clss, int requestCode,Bundle bundle){
		ActivityLauncher.launch(context, clss, bundle, requestCode);
	}
}
