/*
 * Lays out categories two per row. Row n shows categories 2n and 2n+1, and the row count rounds
 * up, so an odd final category gets its own row with the right cell hidden. Tapping either image
 * opens ProductList with that category's id and name as extras. The constructor reads only the
 * width from the given view's layout params.
 */
package cn.com.ixnonia.main.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ixnonia.main.ProductList;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.Type;
import cn.com.ixnonia.main.view.RemoteImageView1;

import java.util.List;

public class FenLeiItemApt extends BaseAdapter {

	View v;
	private Context ctx;
	private LayoutInflater layout;
	private List<Type> list;
	private int width;

	public FenLeiItemApt(Context ctx, List<Type> list, View v) {

		super();
		this.ctx = ctx;
		layout = LayoutInflater.from(ctx);
		this.list = list;
		// The passed view must already have layout params, or this line throws a
		// NullPointerException.
		width = v.getLayoutParams().width;

	}

	@Override
	public int getCount() {
		// two categories per row
		if (list.size() % 2 == 0) {
			// For example, 6 categories give 3 rows.
			return list.size() / 2;
		} else if (list.size() % 2 == 1) {
			// For example, 7 categories give 3 + 1 = 4 rows, and the last row holds only index 6.
			return list.size() / 2 + 1;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// i is the left category's index. Row 2 shows indexes 4 and 5.
		final int i = position * 2;
		ViewHolder holder;
		if (convertView == null) {
			convertView = layout.inflate(R.layout.fenlei_item, null);
			holder = new ViewHolder();
			holder.img = (RemoteImageView1) convertView.findViewById(R.id.img1);
			holder.img1 = (RemoteImageView1) convertView
					.findViewById(R.id.img2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row is bound again here, so it shows and opens this row's categories.
		TextView leftName = (TextView) convertView.findViewById(R.id.textview1);
		TextView rightName = (TextView) convertView.findViewById(R.id.textview2);
		FrameLayout rightCell = (FrameLayout) convertView
				.findViewById(R.id.Relative1);
		holder.img.setImageUrl(list.get(i).getImages());
		leftName.setText(list.get(i).getName());
		leftName.getBackground().setAlpha(100);// 设置透明度.0-255
		// With an even count, every row has a right-hand item. With an odd count, only the
		// last row lacks one. Its right cell is set INVISIBLE, so it keeps its space in the
		// row; every other row shows it.
		rightCell.setVisibility(View.VISIBLE);
		if (list.size() % 2 == 0) {
			holder.img1.setImageUrl(list.get(i + 1).getImages());
			rightName.setText(list.get(i + 1).getName());
			rightName.getBackground().setAlpha(100);
		} else {
			if ((i + 1) < list.size()) {
				holder.img1.setImageUrl(list.get(i + 1).getImages());
				rightName.setText(list.get(i + 1).getName());
				rightName.getBackground().setAlpha(100);
			} else {
				rightCell.setVisibility(View.INVISIBLE);
			}
		}

		// New listeners are attached on every bind and capture this row's i, so a recycled row
		// opens its current categories.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent(ctx, ProductList.class);
				Integer feiLeiId = list.get(i).getId();
				// With a null id, ProductList is started without the id and title extras.
				if (feiLeiId != null) {
					intent.putExtra("feiLeiId", feiLeiId);
					intent.putExtra("title", list.get(i).getName());
				}
				ctx.startActivity(intent);
			}
		});
		// On an odd list's last row the right cell is INVISIBLE, so this image gets no taps there
		// and i + 1 is not read past the end.
		holder.img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent(ctx, ProductList.class);
				Integer feiLeiId = list.get(i + 1).getId();
				if (feiLeiId != null) {
					intent.putExtra("feiLeiId", feiLeiId);
					intent.putExtra("title", list.get(i + 1).getName());
				}
				ctx.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Only the two images are held here. The name views and the right cell are looked up again on
	 * each bind.
	 */
	class ViewHolder {
		RemoteImageView1 img;
		RemoteImageView1 img1;
	}
}
