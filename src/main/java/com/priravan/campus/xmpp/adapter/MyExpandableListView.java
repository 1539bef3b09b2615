/*
 * The touch handler follows a downward drag from the point where the list top was first on screen.
 * The distance divided by RATIO becomes the header's top padding. mReady records whether the
 * header has passed its full height. On release, mRefreshing keeps the header open until
 * onRefreshComplete hides it again. Every event still goes on to the list's own handling.
 */
package com.priravan.campus.xmpp.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.campus.R;

/**
 * ExpandableListView with pull-to-refresh: pulling the list down at its top reveals the header
 * (head_expandable_listview); letting go once it shows in full calls OnRefreshListener.onRefresh()
 * and keeps the header until onRefreshComplete().
 */
public class MyExpandableListView extends ExpandableListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** the header follows a third of the finger's way */
	private static final int RATIO = 3;
	private View mHeadView;
	private TextView mTipsTextView;
	private ProgressBar mProgressBar;
	private int mHeadHeight;
	private float mStartY = -1;
	private boolean mReady;
	private boolean mRefreshing;
	private OnRefreshListener mRefreshListener;

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.head_expandable_listview, null);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView.setText("下拉刷新");
		// measure(0, 0) gives the header's natural height before any layout. A negative top
		// padding of that height hides the header above the list.
		mHeadView.measure(0, 0);
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// Added in the constructor, before any adapter is set, as a row that cannot be selected.
		addHeaderView(mHeadView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mProgressBar.setVisibility(View.GONE);
		mTipsTextView.setText("下拉刷新");
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 means no start point, so a drag counts only while the first row is on screen.
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			// With a 60px header, a finger 300px below the start gives pull 100, padding 40 and
			// mReady true. At 150px the pull is 50 and the padding -10, so the header is only
			// partly shown.
			int pull = mStartY < 0 ? 0 : (int) (ev.getY() - mStartY) / RATIO;
			if (pull > 0) {
				mReady = pull > mHeadHeight;
				mHeadView.setPadding(0, pull - mHeadHeight, 0, 0);
				mTipsTextView.setText(mReady ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Without a listener, a full pull only snaps the header back.
			if (mReady && mRefreshListener != null) {
				mRefreshing = true;
				mRefreshListener.onRefresh();
			}
			if (mRefreshing) {
				mProgressBar.setVisibility(View.VISIBLE);
				mTipsTextView.setText("正在刷新...");
				mHeadView.setPadding(0, 0, 0, 0);
			} else {
				mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			}
			mReady = false;
			mStartY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
