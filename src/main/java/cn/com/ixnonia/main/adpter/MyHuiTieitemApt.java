/*
 * Lists the user's replies to posts. Each row shows an avatar, the poster's user id in the name
 * field, a time, the reply content with expressions replaced, and the original post's title.
 * Tapping a row opens TieInfoAct with that reply's post id. Views are held in a tag holder and
 * bound again on every call.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.TieInfoAct;
import cn.com.ixnonia.main.model.MyHuiTie;
import cn.com.ixnonia.main.util.Expressions;
import cn.com.ixnonia.main.view.CircleImageViewNew;

import java.util.ArrayList;
import java.util.List;

public class MyHuiTieitemApt extends BaseAdapter {
	private List<MyHuiTie> list = new ArrayList<MyHuiTie>();
	private Context ctx;
	private LayoutInflater layout;

	public MyHuiTieitemApt(Context ctx, List<MyHuiTie> list) {
		super();
		this.ctx = ctx;
		layout = LayoutInflater.from(ctx);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list != null ? list.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		MyHuiTie t = list.get(position);
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = layout.inflate(R.layout.my_hui_tie_item, null);
			hodler.avater = (CircleImageViewNew) convertView
					.findViewById(R.id.avater1);
			hodler.name = (TextView) convertView.findViewById(R.id.name);
			hodler.time = (TextView) convertView.findViewById(R.id.time);
			hodler.info = (TextView) convertView.findViewById(R.id.info);
			hodler.olderTie = (TextView) convertView
					.findViewById(R.id.tie_older);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		// A null or empty head leaves the avatar view unchanged.
		if (t.getHead() != null && !t.getHead().equals("")) {
			hodler.avater.setImageUrl(t.getHead());
		}
		// The user id, not a name, fills the name field. It is turned into text by concatenation,
		// so 15 shows as "15".
		hodler.name.setText(list.get(position).getUserId() + "");
		hodler.time.setText(list.get(position).getCreateTime());
		String str = list.get(position).getContent();
		// If expression replacement throws one of these exceptions, the error is printed and the
		// info view keeps its previous text.
		try {
			hodler.info.setText(Expressions.replaceStrings(ctx, str));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// The title follows the "原帖：" prefix. A null title is shown as the text "null" after it.
		hodler.olderTie.setText("原帖："+list.get(position).getTitle());
		// The listener captures this row's post id each time the row is bound.
		convertView.setOnClickListener(new MyOnclick(list.get(position)
				.getPostId()));
		return convertView;
	}

	/**
	 * Holds one post id and opens TieInfoAct with it under the "TieZiId" extra.
	 */
	class MyOnclick implements View.OnClickListener {
		String id;

		public MyOnclick(String id) {
			super();
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ctx, TieInfoAct.class);
			intent.putExtra("TieZiId", id);
			ctx.startActivity(intent);
		}
	}

	class ViewHolder {
		CircleImageViewNew avater;
		TextView info;
		TextView name;
		TextView time;
		TextView olderTie;
	}

}
