/*
 * Stand-in for afinal's net.tsz.afinal.http.HttpHandler (afinal 0.5.x), which no registry serves.
 * It runs one file download with HttpURLConnection on its own thread and reports to the
 * AjaxCallBack on the main thread; stop() ends it quietly and leaves the part already saved.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class HttpHandler implements Runnable {

	private static final long LOADING_RATE = 1000;

	private final String url;
	private final File target;
	private final boolean isResume;
	private final AjaxCallBack<File> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean stopped = false;

	public HttpHandler(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		this.url = url;
		this.target = new File(target);
		this.isResume = isResume;
		this.callBack = callBack;
	}

	public void start() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(this, "afinal-download").start();
	}

	/** Stops the download; no further callback is made. */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			long have = isResume && target.exists() ? target.length() : 0;
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			final int status = conn.getResponseCode();
			if (status >= 300) {
				failure(new IOException("HTTP " + status), status, "response status error code:" + status);
				return;
			}
			// Only a 206 answer continues the saved part; a 200 answer is the whole file again.
			boolean append = status == HttpURLConnection.HTTP_PARTIAL;
			long current = append ? have : 0;
			long length = conn.getContentLengthLong();
			long count = length < 0 ? -1 : current + length;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(target, append);
			try {
				byte[] buf = new byte[8192];
				long last = -LOADING_RATE;
				int n;
				while (!stopped && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					long now = SystemClock.uptimeMillis();
					if (now - last >= LOADING_RATE) {
						last = now;
						loading(count, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (stopped) {
				return;
			}
			loading(count < 0 ? current : count, current);
			post(new Runnable() {
				public void run() {
					callBack.onSuccess(target);
				}
			});
		} catch (IOException e) {
			failure(e, 0, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void loading(final long count, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void failure(final Throwable t, final int errorNo, final String strMsg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/** Runs r on the main thread unless the download was stopped by then. */
	private void post(final Runnable r) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!stopped) {
					r.run();
				}
			}
		});
	}
}
