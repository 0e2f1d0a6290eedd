/*
 * Downloads an image on an AsyncTask and reports it through OnBitmap, racing the download against
 * a timer. With a FileCache the bytes go to disk first and the bitmap is decoded from that file;
 * without one the stream is decoded directly. Whichever of result or timeout reaches the main
 * thread first is reported.
 */
package cn.com.ixnonia.main.image1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ImageHttp {
	private FileCache fileCache;


	public ImageHttp() {
	}


	public ImageHttp(FileCache fileCache) {
		this.fileCache = fileCache;
	}


	public void loadImage(String imageUrl, int timeOut, OnBitmap onBitmap) {
		new LoadByHttp(timeOut, onBitmap).execute(imageUrl);
	}

	private class LoadByHttp extends AsyncTask<String, Void, Bitmap> {
		int timeOut;
		OnBitmap listener;
		Timer timer;
		/**
		 * Read and set only on the main thread, by the timeout runnable or onPostExecute, so the
		 * listener is called at most once.
		 */
		boolean isFinished = false;


		public LoadByHttp(int timeOut, OnBitmap listener) {
			this.timeOut = timeOut;
			this.listener = listener;
			timer = new Timer();
		}


		@Override
		protected Bitmap doInBackground(String... params) {

			// Fires on the timer's own thread after timeOut milliseconds and hands over to the main
			// thread, where onPostExecute runs too; if nothing was reported yet, reports null and
			// cancels the task.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (!isFinished) {
								isFinished = true;
								listener.onBitmap(null);
								// Once cancelled, AsyncTask calls onCancelled instead of
								// onPostExecute, so a late result is never delivered.
								LoadByHttp.this.cancel(true);
							}
						}
					});
				}
			}, timeOut);

			String imageUrl = params[0];
			Bitmap bitmap = null;
			InputStream is = null;
			try {
				is = new URL(imageUrl).openStream();
				if (fileCache != null) {
					fileCache.setImage(imageUrl, is);
					// Reads back through the disk cache, so the result is the half-size RGB_565
					// decode, not the full image.
					bitmap = fileCache.getImage(imageUrl);
				} else
					bitmap = BitmapFactory.decodeStream(is);
				AppCache.setImage(imageUrl, bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}


		@Override
		protected void onPostExecute(Bitmap result) {
			if (!isFinished) {
				isFinished = true;

				listener.onBitmap(result);

				// With 20000 ms, a download done in 5 s is reported here and the timer is stopped;
				// one taking 25 s has already reported null at 20 s.
				timer.cancel();
			}
		}
	}
}
