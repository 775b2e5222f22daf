// Replacement (does the real work) for the swipe-menu list library com.baoyz.swipemenulistview: the swiping and menu rows shared by its list and the cn.swu fork's list.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Each row is the adapter's view followed by its menu (hidden). A left swipe over a row opens its
 * menu, a right swipe closes it. Tapping a button reports the adapter position (headers not
 * counted); the menu closes unless the report returns true.
 */
public abstract class SwipeListBase extends ListView {

	private final int mSlop;
	private float mDownX, mDownY;
	private boolean mSwiping;
	private View mOpenMenu;

	public SwipeListBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** A new menu for one row, filled by the creator. */
	protected abstract SwipeMenu createMenu();

	/** Returns true to keep the menu open. */
	protected abstract boolean dispatchMenuItemClick(int position, SwipeMenu menu, int index);

	/** Opens the menu of the shown row at this adapter position, as a left swipe over it does. */
	public void openMenu(int position) {
		closeMenu();
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (row instanceof MenuRow && ((MenuRow) row).position == position) {
			mOpenMenu = ((MenuRow) row).menuView;
			mOpenMenu.setVisibility(VISIBLE);
		}
	}

	public void closeMenu() {
		if (mOpenMenu != null) {
			mOpenMenu.setVisibility(GONE);
			mOpenMenu = null;
		}
	}

	/**
	 * A swipe past the touch slop opens or closes the menu at once, with no sliding; in the
	 * library the row follows the finger and then settles open or closed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mSwiping) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				if (dx < 0) {
					openMenu(pointToPosition((int) mDownX, (int) mDownY) - getHeaderViewsCount());
				} else {
					closeMenu();
				}
				// The rows and the list drop the gesture, so no click or scroll follows.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
		}
		return mSwiping || super.dispatchTouchEvent(ev);
	}

	private class MenuRow extends LinearLayout {
		final View content;
		final LinearLayout menuView;
		int position;

		MenuRow(View content) {
			super(SwipeListBase.this.getContext());
			this.content = content;
			addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			final SwipeMenu menu = createMenu();
			menuView = new LinearLayout(getContext());
			menuView.setVisibility(GONE);
			for (int i = 0; i < menu.mItems.size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.mItems.get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.background);
				button.setText(item.title);
				button.setTextSize(item.titleSize);
				button.setTextColor(item.titleColor);
				button.setOnClickListener(v -> {
					if (!dispatchMenuItemClick(position, menu, index)) closeMenu();
				});
				menuView.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}

	/** Wraps each view of the given adapter into a MenuRow; everything else is the given adapter's. */
	private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			View content = mAdapter.getView(position, row == null ? null : row.content, parent);
			if (row == null || row.content != content) row = new MenuRow(content);
			if (row.menuView == mOpenMenu) closeMenu();
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
