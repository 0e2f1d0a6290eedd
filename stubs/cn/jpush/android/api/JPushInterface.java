/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (Jiguang push SDK), which no registry
 * serves. Push is an outside service that this build does not reach: the two session calls the app
 * makes are kept, and they write the session to the log instead of reporting it to JPush.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	/** Session start of a screen (JPush's usage statistics). */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	/** Session end of a screen (JPush's usage statistics). */
	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}
}
