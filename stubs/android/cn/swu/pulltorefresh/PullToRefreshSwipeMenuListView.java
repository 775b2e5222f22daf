// Replacement (does the real work) for the pull-to-refresh fork cn.swu.pulltorefresh, built on the com.baoyz.swipemenulistview replacement's SwipeListBase: a swipe-menu list with pull-down refresh and load-more.
package cn.swu.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeListBase;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;

/**
 * The list holds one header row of its own (the refresh row), so item clicks count it while menu
 * positions do not. Its footer row "查看更多" loads more when tapped. Dragging down at the top calls
 * {@link #pullToRefresh()}, dragging up at the end calls {@link #pullToLoadMore()}; tests call them
 * directly. The menu closes after each button tap.
 */
public class PullToRefreshSwipeMenuListView extends SwipeListBase {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final TextView mHeader, mFooter;
	private IXListViewListener mXListener;
	private SwipeMenuCreator mCreator;
	private OnMenuItemClickListener mMenuListener;
	private boolean mRefreshEnable = true, mRefreshing, mLoading;
	private String mTime;
	private float mDownY;
	private boolean mAtTop, mAtBottom;

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = row(context, "正在刷新...");
		mHeader.setVisibility(GONE);
		mFooter = row(context, "查看更多");
		mFooter.setVisibility(GONE);
		mFooter.setOnClickListener(v -> pullToLoadMore());
		FrameLayout header = new FrameLayout(context), footer = new FrameLayout(context);
		header.addView(mHeader);
		footer.addView(mFooter);
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
	}

	private static TextView row(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setText(text);
		return tv;
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mXListener = listener;
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuListener = listener;
	}

	@Override
	protected com.baoyz.swipemenulistview.SwipeMenu createMenu() {
		SwipeMenu menu = new SwipeMenu();
		if (mCreator != null) mCreator.create(menu);
		return menu;
	}

	@Override
	protected boolean dispatchMenuItemClick(int position, com.baoyz.swipemenulistview.SwipeMenu menu, int index) {
		if (mMenuListener != null) mMenuListener.onMenuItemClick(position, (SwipeMenu) menu, index);
		return false;
	}

	/** Shown in the refresh row. */
	public void setRefreshTime(String time) {
		mTime = time;
	}

	/** What a pull down at the top does: shows the refresh row and calls onRefresh. False when disabled or busy. */
	public boolean pullToRefresh() {
		if (!mRefreshEnable || mRefreshing) return false;
		mRefreshing = true;
		mHeader.setText(mTime == null || mTime.isEmpty() ? "正在刷新..." : "正在刷新...\n最后更新：" + mTime);
		mHeader.setVisibility(VISIBLE);
		if (mXListener != null) mXListener.onRefresh();
		return true;
	}

	/** What a pull up at the end (or a tap on "查看更多") does: calls onLoadMore. False when disabled or busy. */
	public boolean pullToLoadMore() {
		if (mFooter.getVisibility() != VISIBLE || mLoading) return false;
		mLoading = true;
		mFooter.setText("正在加载...");
		if (mXListener != null) mXListener.onLoadMore();
		return true;
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mAtTop = !canScrollVertically(-1);
			mAtBottom = !canScrollVertically(1);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - mDownY, min = 60 * getResources().getDisplayMetrics().density;
			if (mAtTop && dy > min) {
				pullToRefresh();
			} else if (mAtBottom && dy < -min) {
				pullToLoadMore();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
