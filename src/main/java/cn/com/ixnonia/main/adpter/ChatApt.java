/*
 * Binds a list of chat messages to list rows and picks a side for each one: messages whose
 * publisher id equals the logged-in user's id use the right-hand layout, and all others use the
 * left-hand layout. The right side shows the current user's head from UserControll.user. The left
 * side shows the static ChatAct.fidHead when it is set. Message text passes through
 * Expressions.replaceStrings before it is shown. Every call inflates a new row, because a recycled
 * view is handed back to getView as null.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixnonia.main.ChatAct;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.ChatContent;
import cn.com.ixnonia.main.util.Expressions;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;

import java.util.ArrayList;
import java.util.List;

public class ChatApt extends BaseAdapter {
	private List<ChatContent> list = new ArrayList<ChatContent>();
	private Context ctx;
	private LayoutInflater layout;
	private int count = 10;

	public ChatApt(Context ctx, List<ChatContent> list) {
		super();
		this.ctx = ctx;
		layout = LayoutInflater.from(ctx);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHodler hodler = new ViewHodler();
			// This comparison alone picks the layout, so it decides both the bubble side and which
			// avatar source is used.
			if (list.get(position).getPublishLetterid() == UserControll.user
					.getUserId()) {
				convertView = layout.inflate(R.layout.chat_msg_right, null);
				hodler.info1 = (TextView) convertView.findViewById(R.id.info);
				String str = list.get(position).getContent();
				// On the right side, blank content skips the text, and the layout's own text
				// stays. The left side below sets its text without this check.
				if (StringUtil.isNotBlank(str)) {

					// If expression replacement throws one of these exceptions, the error is
					// printed and the row keeps the layout's text rather than failing the list.
					try {
						hodler.info1.setText(Expressions.replaceStrings(ctx,
								str));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}

				hodler.touxiang1 = (CircleImageViewNew) convertView
						.findViewById(R.id.avater);
				hodler.touxiang1.setImageUrl(UserControll.user.getHead());
			} else {
				convertView = layout.inflate(R.layout.chat_msg_left, null);
				hodler.info2 = (TextView) convertView.findViewById(R.id.info);
				hodler.touxiang2 = (CircleImageViewNew) convertView
						.findViewById(R.id.avater);
				String str = list.get(position).getContent();
				try {
					hodler.info2.setText(Expressions.replaceStrings(ctx, str));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// With no friend head known, the left avatar keeps the layout's default image.
				if (ChatAct.fidHead != null) {
					hodler.touxiang2.setImageUrl(ChatAct.fidHead);
				}
			}

			convertView.setTag(hodler);
		} else {
			// The text, avatar and side are set only when a row is made, so a recycled row is made
			// again for this message.
			return getView(position, null, parent);
		}
		return convertView;
	}

	class ViewHodler {
		private CircleImageViewNew touxiang1;
		private TextView info1;
		private CircleImageViewNew touxiang2;
		private TextView info2;

	}

}
