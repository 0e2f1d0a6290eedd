/*
 * Builds one reply row for a post from a CommentUserinfoView. It binds the avatar, like count,
 * name, level, title, floor, time, gender icon and text, and wires the taps: the like count sends
 * a request through HttpManagerMiShi, and the reply area and avatar start activities with the
 * comment's ids. The like result arrives in the inner handler, which shows a toast and forwards a
 * message to the handler passed in. A view given to the constructor comes back unchanged, so
 * binding only happens when the row is inflated here.
 */
package cn.com.ixnonia.main.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.MainOtherActivity;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.TieZiHuiFuMoreAct;
import cn.com.ixnonia.main.model.Clist;
import cn.com.ixnonia.main.model.CommentUserinfoView;
import cn.com.ixnonia.main.view.CircleImageViewNew;

import java.util.List;

public class TieziInfoLinerLayout {
	LayoutInflater layout = null;
	Context ctx;
	View view;
	CommentUserinfoView comment;
	boolean showComments;
	/**
	 * Gets a message after every reply to the inner handler, whatever its code, so it must be set
	 * whenever a like can be tapped.
	 */
	private Handler callbackHandler;

	/**
	 * Only stores its arguments and takes an inflater from the context; nothing is inflated until
	 * addView runs.
	 */
	public TieziInfoLinerLayout(CommentUserinfoView comment, View view,
			Context context, boolean showComments, Handler handler) {
		this.showComments = showComments;
		this.comment = comment;
		ctx = context;
		layout = LayoutInflater.from(context);
		this.view = view;
		this.callbackHandler=handler;
	}

	@SuppressLint("ResourceAsColor")
	public View addView() {
		ViewHodler hodler;
		// A non-null view counts as already bound: its holder is read back from the tag and the
		// view is returned without being rebound to this comment.
		if (view == null) {
			hodler = new ViewHodler();
			view = layout.inflate(R.layout.tie_item, null);
			//头像
			hodler.avater = (CircleImageViewNew) view.findViewById(R.id.avater);
			//点赞数
			TextView prise = (TextView) view.findViewById(R.id.prise_num);
			//用户名
			hodler.name = (TextView) view.findViewById(R.id.name);
			//等级
			hodler.level = (TextView) view.findViewById(R.id.level);
			//等级头衔
			hodler.levelName = (TextView) view.findViewById(R.id.level_name);
			//楼数
			hodler.lou = (TextView) view.findViewById(R.id.lou_num);
			//时间
			hodler.time = (TextView) view.findViewById(R.id.time);
			//内容
			hodler.content = (TextView) view.findViewById(R.id.content);
			//性别
			hodler.sex = (ImageView) view.findViewById(R.id.sex);
			//评论框
			hodler.commentsBox = (LinearLayout) view.findViewById(R.id.l1);
			hodler.replyArea = (LinearLayout) view.findViewById(R.id.R1);// 回复
			
			// 点赞区域
			prise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The request gets the inner handler, so like results reach handleMessage
					// below rather than callbackHandler directly.
					HttpManagerMiShi mishi=new HttpManagerMiShi(ctx, handler);
					// When no one is logged in, Common.isLogin is called instead and no request is
					// sent.
					if(UserControll.isLogin){
						mishi.getDianZan(comment.getId()+"", UserControll.user.getUserId()+"");	
					}else{
						Common.isLogin(ctx, null);
					}
				}
			});
			
			// 回复区域
			hodler.replyArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ctx, TieZiHuiFuMoreAct.class);
					// Ids are passed as strings built by concatenation, so a numeric id of 12
					// becomes "12".
					intent.putExtra("commId", comment.getId()+"");
					intent.putExtra("postId", comment.getPostId()+"");
					intent.putExtra("repId", comment.getRepId()+"");
					intent.putExtra("uid", comment.getUid()+"");
					ctx.startActivity(intent);

				}
			});
			
			// 变量是否显示评论列表
			if (showComments) {
				// 把用户评论列出来
				List<Clist> clist = comment.getClist();
				// With an empty list nothing is added and the box keeps the visibility set in the
				// layout.
				if(clist.size()>0){
					hodler.commentsBox.setVisibility(View.VISIBLE);
					// At most two replies are listed, each as name:content with expression codes
					// replaced, followed by a right-aligned more label; five replies give two rows
					// plus the label, and one reply gives one row plus the label.
					for (int i = 0; i < 2 && i < clist.size(); i++) {
						TextView reply = new TextView(ctx);
						reply.setText(Expressions.replaceStrings(ctx, clist.get(i).getName() + ":" + clist.get(i).getContent()));
						reply.setTextColor(ctx.getResources().getColor(R.color.zise));
						hodler.commentsBox.addView(reply);
					}
					TextView lookMore = new TextView(ctx);
					lookMore.setText("更多评论");
					lookMore.setTextColor(ctx.getResources().getColor(R.color.zise));
					lookMore.setGravity(Gravity.RIGHT);
					hodler.commentsBox.addView(lookMore);
				}
			}
			hodler.avater.setImageUrl(comment.getHead());
			prise.setText(comment.getAmount() + "");
			hodler.name.setText(comment.getName());
			hodler.level.setText(comment.getLevel() + "");
			hodler.levelName.setText(comment.getTouxian());
			// The floor gets an F suffix, so 3 shows as 3F.
			hodler.lou.setText(comment.getBuild() + "F");
			hodler.time.setText(comment.getCreateTime());
			// If replacing the content throws one of these exceptions, the stack trace is printed
			// and the content view keeps its inflated text.
			try {
				hodler.content.setText(Expressions.replaceStrings(ctx, comment.getContent()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			//头像点击事件
			hodler.avater.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ctx, MainOtherActivity.class);
					intent.putExtra("uid", comment.getUid()+"");
					ctx.startActivity(intent);
				}
			});
			// A gender value other than 0, 1 or 2 leaves the icon as inflated.
			int sex = comment.getGender();
			if (sex == 0) {
				hodler.sex.setImageResource(R.drawable.sex_nan);
			} else if (sex == 1) {
				hodler.sex.setImageResource(R.drawable.sex_nan);
			} else if (sex == 2) {
				hodler.sex.setImageResource(R.drawable.sex_nv);
			}
			// The holder is stored as the tag so the reuse branch above can read it back.
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}
		return view;
	}

	/**
	 * Created during field initialisation, before the constructor body runs, so it binds to the
	 * Looper of the thread that builds this object.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Message m=new Message();
			// Code 3 means the like was withdrawn and 4 that it succeeded, and both forward a
			// message with what set to 10; any other code shows no toast but still forwards a
			// message with its default what.
			switch (msg.what) {
			case 3:
				Toast.makeText(ctx, "取消点赞", Toast.LENGTH_SHORT).show();
				m.what=10;
				break;
			case 4:
				Toast.makeText(ctx, "点赞成功", Toast.LENGTH_SHORT).show();
				m.what=10;
				break;
			default:
				break;
			}
			callbackHandler.sendMessage(m);
		};
	};

	/**
	 * Holds the child views of one inflated row and is kept as that row's tag.
	 */
	class ViewHodler {
		private CircleImageViewNew avater;
		//用户名
		private TextView name;
		//等级
		private TextView level;
		//等级头衔
		private TextView levelName;
		private ImageView sex;
		private TextView time;
		//楼数
		private TextView lou;
		private TextView content;
		

		private LinearLayout commentsBox;// 评论框
		//回复
		private LinearLayout replyArea;

	}

}
