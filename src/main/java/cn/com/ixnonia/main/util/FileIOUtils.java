package cn.com.ixnonia.main.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写
 */
public class FileIOUtils {

	/**
	 * 保存图片 as name.jpg in the app's folder (SdCardTool's, or the temp folder when it has
	 * none). Returns the file's path, or null when it could not be written.
	 */
	public static String saveEvent(Bitmap bmp, String name) {
		SdCardTool.CreatePath();
		String dir = SdCardTool.getSDHomePath();
		if (dir == null) {
			dir = SdCardTool.getHomePath();
		}
		if (dir == null) {
			dir = System.getProperty("java.io.tmpdir");
		}
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
