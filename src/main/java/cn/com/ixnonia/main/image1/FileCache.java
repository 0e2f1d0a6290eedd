/*
 * Disk cache of downloaded images, with one file per key in the given directory, named by the
 * OnCode encoder. setImage copies a stream into that file, and getImage decodes it back and also
 * puts the result into AppCache.
 */
package cn.com.ixnonia.main.image1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCache {
	private String path;
	private OnCode onCode;


	public FileCache(String path, OnCode onCode) {
		this.path = path;
		this.onCode = onCode;
	}


	public void setImage(String key, InputStream imageIs) {
		File dic = new File(path);
		if (!dic.exists())
			dic.mkdirs();
		File imageFile = new File(dic, onCode.encode(key));
		// An existing file is kept, and the stream is then neither read nor closed here.
		if (!imageFile.exists()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imageFile);
				int len;
				byte[] buffer = new byte[1024];
				while ((len = imageIs.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A part-written file would stand for the image from now on.
				imageFile.delete();
			} finally {
				// Closes the caller's stream too, so it cannot be read again after this call.
				try {
					if (fos != null)
						fos.close();
					if (imageIs != null)
						imageIs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	public Bitmap getImage(String key) {
		Bitmap bitmap = null;
		File dic = new File(path);
		if (!dic.exists())
			return null;
		File imageFile = new File(path, onCode.encode(key));
		if (imageFile.exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// Decodes at half width and half height in 2-byte RGB_565: an 800x600 file gives a
				// 400x300 bitmap of about 240 KB instead of 1.9 MB in ARGB_8888.
				options.inSampleSize = 2;
				bitmap  = BitmapFactory.decodeFile(imageFile.getPath(), options);
				AppCache.setImage(key, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}


	/**
	 * Deletes the files directly inside the directory, then the directory itself. It returns true
	 * only when the directory no longer exists, which is also the case if it never did.
	 */
	public boolean clearFileCache() {
		try {
			File dic = new File(path);
			File[] files = dic.listFiles();
			if (files != null)
				for (File file : files)
					file.delete();
			dic.delete();
			return !dic.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
