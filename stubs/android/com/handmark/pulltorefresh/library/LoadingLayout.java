// Replacement (does the real work) for the pull-to-refresh library com.handmark.pulltorefresh: a loading row, shown while refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

class LoadingLayout extends TextView implements ILoadingLayout {

	private CharSequence mUpdated;

	LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		setVisibility(GONE);
		update();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mUpdated = label;
		update();
	}

	void show(boolean shown) {
		setVisibility(shown ? VISIBLE : GONE);
	}

	private void update() {
		// Always shows the loading text here; the library switches between pull, release and
		// refreshing labels.
		setText(mUpdated == null ? "正在加载..." : "正在加载...\n最后更新：" + mUpdated);
	}
}
