// Stand-in for the outside RubberIndicator page indicator: a plain row of dots, one focused,
// moved one step per call (no rubber animation).
package com.liangfeizc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RubberIndicator extends View {
	private int mCount;
	private int mFocusPosition;
	private float mRadius;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RubberIndicator(Context context) {
		this(context, null);
	}

	public RubberIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
	}

	public void setCount(int count) {
		mCount = count;
		mFocusPosition = Math.max(0, Math.min(mFocusPosition, count - 1));
		requestLayout();
		invalidate();
	}

	public int getFocusPosition() {
		return mFocusPosition;
	}

	public void moveToLeft() {
		if (mFocusPosition > 0) {
			mFocusPosition--;
			invalidate();
		}
	}

	public void moveToRight() {
		if (mFocusPosition < mCount - 1) {
			mFocusPosition++;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mCount * mRadius * 4) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = mRadius * 4;
		float left = (getWidth() - mCount * step) / 2 + step / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mFocusPosition ? Color.rgb(0xF9, 0x3F, 0x25) : Color.LTGRAY);
			canvas.drawCircle(left + i * step, cy, i == mFocusPosition ? mRadius * 1.5f : mRadius, mPaint);
		}
	}
}
