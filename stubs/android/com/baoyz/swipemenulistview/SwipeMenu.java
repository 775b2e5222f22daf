// Replacement (does the real work) for the swipe-menu list library com.baoyz.swipemenulistview: the buttons of one row's menu.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Built without a Context, unlike the library's SwipeMenu.
 */
public class SwipeMenu {

	final List<SwipeMenuItem> mItems = new ArrayList<>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
