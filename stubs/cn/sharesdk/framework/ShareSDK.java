/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (Mob ShareSDK), which no registry serves.
 * Sharing is an outside service: no platform keys are loaded here, and OnekeyShare (also a
 * stand-in) hands the text to Android's own share chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	/** The real SDK loads its app keys here; the stand-in has none and only logs the call. */
	public static void initSDK(Context context) {
		Log.d("ShareSDK", "initSDK " + context.getPackageName());
	}
}
