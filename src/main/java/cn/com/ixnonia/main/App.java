/*
 * Gives the shared ImageLoader singleton its default configuration once per process.
 * Application.onCreate runs before any activity is created, so every screen finds the loader ready
 * before its first displayImage call.
 */
package cn.com.ixnonia.main;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader that ProductInfoAct uses before any screen opens.
 */
public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
