/*
 * Adapter over a caller-owned bitmap list that inflates image_add_grid_item tiles and reuses
 * recycled ones.
 */
package cn.com.ixnonia.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.ixnonia.main.R;

import java.util.List;

/**
 * Grid of the post's picture thumbnails (the add tile is simply the caller's last bitmap). It
 * shows the caller's own list, so edits to it show after notifyDataSetChanged; a null entry shows
 * an empty tile.
 */
public class AddImageGridAdapter extends BaseAdapter {
	private LayoutInflater layout;
	private List<Bitmap> list;

	public AddImageGridAdapter(Context context, List<Bitmap> list) {
		super();
		layout = LayoutInflater.from(context);
		// list must be non-null, because getCount reads its size on every layout.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the caller inserts or removes bitmaps.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layout.inflate(R.layout.image_add_grid_item, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img_view);
		// Set on every call, so a recycled tile never keeps the bitmap of its previous position.
		img.setImageBitmap(list.get(position));
		return convertView;
	}
}
