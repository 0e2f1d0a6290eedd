/*
 * Stand-in for afinal's net.tsz.afinal.FinalHttp (afinal 0.5.x), which no registry serves. Only
 * download() is used: it saves a URL to a file through HttpHandler (also a stand-in).
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {

	/**
	 * Starts downloading url to the file target and returns at once. With isResume, a file already
	 * at target is continued with a Range request when the server allows it.
	 */
	public HttpHandler download(String url, String target, boolean isResume,
			AjaxCallBack<File> callBack) {
		HttpHandler handler = new HttpHandler(url, target, isResume, callBack);
		handler.start();
		return handler;
	}
}
