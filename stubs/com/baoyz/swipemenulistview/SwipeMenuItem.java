// Stand-in for the outside swipe-menu list library's SwipeMenuItem; holds what a menu button shows.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	Drawable mBackground;
	int mWidth;
	String mTitle;
	int mTitleSize;
	int mTitleColor;
	int mIcon;

	/**
	 * This stub drops the context, and setIcon keeps the resource id, where the library loads the
	 * drawable.
	 */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}
}
