// Replacement (does the real work) for the swipe-menu fork cn.swu.swipemenulistview, built on the com.baoyz.swipemenulistview replacement: one menu button.
package cn.swu.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem extends com.baoyz.swipemenulistview.SwipeMenuItem {

	public SwipeMenuItem(Context context) {
		super(context);
	}
}
