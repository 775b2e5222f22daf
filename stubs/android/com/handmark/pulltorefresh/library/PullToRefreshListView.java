// Replacement (does the real work) for the pull-to-refresh library com.handmark.pulltorefresh: a pull-to-refresh ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Its ListView holds exactly one header row of its own (the loading row), so item positions start at 1. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		// Unlike the library, it gets no layout attributes.
		ListView lv = new ListView(context);
		FrameLayout row = new FrameLayout(context);
		row.addView(mHeader);
		lv.addHeaderView(row, null, false);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		// Unlike the library, the empty view is left where it is.
		getRefreshableView().setEmptyView(emptyView);
	}
}
