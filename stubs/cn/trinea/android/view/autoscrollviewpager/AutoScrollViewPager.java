/*
 * Stand-in for Trinea's cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager, which no
 * registry here serves. A support-v4 ViewPager that turns to the next page by itself every
 * interval (default 1500 ms); with cycle on, it goes from the last page back to the first.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;
	private boolean isCycle = true;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself with no end: unlike Trinea's pager, this stub has no stopAutoScroll() and
	 * keeps turning pages while the pager is touched.
	 */
	private final Runnable scrollOnce = new Runnable() {
		@Override
		public void run() {
			scrollToNext();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts turning the pages; the first turn comes after the current interval. */
	public void startAutoScroll() {
		handler.removeCallbacks(scrollOnce);
		handler.postDelayed(scrollOnce, interval);
	}

	/** Milliseconds between two turns; used from the next turn on. */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** Whether the last page is followed by the first one; without it the pager stays on the last. */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	private void scrollToNext() {
		if (getAdapter() == null || getAdapter().getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next < getAdapter().getCount()) {
			setCurrentItem(next, true);
		} else if (isCycle) {
			setCurrentItem(0, true);
		}
	}
}
