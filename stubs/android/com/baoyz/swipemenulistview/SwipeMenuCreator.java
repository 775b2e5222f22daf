// Replacement (does the real work) for the swipe-menu list library com.baoyz.swipemenulistview: fills a row's menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
