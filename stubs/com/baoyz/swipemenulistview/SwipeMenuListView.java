// Stand-in for the outside swipe-menu list library's SwipeMenuListView. Plain version: each row is
// the app's row view plus a hidden menu; a left swipe on a row shows its menu, a tap on a menu
// button reports it and closes the menu. No animations.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;

	private int mOpenPosition = INVALID_POSITION;
	private int mTouchPosition = INVALID_POSITION;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mOnSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenPosition = INVALID_POSITION;
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A new touch leaves an open menu shown here; the library closes the open menu when
		// another row is touched.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSwiping = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mSwiping || startSwipe(ev))
				return true;
			break;
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				mSwiping = false;
				// Any left swipe past the touch slop opens the menu on release; the library opens
				// it only when the drag passes half the menu width, and closes it otherwise.
				mOpenPosition = mTouchPosition;
				refreshMenus();
				if (mOnSwipeListener != null)
					mOnSwipeListener.onSwipeEnd(mTouchPosition);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Starts a swipe when the finger moved left past the touch slop, more than vertically. */
	private boolean startSwipe(MotionEvent ev) {
		float dx = mDownX - ev.getX();
		if (mTouchPosition == INVALID_POSITION
				|| dx <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
				|| dx <= Math.abs(ev.getY() - mDownY))
			return false;
		mSwiping = true;
		// The list drops its pending tap, so the swipe is not also an item click.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (mOnSwipeListener != null)
			mOnSwipeListener.onSwipeStart(mTouchPosition);
		return true;
	}

	private void refreshMenus() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MenuRow)
				((MenuRow) child).showMenu();
		}
	}

	/** One list row: the app's row view followed by its menu buttons. */
	private class MenuRow extends LinearLayout {
		View mContent;
		LinearLayout mMenuView;
		SwipeMenu mMenu;
		int mPosition;

		MenuRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(HORIZONTAL);
			addView(mMenuView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		void setContent(View content) {
			if (content == mContent)
				return;
			if (mContent != null)
				removeView(mContent);
			if (content.getParent() instanceof ViewGroup)
				((ViewGroup) content.getParent()).removeView(content);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			int height = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
			mContent = content;
			addView(content, 0, new LinearLayout.LayoutParams(0, height, 1f));
		}

		void buildMenu() {
			if (mMenu != null || mMenuCreator == null)
				return;
			// The menu is built once per row object and kept when the row is reused, with no view
			// type set; the library builds each menu with the row's view type so the creator can
			// vary it.
			mMenu = new SwipeMenu();
			mMenuCreator.create(mMenu);
			for (int i = 0; i < mMenu.mItems.size(); i++) {
				final int index = i;
				SwipeMenuItem item = mMenu.mItems.get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(item.mBackground);
				if (item.mTitle != null)
					button.setText(item.mTitle);
				if (item.mTitleSize > 0)
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.mTitleSize);
				button.setTextColor(item.mTitleColor);
				if (item.mIcon != 0)
					button.setCompoundDrawablesWithIntrinsicBounds(0, item.mIcon, 0, 0);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mOpenPosition = INVALID_POSITION;
						refreshMenus();
						if (mOnMenuItemClickListener != null)
							mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.mWidth, LayoutParams.MATCH_PARENT));
			}
		}

		void showMenu() {
			mMenuView.setVisibility(mPosition == mOpenPosition ? VISIBLE : GONE);
		}
	}

	/** Wraps the app's adapter; positions, ids and data changes pass straight through. */
	private class MenuAdapter implements ListAdapter {
		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			row.mPosition = position;
			row.setContent(mAdapter.getView(position, row.mContent, parent));
			row.buildMenu();
			row.showMenu();
			return row;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
