/*
 * Inflates view_page, fills its ViewPager with one ImageView per address and keeps a matching list
 * of indicator dots. A self-reposting Runnable on the view's Handler advances the pager while
 * auto-play is on. Page changes, whether from the timer or a swipe, repaint the dots through
 * onPageSelected. setImage restarts the timer, and detaching from the window stops it.
 */
package cn.com.ixnonia.main.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import cn.com.ixnonia.main.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图. A pager of URL images (loaded through Universal Image Loader) with one dot per page.
 * While isAutoPlay is on, it turns to the next page every 3000 ms and wraps from the last page to
 * the first.
 */
public class SlideShowViewPage extends FrameLayout {

	/**
	 * Shared by every banner; read on each tick, so switching it takes effect at the next one.
	 */
	public static boolean isAutoPlay = false;
	private static final int INTERVAL = 3000;

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	/**
	 * Package-visible so SlideShowView can tag each page and set its click listener after
	 * setImage.
	 */
	List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	private Handler handler = new Handler();

	private Runnable slide = new Runnable() {
		@Override
		public void run() {
			if (isAutoPlay && imageViews.size() > 1) {
				// With 3 pages, current item 2 gives (2 + 1) % 3 = 0, which wraps back to the
				// first page. The size check also keeps an empty or single-page banner from
				// turning.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			}
			// Reposted even while auto-play is off, so switching isAutoPlay on resumes turning
			// without a new call.
			handler.postDelayed(this, INTERVAL);
		}
	};

	public SlideShowViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_page, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dot);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/**
	 * Replaces all pages with one image per address, in order, starting at the first.
	 */
	public void setImage(List<String> urls, Context ctx) {
		imageViews.clear();
		dots.clear();
		dotLayout.removeAllViews();
		for (String url : urls) {
			ImageView view = new ImageView(ctx);
			view.setScaleType(ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(url, view, MyImageView.options);
			imageViews.add(view);

			ImageView dot = new ImageView(ctx);
			dot.setPadding(5, 0, 5, 0);
			dotLayout.addView(dot);
			dots.add(dot);
		}
		viewPager.setAdapter(new SlideAdapter());
		// Marks the first dot directly instead of relying on the page listener for the adapter's
		// starting page.
		showDot(0);
		// Removing first keeps repeated setImage calls down to a single timer, whose first turn
		// comes a full interval later.
		handler.removeCallbacks(slide);
		handler.postDelayed(slide, INTERVAL);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(slide);
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pages are the prebuilt ImageViews themselves. Each view also serves as the key
			// that isViewFromObject compares by identity, and destroyItem detaches it so it can be
			// added again.
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
