/*
 * Backs a list of product reviews. getView inflates comment_item only when no recycled row is
 * offered, caches the row's five child views in a ViewHodler kept as the row's tag, and rebinds
 * them from the ProComment at each position. The list given to the constructor is kept by
 * reference, so items added to it appear after notifyDataSetChanged.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.ProComment;
import cn.com.ixnonia.main.view.CircleImageViewNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评价列表适配器: one comment_item row per comment, with the commenter's head and name, the
 * time, the spec bought and the text.
 */
public class CommentItemAdpter extends BaseAdapter {
	/**
	 * The empty list is replaced by the constructor argument, which must not be null because
	 * getCount and getView use it directly.
	 */
	private List<ProComment> list = new ArrayList<ProComment>();
	private LayoutInflater layout;

	public CommentItemAdpter(List<ProComment> list, Context ctx) {
		super();
		this.list = list;
		layout = LayoutInflater.from(ctx);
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
		// Row ids are positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		// A null convertView means no recycled row is offered. Otherwise the holder stored in its
		// tag saves the findViewById calls.
		if (convertView == null) {
			hodler = new ViewHodler();
			// Inflating with a null parent means the root layout params declared in comment_item
			// are not applied.
			convertView = layout.inflate(R.layout.comment_item, null);
			hodler.avater = (CircleImageViewNew) convertView.findViewById(R.id.avater);
			hodler.name = (TextView) convertView.findViewById(R.id.name);
			hodler.time = (TextView) convertView.findViewById(R.id.time);
			hodler.guige = (TextView) convertView.findViewById(R.id.guige);
			hodler.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		ProComment c = list.get(position);
		// A comment without a head URL gets the bundled avatar drawable.
		if (c.getHead() != null) {
			hodler.avater.setImageUrl(c.getHead());
		} else {
			hodler.avater.setImageResource(R.drawable.avater);
		}
		// Every field is set on each call, and the avatar branch above covers both cases, so a
		// recycled row never keeps the previous comment's values.
		hodler.name.setText(c.getName());
		hodler.time.setText(c.getCreateTime());
		hodler.guige.setText(c.getSname());
		hodler.content.setText(c.getContent());
		return convertView;
	}

	class ViewHodler {
		private CircleImageViewNew avater;
		private TextView name;
		private TextView time;
		private TextView guige;
		private TextView content;
	}
}
