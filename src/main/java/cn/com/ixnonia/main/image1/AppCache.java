/*
 * Process-wide memory cache mapping a key (the image URL in this package) to a soft reference,
 * which the runtime may clear when memory runs low.
 */
package cn.com.ixnonia.main.image1;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class AppCache {
	private static HashMap<String, SoftReference<Bitmap>> data = new HashMap<String, SoftReference<Bitmap>>();


	public static void setImage(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			// A live entry is never replaced; a key is written only when it is absent or its
			// bitmap was reclaimed.
			if (!data.containsKey(key)
					|| (data.containsKey(key) && data.get(key).get() == null))
				data.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}


	public static Bitmap getImage(String key) {
		return data.containsKey(key) ? data.get(key).get() : null;
	}

}
