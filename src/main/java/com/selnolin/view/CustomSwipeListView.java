/*
 * Gives a swipe-menu list an effectively unlimited measured height, so every row is laid out and
 * the enclosing list does the scrolling.
 */
package com.selnolin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * A swipe-menu list that is as tall as all its rows, for use inside a row of ParentListView.
 */
public class CustomSwipeListView extends SwipeMenuListView {

	public CustomSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry; with AT_MOST the
		// list measures to the total height of its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
