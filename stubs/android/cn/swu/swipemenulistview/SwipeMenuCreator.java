// Replacement (does the real work) for the swipe-menu fork cn.swu.swipemenulistview: fills a row's menu.
package cn.swu.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
