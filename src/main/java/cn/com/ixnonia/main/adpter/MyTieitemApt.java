/*
 * Adapts a list of MyTie posts to my_tie_item rows showing a title and content. getView recycles
 * rows through the ViewHolder tag and passes the content through Expressions.replaceStrings before
 * showing it. Each row gets two MyOnclick listeners built from the post id. Type 0, on the delete
 * icon, calls HttpManagerMiShi.deletePost with the constructor's Handler. Type 1, on the whole
 * row, opens TieInfoAct.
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

import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.TieInfoAct;
import cn.com.ixnonia.main.model.MyTie;
import cn.com.ixnonia.main.util.Expressions;
import cn.com.ixnonia.main.util.HttpManagerMiShi;

import java.util.ArrayList;
import java.util.List;

public class MyTieitemApt extends BaseAdapter {
	private Context ctx;
	private LayoutInflater layout;
	private List<MyTie> list =new ArrayList<MyTie>();
	private Handler handler;
	public MyTieitemApt(Context ctx,List<MyTie> list,Handler handler){
		this.ctx=ctx;
		this.layout=LayoutInflater.from(ctx);
		this.list=list;
		this.handler=handler;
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
		ViewHolder hodler=null;
		if (arg1==null) {
			hodler=new ViewHolder();
			arg1=layout.inflate(R.layout.my_tie_item,null);
			hodler.del=(ImageView) arg1.findViewById(R.id.tie_del);
			hodler.info=(TextView) arg1.findViewById(R.id.tie_info);
			hodler.title=(TextView) arg1.findViewById(R.id.tie_title);
			arg1.setTag(hodler);
		}else{
			hodler=(ViewHolder) arg1.getTag();
		}
		MyTie t=list.get(arg0);
		// The three caught exceptions are printed and swallowed. If replaceStrings throws one, the
		// info text keeps its old value, which on a recycled row is the previous post's content.
		try {
			hodler.info.setText(Expressions.replaceStrings(ctx,t.getContent()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		hodler.title.setText(t.getTitle());
		// New listeners are set on every bind, so a recycled row always acts on the post now at
		// its position.
		hodler.del.setOnClickListener(new MyOnclick(t.getId(),0));
		arg1.setOnClickListener(new MyOnclick(t.getId(), 1));
		
		return arg1;
	}
	
	class ViewHolder{
		private ImageView del;
		private TextView info,title;
	}
	/**
	 * id is sent as decimal text, both to deletePost and as the TieZiId extra; for example, 42
	 * becomes "42".
	 */
	class MyOnclick implements View.OnClickListener{
		int id,type;
		public MyOnclick(int id,int type){
			this.id=id;
			this.type=type;
		}
		@Override
		public void onClick(View arg0) {
			if (type==0) {
				HttpManagerMiShi mishi=new HttpManagerMiShi(ctx, handler);
				mishi.deletePost(id+"");
			}else{
				Intent intent=new Intent(ctx,TieInfoAct.class);
				intent.putExtra("TieZiId", id+"");
				ctx.startActivity(intent);
			}
		}
		
	}

}
