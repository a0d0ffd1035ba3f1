/*
 * Caches an inflated list row and its child views for adapters. get either inflates a new row
 * tagged with its holder, or takes the holder back from a recycled row's tag and updates its
 * position. getView looks each child up by id once and keeps it in a SparseArray, and the setters
 * return the holder so calls can be chained inside an adapter's convert.
 */
package com.ralmemex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmemex.android.util.ImageLoader;

public class ViewHolder {

	/**
	 * Child views by id, filled lazily by getView.
	 */
	private SparseArray<View> views;

	private Context context;

	private int position;

	private View convertView;

	public ViewHolder(Context context, View itemView, ViewGroup parent,
			int layoutId, int position) {
		this.context = context;
		this.position = position;
		this.views = new SparseArray<View>();
		// attachToRoot is false: parent only supplies layout params, and the adapter returns the
		// row for the ListView to add.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent,false);
		// The tag is how get recovers this holder when the row is recycled.
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View itemView,
                                 ViewGroup parent, int layoutId, int position) {
		if (itemView == null) {
			return new ViewHolder(context, itemView, parent, layoutId, position);
		}
		// Any non-null itemView must have been built by this class, otherwise the tag cast fails
		// or holder is null.
		ViewHolder holder = (ViewHolder) itemView.getTag();
		holder.position = position;

		return holder;

	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {

		// The first lookup for an id calls findViewById and later ones use the cache; an id not in
		// the layout caches null, so its lookup is repeated each time.
		View view = views.get(viewId);

		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}

		// The cast is unchecked here, so a wrong target type fails with ClassCastException at the
		// caller's assignment.
		return (T) view;

	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}
	
	public ViewHolder setTextAndColor(int viewId, String text,int colorResId) {
		TextView tv = getView(viewId);
		tv.setText(text);
		// colorResId is a color resource id, not a color value.
		tv.setTextColor(context.getResources().getColor(colorResId));
		return this;
	}
	public ViewHolder setImageResource(int viewId, int resId) {

		ImageView imageView = getView(viewId);

		imageView.setImageResource(resId);

		return this;

	}

	public ViewHolder loadImage(int viewId, String url, int resId) {
		ImageLoader.displayImage(url, (ImageView) getView(viewId), resId, resId);
		return this;
	}
	
	public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		((ImageView) getView(viewId)).setImageBitmap(bitmap);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener onClickListener) {
		// The view must be a Button; any other View type throws ClassCastException here even
		// though every View accepts a click listener.
		Button button = getView(viewId);
		button.setOnClickListener(onClickListener);
		return this;
	}

}
