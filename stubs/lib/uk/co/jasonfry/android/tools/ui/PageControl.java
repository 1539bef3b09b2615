/*
 * Stand-in for the PageControl widget of the uk.co.jasonfry.android.tools library, which no registry
 * here serves. Our own: a row of dots, one per page of the SwipeView it is bound to, the current
 * page's dot drawn with the active drawable and the others with the inactive one.
 */
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PageControl extends View {
	private Drawable mActive;
	private Drawable mInactive;
	private int mCount;
	private int mCurrent;
	private final int mDot;

	public PageControl(Context context) {
		this(context, null);
	}

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDot = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public void setActiveDrawable(Drawable drawable) {
		mActive = drawable;
		invalidate();
	}

	public void setInactiveDrawable(Drawable drawable) {
		mInactive = drawable;
		invalidate();
	}

	/** Called by SwipeView when its pages or its current page change. */
	void setPages(int count, int current) {
		boolean resize = count != mCount;
		mCount = count;
		mCurrent = current;
		if (resize) {
			requestLayout();
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mCount * mDot * 2, widthMeasureSpec),
				resolveSize(mDot * 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = (getWidth() - mCount * mDot * 2) / 2 + mDot / 2;
		int top = (getHeight() - mDot) / 2;
		for (int i = 0; i < mCount; i++) {
			Drawable dot = i == mCurrent ? mActive : mInactive;
			if (dot != null) {
				dot.setBounds(left, top, left + mDot, top + mDot);
				dot.draw(canvas);
			}
			left += mDot * 2;
		}
	}
}
