/*
 * Answers from AppCache, then from the disk cache when a directory was given, and only then starts
 * an ImageHttp download. Cache hits call the listener at once on the caller's thread, before
 * loadImage returns; downloads report later on the main thread.
 */
package cn.com.ixnonia.main.image1;

import android.graphics.Bitmap;

public class ImageLoaderNew {
	private static final int TIME_OUT = 20000;
	private int timeOut;

	private ImageHttp imageHttp;
	private FileCache fileCache;


	public ImageLoaderNew() {
		this(TIME_OUT);
	}


	public ImageLoaderNew(int timeOut) {
		this.timeOut = timeOut;
		imageHttp = new ImageHttp();
	}


	public ImageLoaderNew(String imageCache) {
		this(imageCache, TIME_OUT);
	}


	public ImageLoaderNew(String imageCache, int timeOut) {
		this.timeOut = timeOut;
		fileCache = new FileCache(imageCache, getCode());
		imageHttp = new ImageHttp(fileCache);
	}


	/**
	 * Called from the constructor, so an override runs before a subclass's own fields are set.
	 */
	protected OnCode getCode() {
		return new MD5();
	}


	public void loadImage(final String imageUrl, OnBitmap onBitmap) {
		loadImage(imageUrl, timeOut, onBitmap);
	}


	public void loadImage(final String imageUrl, int timeOut, OnBitmap onBitmap) {
		Bitmap bitmap = null;
		if ((bitmap = AppCache.getImage(imageUrl)) != null) {
			onBitmap.onBitmap(bitmap);
		} else {
			if (fileCache != null && (bitmap = fileCache.getImage(imageUrl)) != null)
				onBitmap.onBitmap(bitmap);
			else
				imageHttp.loadImage(imageUrl, timeOut, onBitmap);
		}
	}

	/**
	 * False when the loader was built without a cache directory.
	 */
	public boolean clearFileCache() {
		return fileCache == null ? false : fileCache.clearFileCache();
	}
}
