/*
 * Shows a circular avatar loaded from a URL, taking the bitmap from a static in-memory cache when
 * present and otherwise downloading it on an AsyncTask. setImageUrl records the wanted URL and
 * counts repeated requests for that same URL, so a failed download that routes back through it is
 * retried only while the count stays below two. The background step decodes the stream and stores
 * the bitmap in the shared cache. onPostExecute, on the UI thread, shows it only if the view still
 * wants that URL.
 */
package cn.com.ixnonia.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * 圆形头像控件. 
 * 
 */
public class CircleImageViewNew extends CircleImageView {

	/**
	 * Shared by every instance and keyed by image URL; keeps the newest MAX_CACHE bitmaps.
	 */
	public static HashMap<String,Bitmap> imageCache=new LinkedHashMap<String, Bitmap>() {
		// Entries keep insertion order, so once a put makes the size exceed MAX_CACHE the oldest
		// inserted URL is evicted, e.g. the 51st distinct URL drops the first; a get does not
		// refresh an entry.
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MAX_CACHE;
		}
	};
	private static final int MAX_CACHE = 50;
	private String mUrl;
	/**
	 * Number of back-to-back setImageUrl calls for the URL already held in mUrl.
	 */
	private int mFails=0;
	private static final int MAX_FAIL_TIME = 2;
	public CircleImageViewNew(Context context) {
		super(context);
	}
	
	public CircleImageViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 设置默认头象.
	 * @param resId 默认头像资源ID.
	 */
	public void setDefaultImage(int resId) {
		setImageResource(resId);
	}
	
	public void setImageUrl( String url) {
		Log.v("time", "url="+url);
        // Example: first call with A sets mFails to 0 and downloads; a retry with A makes it 1,
        // still below 2, so it downloads again; the next retry makes it 2 and no further request
        // is made.
        if (mUrl!=null && mUrl.equals(url)) {
			mFails++;
		} else {
			mFails=0;
			mUrl=url;
		}
  
        if (mFails < MAX_FAIL_TIME) {
        	mUrl = url;
			// isCached also displays the cached bitmap as a side effect, so a hit needs no further
			// work.
			if (!isCached( url)) {
				startDownload( url) ;
			}
		}
        
	}

    
    /**
     * 判断图片是否已经在图片的内存缓存的HashMap中。 如果在，即从中取出已缓存的图片并显示。
     * 
     * @param imgurl 图片地址
     * @return true表示该图片已经在缓存中，false表示还没有缓存。
     */
    public  boolean isCached( String imgurl) {
    	boolean result = false;
    	if (imageCache.containsKey(imgurl)) {
			Bitmap bitmap = imageCache.get(imgurl);
			setImageBitmap(bitmap);
			result = true;
		}
    	return result;
    }

    /**
     * 开启一个线程到网络上去下载该图片。
     * 
     * @param imageurl 图片地址
     */
    private  void startDownload( String imageurl) {
    	try {
    		// If the executor rejects the task the exception is swallowed and the view keeps its
    		// current image.
    		new DownloadTask().execute(imageurl);
		} catch (RejectedExecutionException e) {
		}
    }
    
    /**
     * 失败后重新下载
     * 
     */
    private void reDownload(String imageurl) {
         setImageUrl(imageurl);
    }
    
    /**
     * 异步下载图片的AsyncTask
     * 
     */
    class DownloadTask extends AsyncTask<String, Void, String> {
		private String imageUrl;

        /*
		 * 在后台线程中下载图片，成功则放入缓存，失败则重新下载。
		 * @see
		 * android.os.AsyncTask#doInBackground(Params[])
		 */

		@Override
		protected String doInBackground(String... params) {
			imageUrl = params[0];
			Bitmap bitmap = null;
			InputStream is = null;
			try {
				URL url = new URL(imageUrl);
				is = url.openStream();
				bitmap = BitmapFactory.decodeStream(is);

				// decodeStream returns null when the bytes are not a decodable image; only real
				// bitmaps enter the cache.
				if(bitmap!=null){
					imageCache.put(imageUrl, bitmap);
				}else{
					// 回到主线程重新下载, 控件已换了图片地址时不再下载
					post(new Runnable() {
						@Override
						public void run() {
							// Runs on the UI thread through post, where reading mUrl matches how
							// setImageUrl writes it.
							if (imageUrl.equals(mUrl)) {
								reDownload(imageUrl);
							}
						}
					});
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {

				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The URL is returned even after a failure, so onPostExecute can tell success from
			// failure by a cache lookup.
			return imageUrl;
		}
		
       //完成后返回主线程更新UI
		/*
		 * 在doInBackground执行完成后，onPostExecute方法将被UI
		 * 线程调用，后台的计算结果将通过该方法传递到UI。
		 * @see
		 * android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			// 控件已换了图片地址时, 这次下载的结果不再属于它
			if (mUrl != null && !mUrl.equals(result)) {
				return;
			}
			// A miss here means this download failed, so the request goes back through setImageUrl
			// and counts as a retry.
			if(imageCache.containsKey(result)){ // 放置缓存图片
				Bitmap bmp = imageCache.get(result);
				setImageBitmap(bmp);
			}else{
				reDownload(imageUrl);
			}
			super.onPostExecute(result);
		}
    }
}
