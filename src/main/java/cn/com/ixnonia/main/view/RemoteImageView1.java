/*
 * Picks one address from a possibly multi-entry string, shows the fallback drawable while a new
 * address loads, and asks the shared ImageLoaderNew for the bitmap. The callback posts to the main
 * looper and applies the bitmap only if the view still wants that address. mUrl is the state
 * shared between a request and its result.
 */
package cn.com.ixnonia.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.ixnonia.main.image1.ImageLoaderNew;
import cn.com.ixnonia.main.image1.OnBitmap;
import cn.com.ixnonia.main.util.StringUtil;

/**
 * 网络图片控件. Loads its image through image1/ImageLoaderNew (memory cache, then network) and
 * shows it on the UI thread. Until the image arrives, and for a blank address, the layout's own
 * image stays.
 */
public class RemoteImageView1 extends ImageView {

	/**
	 * One loader for every instance, so all of them share its memory cache.
	 */
	private static ImageLoaderNew loader = new ImageLoaderNew();

	private Handler uiHandler = new Handler(Looper.getMainLooper());
	private Drawable mDefault;
	private String mUrl;

	public RemoteImageView1(Context context) {
		super(context);
	}

	public RemoteImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the XML constructor captures the layout image as fallback. A view built in code has
		// a null fallback, so a new address clears its picture.
		mDefault = getDrawable();
	}

	/**
	 * url may be a ";"-separated list (Product.images); its first non-blank entry is shown. Only
	 * the last requested address is shown, so a recycled row never keeps a late result of its
	 * earlier row.
	 */
	public void setImageUrl(String url) {
		// For " ;a.jpg; b.jpg" the split gives " ", "a.jpg" and " b.jpg"; the blank first entry is
		// skipped and "a.jpg" is taken.
		String first = null;
		if (url != null) {
			for (String s : url.split(";")) {
				if (StringUtil.isNotBlank(s)) {
					first = s.trim();
					break;
				}
			}
		}
		if (first == null) {
			return;
		}
		// Requesting the address already shown keeps the current picture instead of flashing the
		// fallback.
		if (!first.equals(mUrl)) {
			setImageDrawable(mDefault);
		}
		mUrl = first;
		final String requested = first;
		loader.loadImage(requested, new OnBitmap() {
			@Override
			public void onBitmap(final Bitmap bitmap) {
				// A cache hit comes on the calling thread and the timeout's null on a Timer
				// thread, so every result is brought to the UI thread first.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && requested.equals(mUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
