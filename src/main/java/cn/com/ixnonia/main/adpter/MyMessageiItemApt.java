/*
 * Adapts a list of MyMsg entries to message_item rows showing avatar, name, content, time and an
 * unread dot, with two click actions per row. getView reuses a recycled row through the ViewHodler
 * kept in its tag, then fills every field from the message at that position. Both actions use a
 * MyOnclick that holds the message's rid, name and head. Type 0, on the delete icon, asks
 * HttpManagerMiShi to delete the letter and passes it the constructor's Handler; type 1, on the
 * whole row, opens ChatAct.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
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
import cn.com.ixnonia.main.model.MyMsg;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;

import java.util.ArrayList;
import java.util.List;

public class MyMessageiItemApt extends BaseAdapter {
	private Context ctx;
	private LayoutInflater layout;
	/**
	 * The constructor always replaces this initial ArrayList with the caller's list, so the
	 * adapter and the caller share one list object.
	 */
	private List<MyMsg> list=new ArrayList<MyMsg>();
	private List<String> unreadIds;
	private Handler handler;
	private int count=10;
	/**
	 * unreadIds holds the ids that get the unread dot. It is compared as text against each message id.
	 */
	public MyMessageiItemApt(Context ctx,List<MyMsg> list,Handler handler,List<String> unreadIds){
		this.ctx=ctx;
		this.layout=LayoutInflater.from(ctx);
		this.list=list;
		this.handler=handler;
		this.unreadIds=unreadIds;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHodler hodler=null;
		// A null arg1 means there is no row to recycle. In that case message_item is inflated and
		// its child views are cached in a ViewHodler set as the tag, so later calls skip
		// findViewById.
		if (arg1==null) {
			hodler=new ViewHodler();
			arg1=layout.inflate(R.layout.message_item,null);
			hodler.avater=(CircleImageViewNew) arg1.findViewById(R.id.avater);
			hodler.userName=(TextView) arg1.findViewById(R.id.name);
			hodler.content=(TextView) arg1.findViewById(R.id.info);
			hodler.del =(ImageView) arg1.findViewById(R.id.tie_del);
			hodler.dian=(ImageView) arg1.findViewById(R.id.dian);
			hodler.time=(TextView) arg1.findViewById(R.id.time);
			arg1.setTag(hodler);
		}else{
			hodler=(ViewHodler) arg1.getTag();
		}
		MyMsg m=list.get(arg0);
		// show the unread dot for messages whose id is in unreadIds
		hodler.dian.setVisibility(View.GONE);
		// The dot is first reset to GONE because a recycled row may still show the dot of the
		// message it held before. The loop scans all of unreadIds with no early exit, so a
		// duplicate id only sets VISIBLE again.
		for (int i = 0; i < unreadIds.size(); i++) {
			// The numeric id is turned into decimal text, so unreadIds must hold ids in that same text
			// form.
			if ((m.getId()+"").equals(unreadIds.get(i))) {
				hodler.dian.setVisibility(View.VISIBLE);
			}
			
		}
		
		
		// A null head shows the bundled avatar drawable instead of loading a URL.
		if (m.getHead()!=null) {
			hodler.avater.setImageUrl(m.getHead());
		}else{
			hodler.avater.setImageResource(R.drawable.avater);
		}
		// A null name, content or time leaves that TextView unchanged, which on a recycled row
		// means the previous message's text stays visible.
		if (m.getName()!=null) {
			hodler.userName.setText(m.getName());
		}
		if (m.getContent()!=null) {
			hodler.content.setText(m.getContent());
		}
		if (m.getCreateTime()!=null) {
			hodler.time.setText(m.getCreateTime());
		}
		// Listeners are attached when the name is non-null. Both listeners carry getRid() rather
		// than getId(), so the rid is what deletion and chat use.
		if ((m.getId()+"")!=null && m.getName()!=null ) {
			hodler.del.setOnClickListener(new MyOnclick(m.getRid(),0,m.getName(),m.getHead()));
			arg1.setOnClickListener(new MyOnclick(m.getRid(), 1,m.getName(),m.getHead()));
		}
		return arg1;
	}
	
	class ViewHodler{
		private CircleImageViewNew avater;
		private TextView userName,content,time;
		private ImageView del,dian;
	}
	/**
	 * Click handler shared by the delete icon and the row. type selects the action: 0 deletes, and
	 * any other value opens the chat. The other fields are captured when the row is bound.
	 */
	class  MyOnclick implements View.OnClickListener{
		String rid,name,head;
		int type;
		public MyOnclick(String rid,int type,String name,String head){
			this.rid=rid;
			this.type=type;
			this.name=name;
			this.head=head;
		}
		@Override
		public void onClick(View arg0) {
			if(type==0){
				HttpManagerMiShi mishi=new HttpManagerMiShi(ctx, handler);
				// Deletes by rid together with the logged-in user's id from UserControll.user,
				// converted to decimal text.
				mishi.deleteLetter(rid,UserControll.user.getUserId()+"");
			}else{
				Intent intent=new Intent(ctx,ChatAct.class);
				// rid is already a String, so adding "" changes nothing except that a null rid
				// becomes the text "null".
				intent.putExtra("fid", rid+"");
				intent.putExtra("friendName", name);
				intent.putExtra("head", head);
				ctx.startActivity(intent);
			}
		}
		
	}

}
