/*
 * Inflates a row layout once, stores the holder as the row view's tag, and caches child lookups by
 * id, so rebinding a recycled row skips findViewById.
 */
package com.selnolin.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row view of a CommonAdapter, with its child views looked up once.
 */
public class ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder again when the list hands the view back for reuse.
		convertView.setTag(this);
	}

	/** The holder of a recycled row view, or a new row. */
	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) return new ViewHolder(context, parent, layoutId);
		// Assumes the recycled view was made by this class from the same layout; layoutId is not
		// checked on this path.
		return (ViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// An id that is not in the row caches null, so it is searched again on the next call.
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails at the caller's
		// assignment.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public ViewHolder setImageByUrl(int viewId, String url) {
		ImageLoader.showImage(url, (ImageView) getView(viewId));
		return this;
	}
}
