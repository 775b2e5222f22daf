// Replacement (does the real work) for the swipe-menu fork cn.swu.swipemenulistview, built on the com.baoyz.swipemenulistview replacement: one row's menu.
package cn.swu.swipemenulistview;

public class SwipeMenu extends com.baoyz.swipemenulistview.SwipeMenu {
}
