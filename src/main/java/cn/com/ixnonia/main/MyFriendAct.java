/*
 * Shows the user's friends in an XListView with pull refresh and load more, 20 at a time, through
 * HttpManagerMiShi. getList sets the page number and sends the query. The handler appends each
 * reply to list and either builds a new adapter or refreshes the existing one. A separate news
 * request fills unreadIds, which the adapter shares, and a code 1 message reloads from page 1.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.com.ixnonia.main.adpter.MyFriendiItemApt;
import cn.com.ixnonia.main.model.Friend;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFriendAct extends D3Activity implements XListView.IXListViewListener {

	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	private List<Friend> list = new ArrayList<Friend>();
	@D3View(id = R.id.list)
	private XListView listView;
	private MyFriendiItemApt friendAdapter;
	/**
	 * Holds the last page number, taken from each reply's pageNum, so onLoadMore asks for the page
	 * after it.
	 */
	private int page;
	private Map<String, String> map = new HashMap<String, String>();
	private HttpManagerMiShi mishi;
	private List<String> unreadIds = new ArrayList<String>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Both indicators are stopped, whichever pull started the request.
				listView.stopLoadMore();
				listView.stopRefresh();
				JSONObject json = JSONObject.parseObject(msg.getData().getString("page"));
				// The server's pageNum overwrites the counter: when page 2 is asked for and
				// pageNum 2 comes back, the next load more asks for page 3.
				page = json.getIntValue("pageNum");
				list.addAll(JSONArray.parseArray(json.getString("list"), Friend.class));
				// The adapter is rebuilt for page 1, which every reload path asks for with a new
				// list; a later page is added to the shown list, which keeps its scroll position.
				if (friendAdapter == null || page == 1) {
					friendAdapter = new MyFriendiItemApt(MyFriendAct.this, list,
							handler, unreadIds);
					listView.setAdapter(friendAdapter);
				} else {
					friendAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				// Code 1 starts over with an empty list and page 1, the same as a pull refresh.
				list = new ArrayList<Friend>();
				getList(true);
				break;
			case 3:
				String fris = msg.getData().getString("fris");
				// unreadIds is refilled in place, so an adapter made before this reply shows the dots.
				unreadIds.clear();
				unreadIds.addAll(JSONArray.parseArray(fris, String.class));
				if (friendAdapter != null) {
					friendAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend);
		ExitManager.getInstance().addActivity(this);
		mishi = new HttpManagerMiShi(this, handler);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start drops the rows and reloads page 1; UserControll.user must be set before this
		// point, because its id is read here.
		list = new ArrayList<Friend>();
		mishi.getMiShiNews("" + UserControll.user.getUserId());
		getList(true);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:

			this.finish();
			break;
		default:
			break;
		}
	}

	public void getList(boolean isRefresh) {
		// page is shared with the handler: a refresh gives 1, and a load more gives the last
		// replied page plus one.
		page = isRefresh ? 1 : page + 1;
		map = new HashMap<String, String>();
		map.put("uid", "" + UserControll.user.getUserId());
		map.put("pageNum", page + "");
		map.put("pageSize", "20");
		mishi.queryFriends(map);
	}

	@Override
	public void onRefresh() {
		// The old adapter keeps the previous list until the page 1 reply builds a new adapter
		// around this one.
		list = new ArrayList<Friend>();
		getList(true);
	}

	@Override
	public void onLoadMore() {
		getList(false);
	}
}
