// Replacement (does the real work) for the swipe-menu list library com.baoyz.swipemenulistview: a ListView whose rows open a button menu when swiped left.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;

/** The listener gets the adapter position; returning false closes the menu. */
public class SwipeMenuListView extends SwipeListBase {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mCreator;
	private OnMenuItemClickListener mListener;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected SwipeMenu createMenu() {
		SwipeMenu menu = new SwipeMenu();
		if (mCreator != null) mCreator.create(menu);
		return menu;
	}

	@Override
	protected boolean dispatchMenuItemClick(int position, SwipeMenu menu, int index) {
		return mListener != null && mListener.onMenuItemClick(position, menu, index);
	}
}
