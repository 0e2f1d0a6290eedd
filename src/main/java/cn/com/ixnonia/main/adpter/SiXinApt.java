/*
 * Shows a list of message entries as rows with sender name, time, title, content and avatar, and
 * opens TieInfoAct with the entry's post id when a row is tapped. getView fills a row only while
 * building it from scratch. When the list view offers a recycled row, getView calls itself with a
 * null view, so every row it returns is newly inflated and bound to its current position.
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
import cn.com.ixnonia.main.model.CommentlistView;
import cn.com.ixnonia.main.util.Expressions;
import cn.com.ixnonia.main.view.CircleImageViewNew;

import java.util.ArrayList;
import java.util.List;

public class SiXinApt extends BaseAdapter {
	private Context ctx;
	private LayoutInflater layout;
	private List<CommentlistView> list = new ArrayList<CommentlistView>();
	private int count = 10;

	public SiXinApt(Context ctx, List<CommentlistView> list) {
		this.ctx = ctx;
		this.layout = LayoutInflater.from(ctx);
		this.list = list;

	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than an exception.
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Reads the list directly, so position must be below getCount().
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Copied to a final local so the click listener below can read it after getView returns.
		final int pos = position;
		if (convertView == null) {
			ViewHodler hodler = new ViewHodler();
			// Inflating with a null parent means the root's layout_ attributes from the XML are
			// not applied.
			convertView = layout.inflate(R.layout.sixin_item, null);
			// 用户名
			hodler.userName = (TextView) convertView
					.findViewById(R.id.userName);
			// 私信时间
			hodler.date = (TextView) convertView.findViewById(R.id.date);
			// 私信名称
			hodler.name = (TextView) convertView.findViewById(R.id.name);
			// 私信内容
			hodler.content = (TextView) convertView.findViewById(R.id.content);
			// 某条私信，
			hodler.row = (LinearLayout) convertView.findViewById(R.id.ll);
			// 头像
			hodler.touxiang = (CircleImageViewNew) convertView.findViewById(R.id.touxiang);

			// Each field is set only when its value is non-null; otherwise the view keeps the text
			// or image from the layout.
			if (list.get(position).getName() != null) {
				hodler.userName.setText(list.get(position).getName());
			}
			if (list.get(position).getCreateTime() != null) {
				hodler.date.setText(list.get(position).getCreateTime());
			}
			if (list.get(position).getPcontent() != null) {
				String content = list.get(position).getContent();
				try {
					// Expressions.replaceStrings turns the raw content into displayable text; if
					// it throws one of the three caught exceptions, the trace is printed and the
					// content view keeps its layout default.
					hodler.content.setText(Expressions.replaceStrings(ctx, content));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			if (list.get(position).getTitle() != null) {
				hodler.name.setText(list.get(position).getTitle());
			}
			if (list.get(position).getHead() != null) {
				hodler.touxiang.setImageUrl(list.get(position).getHead());
			}
			hodler.row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, TieInfoAct.class);
					// Concatenating with "" turns the post id into a String extra, whatever its
					// numeric type.
					intent.putExtra("TieZiId", "" + list.get(pos).getPostId());
					ctx.startActivity(intent);

				}
			});
			// The tag is not read back in this adapter, because the recycled branch rebuilds the
			// row instead.
			convertView.setTag(hodler);
		} else {
			// The texts, avatar and click target are set only when a row is made, so a recycled row
			// is made again for this position.
			return getView(position, null, parent);
		}
		return convertView;
	}

	class ViewHodler {
		private TextView content;
		private TextView date;
		private CircleImageViewNew touxiang;
		private TextView userName;
		private TextView name;
		private LinearLayout row;
	}

}
