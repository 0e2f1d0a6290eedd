/*
 * Queries MediaStore once in onCreate to fill photos, and shows each photo as a micro thumbnail in
 * a grid. The chosen Items go into selected, which both the click handler and the adapter's check
 * mark read. Every toggle redraws the grid, and the finish button hands selected back to the
 * caller.
 */
package cn.com.ixnonia.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.ixnonia.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: every picture in the device's MediaStore, newest first. Tapping a picture selects or
 * unselects it (at most 9). "完成" returns the selection as the "fileNames" extra (an
 * ArrayList<Item>); "取消" and Back return no data.
 */
public class PhotoAlbumActivity extends Activity {

	private static final int MAX_SELECT = 9;

	private List<Item> photos = new ArrayList<Item>();
	/**
	 * An ArrayList because putParcelableArrayListExtra requires one. It holds the same Item
	 * objects as photos.
	 */
	private ArrayList<Item> selected = new ArrayList<Item>();
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_album_gridview);
		loadPhotos();
		GridView gridView = (GridView) findViewById(R.id.photo_gridview);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item item = photos.get(position);
				// contains and remove match by identity, since Item has no equals of its own. This
				// works because only objects taken from photos are ever added.
				if (selected.contains(item)) {
					selected.remove(item);
				} else if (selected.size() < MAX_SELECT) {
					selected.add(item);
				} else {
					Toast.makeText(PhotoAlbumActivity.this, "最多可选择9张图片！",
							Toast.LENGTH_SHORT).show();
				}
				// Rebinds every tile so its mark matches selected.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.finishBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putParcelableArrayListExtra("fileNames", selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadPhotos() {
		// Runs on the UI thread before the grid is built, so a large library delays the first
		// screen.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The resolver answers null when no media provider is there.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			Item item = new Item();
			// Indexes 0 and 1 follow the order of the projection: _ID, then DATA.
			item.setPhotoID(cursor.getLong(0));
			item.setPhotoPath(cursor.getString(1));
			photos.add(item);
		}
		cursor.close();
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoAlbumActivity.this).inflate(
						R.layout.list_album_gridview_item, null);
			}
			Item item = photos.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.photo_img_view);
			// Fetched synchronously on every getView using the stored id, so scrolling back to a
			// photo asks the provider again.
			img.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
					item.getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
			// Reset on every bind, so a recycled cell never keeps another photo's mark.
			convertView.findViewById(R.id.photo_select).setVisibility(
					selected.contains(item) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
