/*
 * Lists communities, each row showing an image, a name and an introduction. Tapping a row opens
 * QuanZiInfoAct with the community id as a string extra. Every call inflates a fresh row and
 * ignores convertView. Because of that, fields that are null simply leave the layout's defaults,
 * and no earlier item's data can carry over.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixnonia.main.QuanZiInfoAct;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.Community;
import cn.com.ixnonia.main.view.CircleImageViewNew;

import java.util.ArrayList;
import java.util.List;

public class MiShiAdapter extends BaseAdapter {
	private List<Community> list = new ArrayList<Community>();
	private Context ctx;
	private LayoutInflater layout;

	public MiShiAdapter(Context ctx, List<Community> list) {
		super();
		this.ctx = ctx;
		layout = LayoutInflater.from(ctx);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields an empty list view instead of a NullPointerException.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = new ViewHodler();
		// convertView is overwritten, so rows are never reused, and the holder set as the tag is
		// built anew each time.
		convertView = layout.inflate(R.layout.quanzi_item, null);
		hodler.img1 = (CircleImageViewNew) convertView
				.findViewById(R.id.imageView1);
		hodler.textView1 = (TextView) convertView.findViewById(R.id.textView1);
		hodler.textView2 = (TextView) convertView.findViewById(R.id.textView2);
		hodler.linearLayoutItem = (LinearLayout)convertView.findViewById(R.id.linearLayoutItem);
		hodler.linearLayoutItem.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ctx, QuanZiInfoAct.class);
				// The id is joined to an empty string, so QuanZiInfoAct receives "quanZiId" as a
				// String extra.
				intent.putExtra("quanZiId",""+list.get(position).getId());
				ctx.startActivity(intent);
			}
		});
		// Each field is set only when it is non-null. Otherwise the freshly inflated layout's
		// default shows.
		if (list.get(position).getImages() != null) {
			hodler.img1.setImageUrl(list.get(position).getImages());
		}

		if (list.get(position).getName() != null) {
			hodler.textView1.setText(list.get(position).getName());
		}
		if (list.get(position).getIntroduction()
				 != null) {
			hodler.textView2.setText(list.get(position).getIntroduction());
		}
		convertView.setTag(hodler);
		return convertView;
	}

	class ViewHodler {
		CircleImageViewNew img1;
		TextView textView1;
		TextView textView2;
		LinearLayout linearLayoutItem;

	}

}
