/*
 * Reads a picture file's EXIF rotation, decodes a reduced copy of it and turns a bitmap by an
 * angle. The three static methods share no state; callers chain them as
 * rotateBitmap(getCompressBm(path), getCameraPhotoOrientation(path)), and a null from
 * getCompressBm passes through rotateBitmap unchanged.
 */
package cn.com.ixnonia.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * 图片处理工具: EXIF orientation, rotation and small previews of picture files.
 */
public class PictureManageUtil {

	/**
	 * Longest side, in pixels, that getCompressBm aims for.
	 */
	private static final int PREVIEW_SIZE = 200;

	/**
	 * The clockwise rotation (0, 90, 180 or 270) the file's EXIF data asks for; 0 when the file
	 * has none or cannot be read.
	 */
	public static int getCameraPhotoOrientation(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as ORIENTATION_NORMAL and matches no case, and so do the flip
			// and transpose values, so all of these give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * A copy turned clockwise by degrees; the bitmap itself for 0 or null.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// With a 90 or 270 matrix the result's width and height swap, e.g. 300x200 gives 200x300;
		// the source bitmap is left as it is.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * The file decoded at a power-of-two fraction of its size, about PREVIEW_SIZE on its longest
	 * side; null when the file is missing or no picture.
	 */
	public static Bitmap getCompressBm(String path) {
		// A cancelled camera shot leaves no file behind.
		if (!new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without loading pixels; a file that
		// cannot be decoded leaves them at or below zero.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubling stops once half the sample would fall under PREVIEW_SIZE, so the result's
		// longest side ends in [200, 400); e.g. 4000x3000 gives sample 16 and 250x187, and
		// anything under 400 stays at sample 1.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= PREVIEW_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
