/*
 * Fakes the phone around the app under Robolectric. The constructor mounts external storage,
 * writes four plain JPEGs into the public Pictures folder, registers Store as the MediaStore
 * provider and saves the current network so net() can remove and restore it. answer() plays the
 * camera, gallery and crop apps: capture writes a new picture, pick returns a content URI for the
 * newest file, and crop reads the picture back through Store. Store and answer() share the static
 * pictures folder, whose files get ids by modification time then name. So a Phone must be built
 * before either is used.
 */
package cn.com.ixnonia.main.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The console's phone, beside its screen and finger (Host): mounted external storage, a picture
 * store holding a few pictures at start, the apps that answer a camera, gallery or crop request,
 * and the network, which can be turned off and on.
 */
public class Phone {

	/**
	 * Used in turn by picture(), so consecutive pictures get different colours; the sixth picture
	 * written repeats the first colour.
	 */
	private static final int[] COLOURS = { Color.rgb(200, 60, 60), Color.rgb(60, 150, 70),
			Color.rgb(60, 90, 200), Color.rgb(220, 170, 40), Color.rgb(140, 60, 170) };

	/**
	 * Static so that Store, which the content resolver creates on its own, can reach the folder;
	 * each new Phone sets it again.
	 */
	static File pictures;
	/**
	 * Pictures written across all Phone instances; it is only ever incremented, so colours carry
	 * on from earlier instances.
	 */
	private static int made;
	private final NetworkInfo online;

	public Phone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		for (int i = 1; i <= 4; i++) {
			picture(new File(pictures, i + ".jpg"), 320, 240);
		}
		Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
		// Saved so net(true) can put back this same network after net(false) cleared it.
		online = connectivity().getActiveNetworkInfo();
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The device's network. */
	public void net(boolean on) {
		// With null, getActiveNetworkInfo() returns null until net(true) restores the network
		// saved at construction.
		shadowOf(connectivity()).setActiveNetworkInfo(on ? online : null);
	}

	/** A plain picture of one colour, the next in turn, as a camera writes it. */
	private static void picture(File f, int width, int height) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// made++ % 5 picks the colour: the four start pictures take indices 0 to 3, the next
		// picture 4, then 0 again.
		b.eraseColor(COLOURS[made++ % COLOURS.length]);
		// Needed when EXTRA_OUTPUT names a file in a folder that does not exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * What the phone's own apps answer to a request that is not one of the app's screens, or null
	 * where none answers (a result of RESULT_OK with the returned intent).
	 */
	public Intent answer(Intent intent) throws Exception {
		// String.valueOf turns a null action into the text null, which matches no case below, so
		// such an intent gets null.
		String action = String.valueOf(intent.getAction());
		if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
			Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// Only the path of EXTRA_OUTPUT is used, so it is read as a file path. Without it, a
			// new timestamp-named file goes into pictures. The returned intent carries no data.
			picture(out != null ? new File(out.getPath()) : new File(pictures, System.currentTimeMillis() + ".jpg"), 640, 480);
			return new Intent();
		}
		if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
			File[] all = Store.files();
			// The id equals the file count, which Store maps to the last file in modification
			// order, the newest; with the four start pictures and none taken, this is id 4.
			return new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, all.length));
		}
		if (action.equals("com.android.camera.action.CROP")) {
			Bitmap b;
			// Goes through the content resolver, so a MediaStore URI from pick ends up in
			// Store.openFile.
			try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(intent.getData())) {
				b = BitmapFactory.decodeStream(in);
			}
			// Without outputX or outputY the crop keeps the picture's own width or height.
			int w = intent.getIntExtra("outputX", b.getWidth());
			int h = intent.getIntExtra("outputY", b.getHeight());
			// the middle of the picture, at the asked shape, scaled to the asked size
			float scale = Math.min(b.getWidth() / (float) w, b.getHeight() / (float) h);
			// Example: 320x240 asked as 100x100 gives scale = min(3.2, 2.4) = 2.4, so a 240x240
			// square is cut from x 40, y 0 and scaled to 100x100.
			int cw = (int) (w * scale);
			int ch = (int) (h * scale);
			Bitmap cut = Bitmap.createBitmap(b, (b.getWidth() - cw) / 2, (b.getHeight() - ch) / 2, cw, ch);
			// The result goes back as the data extra holding the bitmap; no file is written.
			return new Intent().putExtra("data", Bitmap.createScaledBitmap(cut, w, h, true));
		}
		return null;
	}

	/** The picture store: the pictures folder, a picture's id its place from 1 in the order they were made. */
	public static class Store extends ContentProvider {

		/**
		 * Sorting by lastModified, with ties broken by name, fixes each picture's id. The four
		 * start pictures may share a timestamp, so their names decide their order.
		 */
		static File[] files() {
			File[] all = pictures.listFiles();
			Arrays.sort(all, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
			return all;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/** Every picture, newest first, with the asked columns of _id and _data. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the projection exactly; every column other than _id gets the file's
			// absolute path, as _data expects.
			MatrixCursor c = new MatrixCursor(projection);
			File[] all = files();
			// Counts down so rows come newest first; id n is the file at all[n-1].
			for (int id = all.length; id >= 1; id--) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = projection[i].equals(MediaStore.Images.Media._ID) ? (Object) id : all[id - 1].getAbsolutePath();
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The id is used directly as a 1-based position in files(); the file always opens
			// read-only, whatever mode is asked.
			return ParcelFileDescriptor.open(files()[(int) ContentUris.parseId(uri) - 1], ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The store is read-only: insert gives null, and delete and update change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
