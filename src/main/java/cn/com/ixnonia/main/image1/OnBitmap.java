/*
 * Callback for a loaded image; the shown loader passes null on timeout or failure.
 */
package cn.com.ixnonia.main.image1;

import android.graphics.Bitmap;

public interface OnBitmap {
	void onBitmap(Bitmap bitmap);
}
