/*
 * Stand-in for the SwipeView widget of the uk.co.jasonfry.android.tools library, which no registry
 * here serves. Our own small pager: the pages (declared inside it in a layout, or added with addView)
 * sit side by side in one horizontal LinearLayout, each as wide as the view; a finger drag or
 * smoothScrollToPage moves between them, and a bound PageControl shows the current page.
 */
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SwipeView extends HorizontalScrollView {

	public interface OnPageChangedListener {
		void onPageChanged(int oldPage, int newPage);
	}

	private final LinearLayout mContainer;
	private int mCurrentPage;
	private PageControl mPageControl;
	private OnPageChangedListener mListener;

	public SwipeView(Context context) {
		this(context, null);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		mContainer.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				updatePageControl();
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				updatePageControl();
			}
		});
		super.addView(mContainer, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** The pages' parent. */
	public LinearLayout getChildContainer() {
		return mContainer;
	}

	// Every form of addView (the layout inflater's too) adds a page.
	@Override
	public void addView(View child) {
		addView(child, -1, null);
	}

	@Override
	public void addView(View child, int index) {
		addView(child, index, null);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		addView(child, -1, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		mContainer.addView(child, index, new LinearLayout.LayoutParams(getWidth(), LayoutParams.MATCH_PARENT));
	}

	public int getPageCount() {
		return mContainer.getChildCount();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setPageControl(PageControl pageControl) {
		mPageControl = pageControl;
		updatePageControl();
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		mListener = listener;
	}

	/** Scrolls to the page (kept within the pages there are) and reports a change of page. */
	public void smoothScrollToPage(int page) {
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		smoothScrollTo(page * getWidth(), 0);
		int old = mCurrentPage;
		mCurrentPage = page;
		updatePageControl();
		if (old != page && mListener != null) {
			mListener.onPageChanged(old, page);
		}
	}

	private void updatePageControl() {
		if (mPageControl != null) {
			mPageControl.setPages(getPageCount(), mCurrentPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			mContainer.getChildAt(i).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(mCurrentPage * getWidth(), 0);
		}
	}

	// A lifted finger settles on a page instead of flinging freely: a drag of more than a quarter
	// of the width turns the page, a shorter one springs back.
	@Override
	public void fling(int velocityX) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		int width = getWidth();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && width > 0) {
			int dx = getScrollX() - mCurrentPage * width;
			int page = (getScrollX() + width / 2) / width;
			if (page == mCurrentPage && Math.abs(dx) > width / 4) {
				page += dx > 0 ? 1 : -1;
			}
			smoothScrollToPage(page);
		}
		return handled;
	}
}
