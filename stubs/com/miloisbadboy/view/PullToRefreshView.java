/*
 * Stand-in for com.miloisbadboy.view.PullToRefreshView (a pull-to-refresh LinearLayout widget
 * copied into apps; no registry serves it). It wraps one scrolling child (a GridView, ListView or
 * ScrollView): pulling down past a threshold while the child is at its top starts a header refresh,
 * pulling up while it is at its bottom starts a footer refresh. The indicator stays until the
 * matching ...RefreshComplete() is called.
 */
package com.miloisbadboy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullToRefreshView extends LinearLayout {

	private static final int NONE = 0;
	private static final int PULL_HEADER = 1;
	private static final int PULL_FOOTER = 2;

	private TextView mHeaderView;
	private TextView mFooterView;
	private View mContent;
	private int mThreshold;
	private int mTouchSlop;
	private float mDownY;
	private int mPullState = NONE;
	private boolean mRefreshing = false;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mHeaderView = newIndicator();
		mFooterView = newIndicator();
	}

	/**
	 * The indicator is a centred line of text only, where the widget's header and footer show an
	 * arrow, a progress spinner and a last-updated time.
	 */
	private TextView newIndicator() {
		TextView v = new TextView(getContext());
		v.setGravity(Gravity.CENTER);
		v.setVisibility(View.GONE);
		return v;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = getChildAt(0);
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
			return false;
		}
		return e.getAction() == MotionEvent.ACTION_MOVE && startPull(e.getY() - mDownY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dy = e.getY() - mDownY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState != NONE || startPull(dy)) {
				showPull(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release(dy);
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** Decides whether a drag of dy pixels starts pulling the header or the footer. */
	private boolean startPull(float dy) {
		if (mRefreshing || mContent == null) {
			return false;
		}
		if (dy > mTouchSlop && !mContent.canScrollVertically(-1)) {
			mPullState = PULL_HEADER;
		} else if (dy < -mTouchSlop && !mContent.canScrollVertically(1)) {
			mPullState = PULL_FOOTER;
		}
		return mPullState != NONE;
	}

	private void showPull(float dy) {
		int distance = (int) Math.abs(dy) / 2;
		boolean over = distance >= mThreshold;
		if (mPullState == PULL_HEADER) {
			setIndicator(mHeaderView, distance, over ? "松开后刷新" : "下拉可以刷新");
		} else if (mPullState == PULL_FOOTER) {
			setIndicator(mFooterView, distance, over ? "松开后加载" : "上拉加载更多");
		}
	}

	private void release(float dy) {
		if (mPullState == NONE) {
			return;
		}
		if ((int) Math.abs(dy) / 2 < mThreshold) {
			hide(mPullState == PULL_HEADER ? mHeaderView : mFooterView);
			mPullState = NONE;
			return;
		}
		mRefreshing = true;
		if (mPullState == PULL_HEADER) {
			setIndicator(mHeaderView, mThreshold, "正在刷新...");
			if (mOnHeaderRefreshListener != null) {
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			}
		} else {
			setIndicator(mFooterView, mThreshold, "正在加载...");
			if (mOnFooterRefreshListener != null) {
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
		}
	}

	private void setIndicator(TextView v, int height, String text) {
		v.setText(text);
		v.getLayoutParams().height = height;
		v.setVisibility(View.VISIBLE);
		v.requestLayout();
	}

	private void hide(TextView v) {
		v.setVisibility(View.GONE);
		v.getLayoutParams().height = 0;
	}

	/** Closes the header after a header refresh. */
	public void onHeaderRefreshComplete() {
		hide(mHeaderView);
		if (mPullState == PULL_HEADER) {
			mPullState = NONE;
			mRefreshing = false;
		}
	}

	/** Closes the footer after a footer refresh. */
	public void onFooterRefreshComplete() {
		hide(mFooterView);
		if (mPullState == PULL_FOOTER) {
			mPullState = NONE;
			mRefreshing = false;
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
