/*
 * Holds two permission names as string constants, one for location service and one for push
 * messages.
 */
package cn.com.ixnonia.main;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE = "cn.com.ixnonia.main.permission.JPUSH_MESSAGE";
    }
}
