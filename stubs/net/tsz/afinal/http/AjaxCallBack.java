/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (afinal 0.5.x), which no registry serves.
 * HttpHandler (also a stand-in) calls these on the main thread.
 */
package net.tsz.afinal.http;

/**
 * All four callbacks are abstract here, so every subclass must implement each one; afinal's
 * AjaxCallBack gives them empty default bodies.
 */
public abstract class AjaxCallBack<T> {

	/** Before the request is sent. */
	public abstract void onStart();

	/** Progress: count is the whole size in bytes, current the bytes received so far. */
	public abstract void onLoading(long count, long current);

	public abstract void onSuccess(T t);

	/** errorNo is the HTTP status for a refused request, 0 when the connection or file failed. */
	public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
