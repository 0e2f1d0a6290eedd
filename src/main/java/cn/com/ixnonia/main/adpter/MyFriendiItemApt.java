/*
 * Binds friends to rows showing an avatar, a name, an online label, an unread dot and a delete
 * button. Tapping a row opens ChatAct with the friend's id, name and head. Tapping delete asks for
 * confirmation, then calls HttpManagerMiShi.deleteFriend with the friend's id and the logged-in
 * user's id. That call is given the adapter's handler, so the result goes to whoever supplied it.
 * One listener class, MyOnclick, serves both actions through a type flag.
 */
package cn.com.ixnonia.main.adpter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnonia.main.ChatAct;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.Friend;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend list adapter. unreadIds holds user ids as strings, and a friend whose id appears in it gets
 * the dot indicator shown.
 */
public class MyFriendiItemApt extends BaseAdapter {
	private List<Friend> list = new ArrayList<Friend>();
	private Context ctx;
	private LayoutInflater layout;
	private Handler handler;
	/**
	 * The caller's list object is kept, so changes the caller makes to it show on the next bind.
	 */
	private List<String> unreadIds;

	public MyFriendiItemApt(Context ctx, List<Friend> list, Handler handler,
			List<String> unreadIds) {
		super();
		this.ctx = ctx;
		layout = LayoutInflater.from(ctx);
		this.list = list;
		this.handler = handler;
		this.unreadIds = unreadIds;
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
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = layout.inflate(R.layout.friend_item, null);
			hodler.avater = (CircleImageViewNew) convertView
					.findViewById(R.id.avater);
			hodler.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			hodler.content = (TextView) convertView.findViewById(R.id.content1);
			hodler.del = (ImageView) convertView.findViewById(R.id.del_friend);
			hodler.dian = (ImageView) convertView.findViewById(R.id.dian);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		Friend f = list.get(position);
		// The dot is hidden first so that a recycled row from an unread friend does not keep it.
		// The loop then shows it on any match.
		hodler.dian.setVisibility(View.GONE);
		// unreadIds must not be null. A friend with user id 42 matches the entry "42".
		for (int i = 0; i < unreadIds.size(); i++) {
			if (unreadIds.get(i).equals(f.getUserId() + "")) {
				hodler.dian.setVisibility(View.VISIBLE);
			}
		}
		if (f.getHead() != null) {
			hodler.avater.setImageUrl(f.getHead());
		} else {
			// A null head falls back to the bundled avatar drawable. This also replaces any image
			// left on a recycled row.
			hodler.avater.setImageResource(R.drawable.avater);
		}
		// State "0" shows the online label, and any other state clears the label. getState() must
		// not be null here.
		if (f.getState().equals("0")) {
			hodler.content.setText("[在线]");
		} else {
			hodler.content.setText("");
		}
		hodler.userName.setText(f.getName());
		// Fresh listeners capture this friend's values on every bind. Type 0 is delete and type 1
		// opens the chat.
		hodler.del.setOnClickListener(new MyOnclick(f.getUserId(), 0, f
				.getName(), f.getHead()));
		convertView.setOnClickListener(new MyOnclick(f.getUserId(), 1, f
				.getName(), f.getHead()));
		return convertView;
	}

	class MyOnclick implements View.OnClickListener {
		int id;
		int type;
		String name;
		String head;

		public MyOnclick(int id, int type, String name, String head) {
			super();
			this.id = id;
			this.type = type;
			this.name = name;
			this.head = head;
		}

		@Override
		public void onClick(View paramView) {
			// Type 0 means delete. Any other value opens the chat screen.
			if (type == 0) {
				AlertDialog.Builder bu = new AlertDialog.Builder(ctx);
				bu.setTitle("").setMessage("确定删除好友吗！");
				bu.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								HttpManagerMiShi mishi = new HttpManagerMiShi(
										ctx, handler);
								// Both ids are sent as strings. UserControll.user must be set
								// before a delete is confirmed.
								mishi.deleteFriend(id + "", UserControll.user
										.getUserId()
										+ "");

							}
						});
				// Cancel takes no action. The dialog closes by itself when either button is
				// pressed.
				bu.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* 关闭dialog */

							}
						});
				AlertDialog dialog = bu.create();
				dialog.show();

			} else {
				Intent intent = new Intent(ctx, ChatAct.class);
				// The friend id is passed as a String extra, so id 42 arrives as "42".
				intent.putExtra("fid", id + "");
				intent.putExtra("friendName", name);
				intent.putExtra("head", head);
				ctx.startActivity(intent);
			}

		}
	}

	class ViewHodler {
		private CircleImageViewNew avater;
		private TextView userName;
		private TextView content;
		private ImageView del;
		private ImageView dian;
	}

}
