/*
 * A Robolectric shadow whose static sandbox-activity check ignores its context and intent and
 * always returns false.
 */
package cn.com.ixnonia.main.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: this host has no SDK sandbox, so no intent is a sandbox activity's. Without it
 * LocalActivityManager (MainActivity's tabs) fails under Robolectric on SDK 35.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	/**
	 * Static and marked isInAndroidSdk=false, so Robolectric can use it in place of the framework
	 * method with no shadowed instance.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
