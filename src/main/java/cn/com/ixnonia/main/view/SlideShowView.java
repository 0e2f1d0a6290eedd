/*
 * Holds one SlideShowViewPage filling the frame. It turns a list of Home banners into image
 * addresses, then tags each page view with its banner.
 */
package cn.com.ixnonia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.ixnonia.main.model.Home;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图: a SlideShowViewPage of the banners' images (and so driven by
 * SlideShowViewPage.isAutoPlay). Each page carries its Home as tag and is clicked through to the
 * screen passed to setImage when that screen is a View.OnClickListener, as ShopAct is.
 */
public class SlideShowView extends FrameLayout {

	private SlideShowViewPage page;

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		page = new SlideShowViewPage(context, null);
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setImage(List<Home> banners, Context ctx) {
		List<String> urls = new ArrayList<String>();
		for (Home h : banners) {
			urls.add(h.getImages());
		}
		page.setImage(urls, ctx);
		// Index i of imageViews matches banners.get(i) because setImage builds exactly one view
		// per address, in list order. banners must be non-null.
		for (int i = 0; i < banners.size(); i++) {
			page.imageViews.get(i).setTag(banners.get(i));
			// Any other context leaves the pages without a click listener.
			if (ctx instanceof View.OnClickListener) {
				page.imageViews.get(i).setOnClickListener((View.OnClickListener) ctx);
			}
		}
	}
}
