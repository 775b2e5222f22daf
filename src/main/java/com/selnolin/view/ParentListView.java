/*
 * Decides for each drag whether this list or the row gets the events, by comparing the movement
 * against the point where the finger went down.
 */
package com.selnolin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows hold swipe-menu lists: a mostly sideways drag is left to the row, so its
 * menu can open, while an upright drag scrolls this list.
 */
public class ParentListView extends ListView {

	private float downX, downY;

	public ParentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded at the start of every gesture; the down event is still passed to super so
			// that ListView starts its own tracking.
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			// Returning false leaves the events with the row; a move 30 px left and 5 px down
			// stays with the row.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
