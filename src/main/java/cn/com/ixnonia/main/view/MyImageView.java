/*
 * Network image view whose displayImage options (memory plus disk caching) live in a static field
 * that SlideShowViewPage also uses. setImageUrl records the address before starting the load, and
 * checkImageUrl compares against that record to skip repeats.
 */
package cn.com.ixnonia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.ixnonia.main.util.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An image view that loads from the network through Universal Image Loader, whose memory and disk
 * caches ProductInfoAct clears on resume. The image already shown (layout image or a placeholder
 * set by the caller) stays until the new one arrives; a blank address loads nothing.
 */
public class MyImageView extends ImageView {

	static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	private String mUrl;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		if (StringUtil.isBlank(url)) {
			return;
		}
		mUrl = url;
		ImageLoader.getInstance().displayImage(url, this, options);
	}

	/**
	 * Loads only an address other than the one this view already shows.
	 */
	public void checkImageUrl(String url) {
		// A blank address leaves mUrl unchanged. setImageUrl itself does no comparison and starts
		// a load even for the address already shown.
		if (StringUtil.isNotBlank(url) && !url.equals(mUrl)) {
			setImageUrl(url);
		}
	}
}
