// Replacement (does the real work) for the wheel widget library kankan.wheel: a vertical picker of one item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Shows the current item in bold between the items before and after it. Dragging down moves back,
 * up moves on, one item per row height dragged (at least one); a tap on the upper or lower row
 * moves by one. Starts at item 0.
 */
public class WheelView extends LinearLayout {

	/**
	 * There are three visible rows; the library shows five by default.
	 */
	private final TextView[] mRows = new TextView[3];
	private WheelViewAdapter mAdapter;
	private int mCurrent;
	private float mDownY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < mRows.length; i++) {
			mRows[i] = new TextView(context);
			mRows[i].setGravity(Gravity.CENTER);
			mRows[i].setSingleLine();
			mRows[i].setPadding(0, pad, 0, pad);
			mRows[i].setTextSize(i == 1 ? 18 : 15);
			mRows[i].setTextColor(i == 1 ? Color.BLACK : Color.GRAY);
			addView(mRows[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		mRows[1].setTypeface(Typeface.DEFAULT_BOLD);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mCurrent = 0;
		update();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	/** Selects the item at index, kept within the adapter's items (what turning the wheel does). */
	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		// Out-of-range indexes are clamped; the library ignores them unless the wheel is cyclic.
		mCurrent = Math.max(0, Math.min(index, count - 1));
		// No changing or scrolling listeners are told, unlike the library.
		update();
	}

	private void update() {
		for (int i = 0; i < mRows.length; i++) {
			int index = mCurrent - 1 + i;
			boolean shown = mAdapter != null && index >= 0 && index < mAdapter.getItemsCount();
			mRows[i].setText(shown ? mAdapter.getItemText(index) : "");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = event.getY() - mDownY;
			int rowHeight = Math.max(1, mRows[1].getHeight());
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				int steps = Math.round(dy / rowHeight);
				setCurrentItem(mCurrent - (steps != 0 ? steps : dy > 0 ? 1 : -1));
			} else if (event.getY() < mRows[1].getTop()) {
				setCurrentItem(mCurrent - 1);
			} else if (event.getY() > mRows[1].getBottom()) {
				setCurrentItem(mCurrent + 1);
			}
		}
		return true;
	}
}
