/*
 * Shows pinned circle posts (Tops) as rows of the quanzizhiding_item layout, each showing only a
 * title. A fresh layout is inflated on every getView call, so no state carries between rows.
 * Tapping a row opens TieInfoAct with the post id as a string under "TieZiId".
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

import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.TieInfoAct;
import cn.com.ixnonia.main.model.Tops;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子置顶adapter
 */
public class QuanZiZhiDingApt extends BaseAdapter {
	private List<Tops> list = new ArrayList<Tops>();
	private LayoutInflater layout;
	private Context ctx;

	public QuanZiZhiDingApt(Context context, List<Tops> list) {
		ctx = context;
		layout = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position; // 索引值即为id值
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHodler hodler = new ViewHodler();
		// 每次都重新加载布局
		view = layout.inflate(R.layout.quanzizhiding_item, null);
		// The title is the layout view with id textView2.
		hodler.title = (TextView) view.findViewById(R.id.textView2);
		hodler.linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);

		// An empty title leaves whatever text the layout file gives textView2; titles must be
		// non-null for this check.
		if (!list.get(position).getTitle().equals("")) {
			hodler.title.setText(list.get(position).getTitle());
		}

		hodler.linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, TieInfoAct.class);
				// Like QuanZiListApt, this sends the id as a String under the same key, so
				// TieInfoAct receives the same extra type from both lists.
				intent.putExtra("TieZiId", list.get(position).getId() + "");
				ctx.startActivity(intent);
			}
		});
		view.setTag(hodler);

		return view;
	}

	class ViewHodler {
		private TextView title;
		private LinearLayout linearlayout;
	}
}
