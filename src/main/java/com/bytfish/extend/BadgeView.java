/*
 * Shows a small count badge as a bold white TextView on a rounded colored background, either
 * declared in a layout or attached to an existing view at runtime. Attaching takes the target out
 * of its parent, puts a FrameLayout in the same slot with the same layout params, and stacks the
 * target and the badge inside it. The badge's corner comes from a numeric position code, which is
 * stored in badgePosition and turned into gravity by positionGravity, both when attaching and when
 * the position changes later.
 */
package com.bytfish.extend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallaria.utils.Utility;

/**
 * 数字角标: 可写在布局中, 或用(Context, View)贴在目标View上
 * (目标在父布局中的位置换成一个FrameLayout, 里面放目标和角标)
 */
public class BadgeView extends TextView {

	/**
	 * Position code as listed on setBadgePosition; the default 2 puts the badge at top right.
	 */
	private int badgePosition = 2;

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The target must already sit in a ViewGroup, since applyTo casts and uses its parent; init
	 * runs first so the badge is styled before it is added.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		init();
		applyTo(target);
	}

	private void init() {
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int nPad = Utility.dip2px(getContext(), 4);
		setPadding(nPad, 0, nPad, 0);
		setMinWidth(Utility.dip2px(getContext(), 16));
		// A background given in layout XML is kept; only a badge with none gets the red rounded
		// one.
		if (getBackground() == null)
			setBadgeBackgroundColor(Color.RED);
	}

	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int nIndex = parent.indexOfChild(target);
		// The target is removed before being re-added to the container, because a view cannot have
		// two parents; its old index and layout params go to the container so the parent's layout
		// is unchanged.
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, nIndex, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Added after the target, so the FrameLayout draws the badge on top of it.
		container.addView(this, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, positionGravity(badgePosition)));
	}

	public void setBadgeBackgroundColor(int nColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(nColor);
		// 8dp is half of the 16dp minimum width set in init, so a one-digit badge gets rounded
		// ends.
		drawable.setCornerRadius(Utility.dip2px(getContext(), 8));
		setBackgroundDrawable(drawable);
	}

	/**
	 * 1左上 2右上 3左下 4右下 5居中
	 */
	public void setBadgePosition(int nPosition) {
		badgePosition = nPosition;
		// Gravity changes only once the badge sits in a FrameLayout; otherwise only the stored
		// code changes.
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
			lp.gravity = positionGravity(nPosition);
			setLayoutParams(lp);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Any code other than 1, 3, 4 or 5, including 2 and out-of-range values, falls to the default
	 * top right.
	 */
	private int positionGravity(int nPosition) {
		switch (nPosition) {
		case 1:
			return Gravity.LEFT | Gravity.TOP;
		case 3:
			return Gravity.LEFT | Gravity.BOTTOM;
		case 4:
			return Gravity.RIGHT | Gravity.BOTTOM;
		case 5:
			return Gravity.CENTER;
		default:
			return Gravity.RIGHT | Gravity.TOP;
		}
	}
}
