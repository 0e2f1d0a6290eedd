/*
 * Shows another user's profile header and a paged list of their posts. onCreate takes the "uid"
 * extra and asks HttpManagerMiShi for page 1. Replies arrive on the handler as what 0 carrying
 * "userinfo" and "page" JSON. Each reply refills the header and appends the page's items to list.
 * Pull-to-refresh starts list and adapter over at page 1, and load-more asks for the next page
 * with the same call. The "userId" from the reply becomes fid, which add-friend and private chat
 * use; both first require a login.
 */
package cn.com.ixnonia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.QuanZiListApt;
import cn.com.ixnonia.main.model.QuanZiInfo;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;
import cn.com.ixnonia.main.view.SelectPicPopupWindowJuBao;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MainOtherActivity extends Activity implements XListView.IXListViewListener {
	private XListView otherList;
	private QuanZiListApt adapter;
	/**
	 * Shared by the handler, which appends to it, and the adapter that displays it. onRefresh
	 * replaces it with a new list.
	 */
	private List<QuanZiInfo> list = new ArrayList<QuanZiInfo>();
	private HttpManagerMiShi mishi;
	private TextView name,level,jifen;
	private ImageView back,addFriend,siXin;
	private ImageView jubao;
	private CircleImageViewNew head;
	/**
	 * Stays empty when the intent has no "uid" extra, and the request is still sent with it.
	 */
	private String uid="";
	private String headUrl;
	/**
	 * Page numbers start at 1. onRefresh resets to 1 and onLoadMore adds one before each request.
	 */
	private int pageNum=1;
	private int pageSize=20;
	private SelectPicPopupWindowJuBao menuWindowJuBao;
	/**
	 * Empty until a reply carries "userId". Add-friend does nothing while it is empty.
	 */
	private String fid="";
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0://获取数据
					// Both stop calls run on each reply, so whichever gesture started the request
					// ends its spinner.
					otherList.stopLoadMore();
					otherList.stopRefresh();
					String info = msg.getData().getString("userinfo");
					Log.d("miao",info);
					String page =  msg.getData().getString("page");
					// The header fields are set again from every reply, load-more pages included,
					// and each one is skipped when its key is missing.
					JSONObject json=JSONObject.parseObject(info);
					if(json.getString("name")!=null){
						name.setText(json.getString("name"));
					}
					// getBoolean returns a Boolean object, so the null check prevents unboxing a
					// missing value. A false value never makes the button visible again.
					if(json.getBoolean("friend")!=null){
						if(json.getBoolean("friend")){
							addFriend.setVisibility(View.GONE);
						}
					}
					if(json.getString("head")!=null){
						head.setImageUrl(json.getString("head"));
						headUrl=json.getString("head");
					}
					if(json.getString("level")!=null){
						level.setText(json.getString("level"));
					}
					if(json.getString("integral")!=null){
						jifen.setText(json.getString("integral"));
					}
					if(json.getString("userId")!=null){
						fid=json.getString("userId");
					}
					if(page!=null)
					{
								// The page's "list" array is parsed into QuanZiInfo items and
								// appended after what is already shown.
								String listJson= JSONObject.parseObject(page).getString("list");
								List<QuanZiInfo> pageList=JSONArray.parseArray(listJson, QuanZiInfo.class);//动态信息
								// For example, a load-more past the last page returns an empty
								// list: the toast shows and list keeps its items.
								if(pageList.size()==0)
								{
									Toast.makeText(MainOtherActivity.this, "没有数据", Toast.LENGTH_SHORT).show();     
								}else{
									for(int i=0;i<pageList.size();i++){
										list.add(pageList.get(i));
									}
								}		
					}
					// The adapter is made once per list and told of each new page, so the list keeps
					// its place. With an empty list the view keeps its old adapter.
					if(list.size()>0){
						if(adapter==null){
							adapter=new QuanZiListApt(MainOtherActivity.this, list,true,false);
							otherList.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}
					break;

				default:
					break;
				}
			}
	 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_other);
		ExitManager.getInstance().addActivity(this);
		otherList=(XListView) findViewById(R.id.otherList);
		name=(TextView) findViewById(R.id.textView1);
		level=(TextView) findViewById(R.id.textView2);
		jifen=(TextView) findViewById(R.id.textView3);
		back=(ImageView)findViewById(R.id.imageView1);
		addFriend=(ImageView)findViewById(R.id.jiahaoyou);
		siXin=(ImageView)findViewById(R.id.sixin);
		head=(CircleImageViewNew)findViewById(R.id.imageView3);
		jubao=(ImageView)findViewById(R.id.imageView2);
		otherList.setPullRefreshEnable(true);
		otherList.setPullLoadEnable(true);
		otherList.setXListViewListener(this);
		String uidExtra=this.getIntent().getStringExtra("uid");
		if(uidExtra!=null){
			uid=uidExtra;
		}
		mishi=new HttpManagerMiShi(MainOtherActivity.this, handler);
		mishi.getUserJieMian(uid, ""+pageNum, ""+pageSize);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});	
		jubao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new popup is built on each tap with "1" and the viewed uid. It is anchored at
				// the bottom of the l2 view.
				menuWindowJuBao=new SelectPicPopupWindowJuBao(MainOtherActivity.this,itemsOnClick1,"1",uid);
				menuWindowJuBao.showAtLocation((View) MainOtherActivity.this.findViewById(R.id.l2), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});	
		addFriend.setOnClickListener(new OnClickListener() {//加好友
			@Override
			public void onClick(View arg0) {
				if(UserControll.isLogin){
					if(!fid.equals("")){
						// Sends the current user's id with fid, the id taken from the profile
						// reply.
						mishi.AddFriend(""+UserControll.user.getUserId(), fid);
					}
				}else{
					Common.isLogin(MainOtherActivity.this, LoginAct.class);//是否登录
				}
			}
		});
		siXin.setOnClickListener(new OnClickListener() {//私信
			@Override
			public void onClick(View arg0) {
				if(UserControll.isLogin){
					Intent intent =new Intent(MainOtherActivity.this,ChatAct.class);
					// fid and headUrl are still empty if the profile has not loaded yet.
					intent.putExtra("fid", fid);
					intent.putExtra("head", headUrl);
					// Passes whatever name the header currently shows as the chat partner's name.
					intent.putExtra("friendName", name.getText().toString());
					startActivity(intent);
				}else{
					Common.isLogin(MainOtherActivity.this, LoginAct.class);//是否登录
				}
			}
		});
	}
	@Override
	public void onRefresh() {
		// The list and its adapter are replaced before page 1 is requested, so the reply rebuilds
		// the view from scratch.
		list=new ArrayList<QuanZiInfo>();
		adapter=null;
		pageNum=1;
		mishi.getUserJieMian(uid, ""+pageNum, ""+pageSize);
	}

	@Override
	public void onLoadMore() {
		pageNum=pageNum+1;
		// For example, after the first load pageNum goes from 1 to 2 and page 2 is asked for with
		// size 20; the reply is appended to list.
		mishi.getUserJieMian(uid, ""+pageNum, ""+pageSize);
	}
	 //投诉点击
    private OnClickListener itemsOnClick1 = new OnClickListener(){
        @Override
        public void onClick(View v) {
        	// Every item click in the report popup only closes it.
        	menuWindowJuBao.dismiss();
        }
    };
}
