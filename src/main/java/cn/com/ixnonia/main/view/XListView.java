/*
 * Wraps a ListView with an inflated header, held at height 0 inside a LinearLayout, and a footer
 * added on the first setAdapter. onTouchEvent tracks raw y between events: at the top of the list
 * it grows or shrinks the header by the damped finger movement, and at the end it accumulates an
 * upward pull for the footer. On release it decides whether to call IXListViewListener.
 * mPullRefreshing and mPullLoading stay set from that call until the caller's stopRefresh or
 * stopLoadMore, and they block a second request meanwhile.
 */
package cn.com.ixnonia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixnonia.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with pull-down refresh and pull-up load-more. The header (xlistview_header) grows as
 * the list is pulled down at its top; released past its full height it calls onRefresh and stays
 * open until stopRefresh. The footer (xlistview_footer) calls onLoadMore when tapped or when the
 * list is pulled up at its end, and shows its progress until stopLoadMore.
 */
public class XListView extends ListView {

	/**
	 * The header follows the finger at this fraction of the pull, so it feels damped.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Pixels the list must be pulled up at its end before a release loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * Shared by header and footer: NORMAL while the pull is short, READY when a release would
	 * trigger, and LOADING while a request runs.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * -1 means there is no previous position. It is set on release or cancel, so the next gesture
	 * starts a fresh track.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderViewContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	private float mFooterPull = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The list lays a header out at its natural height whatever height it asks for, so the
		// pulled height is set on the inflated header inside a plain LinearLayout.
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		LinearLayout headerHolder = new LinearLayout(context);
		// Height 0 starts the header closed; setHeaderHeight later casts these params back to
		// LinearLayout.LayoutParams.
		headerHolder.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The content has a fixed height in the layout; the header around it starts closed.
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		// Not selectable. Because the header is row 0, getFirstVisiblePosition() == 0 means the
		// list is at its top.
		addHeaderView(headerHolder, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer row is present but empty until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the first adapter, so it is always the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Shows or hides the footer; it may be switched at any time.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			// Enabling drops a load left running, so the footer shows its normal hint and can
			// start a new load.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Closes the header if a refresh is running; otherwise does nothing.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
			// Appends the end time, e.g. "14:05", to the last-time label. The header snaps shut
			// with no animation.
			mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time)
					+ new SimpleDateFormat("HH:mm").format(new Date()));
		}
	}

	/**
	 * Ends the footer's loading state if a load is running; otherwise does nothing.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When ACTION_DOWN was not seen here, the first move starts the track with a delta of 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A positive delta is a downward move. An open header follows the finger both ways,
			// while a closed one opens only on a downward move. A 90 px drag adds 50 px of header,
			// and once the header passes mHeaderViewHeight the hint turns READY, unless a refresh
			// already holds the LOADING state.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY
							: STATE_NORMAL);
				}
				// Keeps the growing header in view.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// Upward moves give negative deltas, so the pull grows: 100 px up adds about 55.6,
				// which passes PULL_LOAD_MORE_DELTA (50) and shows READY. The pull never drops
				// below 0. The last position is the footer row, since getCount() includes header
				// and footer.
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			// Released or cancelled.
			mLastY = -1;
			// Only a header pulled past its full height starts a refresh, and only once per
			// release. A refresh already running just keeps its full-height header.
			if (getHeaderHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// A running refresh keeps the header fully open, anything else closes it.
				setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			} else if (mEnablePullLoad && !mPullLoading) {
				setFooterState(STATE_NORMAL);
			}
			mFooterPull = 0;
			break;
		}
		// Always passed on, so the list still scrolls and flings underneath the pulls.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Both the footer tap and the pull-up end here; the flags make any second request wait
		// until stopLoadMore.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterState(STATE_LOADING);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		// Clamped at 0 so an upward drag can't produce a negative height. setLayoutParams then
		// lays the list out again at the new size.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The arrow points down while pulling and up once a release would refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		switch (state) {
		case STATE_READY:
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	private void setFooterState(int state) {
		// LOADING swaps the hint for the progress bar; the hint text itself only tells READY apart
		// from everything else.
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/**
	 * Receives the refresh and load-more requests.
	 */
	public interface IXListViewListener {
		/**
		 * Called on the UI thread from touch or click handling. The listener must later call
		 * stopRefresh or stopLoadMore; otherwise the header stays open and no further request is
		 * made.
		 */
		public void onRefresh();

		public void onLoadMore();
	}
}
