// Stand-in for the outside swipe-menu list library's SwipeMenuCreator.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
