/*
 * Binds comment rows for a post thread: avatar, name, level and title, floor number, time,
 * content, like count and gender icon, plus up to two inline sub-comments when enabled. Rows are
 * recycled through a ViewHodler kept as the view's tag, and every listener is attached again on
 * each bind so it sees the current position. Tapping the like count sends a like request whose
 * result messages reach the inner handler. That handler shows a toast and forwards a message to
 * the Handler the caller passed in. The reply area opens TieZiHuiFuMoreAct, and the avatar opens
 * MainOtherActivity. refresh swaps in a new list and redraws.
 */
package cn.com.ixnonia.main.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.MainOtherActivity;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.TieZiHuiFuMoreAct;
import cn.com.ixnonia.main.model.Clist;
import cn.com.ixnonia.main.model.CommentUserinfoView;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.Expressions;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;

import java.util.ArrayList;
import java.util.List;

public class TieZiItemApt extends BaseAdapter {
	private Context ctx;
	private LayoutInflater layout;
	private List<CommentUserinfoView> list = new ArrayList<CommentUserinfoView>();
	private int count = 10;
	/**
	 * Decides whether inline sub-comments and the "更多评论" footer are drawn; it is unboxed in
	 * getView.
	 */
	private Boolean showComments;
	/**
	 * Caller's handler; it receives one message for every message the inner handler handles.
	 */
	private Handler resultHandler;

	public TieZiItemApt(Context ctx, List<CommentUserinfoView> list, Boolean showComments, Handler handler) {
		this.ctx = ctx;
		this.layout = LayoutInflater.from(ctx);
		this.list = list;
		this.showComments = showComments;
		this.resultHandler = handler;
	}

	/**
	 * Keeps the given list reference instead of copying it; notifyDataSetChanged makes the list
	 * view call getView again for the visible rows.
	 */
	public void refresh(ArrayList<CommentUserinfoView> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = layout.inflate(R.layout.tie_item, null);
			hodler.avater = (CircleImageViewNew) convertView.findViewById(R.id.avater);
			hodler.name = (TextView) convertView.findViewById(R.id.name);
			hodler.level = (TextView) convertView.findViewById(R.id.level);
			hodler.levelName = (TextView) convertView.findViewById(R.id.level_name);
			hodler.lou = (TextView) convertView.findViewById(R.id.lou_num);
			hodler.time = (TextView) convertView.findViewById(R.id.time);
			hodler.content = (TextView) convertView.findViewById(R.id.content);
			hodler.sex = (ImageView) convertView.findViewById(R.id.sex);
			hodler.commentLayout = (LinearLayout) convertView.findViewById(R.id.l1);
			hodler.replyLayout = (LinearLayout) convertView.findViewById(R.id.R1);
			convertView.setTag(hodler);
		} else {
			// A recycled row reuses the views found when it was first inflated.
			hodler = (ViewHodler) convertView.getTag();
		}
		// The like counter is looked up on every bind rather than kept in the holder.
		TextView prise = (TextView) convertView.findViewById(R.id.prise_num);
		prise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap creates a new request object, and its result arrives at this adapter's
				// handler field.
				HttpManagerMiShi mishi = new HttpManagerMiShi(ctx, handler);
				if (UserControll.isLogin) {
					mishi.getDianZan("" + list.get(pos).getId(), "" + UserControll.user.getUserId());// 点赞
				} else {
					// Without a logged-in user no request is sent; Common.isLogin is called with a
					// null second argument instead.
					Common.isLogin(ctx, null);
				}
			}
		});
		hodler.replyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,
						TieZiHuiFuMoreAct.class);
				// Each id is concatenated with "" so it travels as a String extra.
				intent.putExtra("commId", "" + list.get(pos).getId());
				intent.putExtra("postId", "" + list.get(pos).getPostId());
				intent.putExtra("repId", "" + list.get(pos).getRepId());
				intent.putExtra("uid", "" + list.get(pos).getUid());
				ctx.startActivity(intent);

			}
		});
		// A recycled row may still show another comment's inline comments.
		hodler.commentLayout.removeAllViews();
		// The comment area starts hidden and is shown only when this comment has sub-comments.
		hodler.commentLayout.setVisibility(View.GONE);
		// 是否显示评论
		if (showComments) {
			List<Clist> comments = list.get(position).getClist();
			// The list from getClist() is used without a null check, so an item's sub-comment list
			// must be non-null when showComments is true.
			if (comments.size() > 0) {
				hodler.commentLayout.setVisibility(View.VISIBLE);
				// Shows at most the first two sub-comments: with 5 entries, indexes 0 and 1 are
				// drawn; with 1 entry, index 0 is drawn and the loop breaks at i = 1.
				for (int i = 0; i < 2; i++) {
					if (i < comments.size()) {
						TextView text = new TextView(ctx);
						text.setText(Expressions.replaceStrings(ctx,
								comments.get(i).getName() + ":"+comments.get(i).getContent()));
						text.setTextColor(ctx.getResources().getColor(R.color.zise));
						hodler.commentLayout.addView(text);
					} else {
						break;
					}
				}
				// The right-aligned footer is added whenever at least one sub-comment exists, even
				// when all of them already fit.
				TextView text = new TextView(ctx);
				text.setText("更多评论");
				text.setTextColor(ctx.getResources().getColor(R.color.zise));
				text.setGravity(Gravity.RIGHT);
				hodler.commentLayout.addView(text);
			}
		}

		hodler.avater.setImageUrl(list.get(position).getHead());

		// Concatenating with "" passes a String, because setText(int) would treat the number as a
		// resource id.
		prise.setText(list.get(position).getAmount() + "");
		hodler.name.setText(list.get(position).getName());
		hodler.level.setText(list.get(position).getLevel() + "");
		hodler.levelName.setText(list.get(position).getTouxian());
		// The floor number gets an "F" suffix, so build 3 shows as "3F".
		hodler.lou.setText(list.get(position).getBuild() + "F");
		hodler.time.setText(list.get(position).getCreateTime());
		// The main content is set as plain text, unlike the inline comments, which go through
		// Expressions.replaceStrings.
		hodler.content.setText(list.get(position).getContent());

		hodler.avater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,
						MainOtherActivity.class);
				intent.putExtra("uid", "" + list.get(pos).getUid());
				ctx.startActivity(intent);

			}
		});

		// Genders 0 and 1 both show sex_nan and 2 shows sex_nv; any other value leaves whatever
		// image the recycled row last had.
		int sex = list.get(position).getGender();
		if (sex == 0) {

			hodler.sex.setImageResource(R.drawable.sex_nan);
		} else if (sex == 1) {

			hodler.sex.setImageResource(R.drawable.sex_nan);
		} else if (sex == 2) {
			hodler.sex.setImageResource(R.drawable.sex_nv);
		}

		return convertView;
	}

	class ViewHodler {
		private CircleImageViewNew avater;
		private TextView name;
		private TextView level;
		private TextView levelName;
		private TextView lou;
		private TextView time;
		private TextView content;
		private ImageView sex;
		private LinearLayout commentLayout;
		private LinearLayout replyLayout;
	}

	/**
	 * Created when the adapter is constructed, so it handles messages on the looper of the
	 * constructing thread.
	 */
	Handler handler = new Handler() {
		boolean cc = true;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A fresh message is sent each time; what becomes 10 after results 3 and 4, and stays
			// 0 for any other code.
			Message m = new Message();
			switch (msg.what) {
			case 3:
				Toast.makeText(ctx, "取消点赞", Toast.LENGTH_SHORT).show();
				m.what = 10;
				break;
			case 4:
				Toast.makeText(ctx, "点赞成功", Toast.LENGTH_SHORT).show();
				m.what = 10;
				break;
			default:
				break;
			}
			// Runs for every message, matched or not, so resultHandler must be non-null.
			resultHandler.sendMessage(m);

		}
	};
}
