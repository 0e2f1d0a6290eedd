/*
 * Holds two static strings shared across the app; both are null until some code assigns them.
 */
package cn.com.ixnonia.main.util;

public class MyData {

	public static String userid;
	public static String apkUrl;
	
}
