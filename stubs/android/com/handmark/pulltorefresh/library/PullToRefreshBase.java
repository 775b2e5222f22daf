// Replacement (does the real work) for the pull-to-refresh library com.handmark.pulltorefresh: a view that refreshes when pulled past its start or end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds the refreshable view T between a header and a footer loading row. Dragging down while T
 * is at its top calls {@link #pullDownToRefresh()}, dragging up while T is at its end calls
 * {@link #pullUpToRefresh()}; tests call those two methods directly.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/**
		 * Only two of the library's modes; it also has DISABLED, PULL_FROM_END and
		 * MANUAL_REFRESH_ONLY.
		 */
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	final LoadingLayout mHeader, mFooter;
	private final T mRefreshableView;
	private final ILoadingLayout mProxy;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private boolean mRefreshing;
	private float mDownY;
	private boolean mAtTop, mAtBottom;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context);
		// A subclass may already have placed the header inside its refreshable view.
		if (mHeader.getParent() == null) {
			super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mProxy = label -> {
			mHeader.setLastUpdatedLabel(label);
			mFooter.setLastUpdatedLabel(label);
		};
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return mProxy;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.show(false);
		mFooter.show(false);
	}

	/** What a pull down past the start does: shows the header row and calls the listener. False while refreshing. */
	public boolean pullDownToRefresh() {
		if (mRefreshing) return false;
		mRefreshing = true;
		mHeader.show(true);
		// OnRefreshListener2 wins when both listeners are set, whereas the library calls
		// OnRefreshListener first.
		if (mListener2 != null) {
			mListener2.onPullDownToRefresh(this);
		} else if (mListener != null) {
			mListener.onRefresh(this);
		}
		return true;
	}

	/** What a pull up past the end does (only in Mode.BOTH): shows the footer row and calls the listener. */
	public boolean pullUpToRefresh() {
		if (mRefreshing || mMode != Mode.BOTH) return false;
		mRefreshing = true;
		mFooter.show(true);
		if (mListener2 != null) {
			mListener2.onPullUpToRefresh(this);
		} else if (mListener != null) {
			mListener.onRefresh(this);
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mAtTop = !mRefreshableView.canScrollVertically(-1);
			mAtBottom = !mRefreshableView.canScrollVertically(1);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// A drag of more than 60dp at an edge refreshes on release, with no rubber-band pull;
			// the library moves the content with the finger and shows pull and release states.
			float dy = ev.getY() - mDownY, min = 60 * getResources().getDisplayMetrics().density;
			if (mAtTop && dy > min) {
				pullDownToRefresh();
			} else if (mAtBottom && dy < -min) {
				pullUpToRefresh();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Keeps receiving a gesture that no child takes, e.g. over a hidden empty list. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
