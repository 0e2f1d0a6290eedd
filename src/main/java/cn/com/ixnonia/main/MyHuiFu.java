/*
 * Lists replies for the logged-in user in an XListView, 20 per huiFu request through
 * HttpManagerMiShi. onStart sends the first request. A pull refresh clears the list and starts
 * again at page 1, a load more asks for the next page, and the handler appends each reply's items.
 * The image at imageView1 opens NewsSettingAct, and onStop finishes the activity, so the screen is
 * closed whenever it stops.
 */
package cn.com.ixnonia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cn.com.ixnonia.main.adpter.SiXinApt;
import cn.com.ixnonia.main.model.CommentlistView;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MyHuiFu extends Activity implements XListView.IXListViewListener {
	private XListView xlist;
	private ImageView top_back, setting;
	private String uid;
	private List<CommentlistView> list = new ArrayList<CommentlistView>();
	/**
	 * Raised in onLoadMore before the request and reset in onRefresh; replies never change it.
	 */
	private int pageNum = 1;
	private HttpManagerMiShi mishi;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				xlist.stopLoadMore();
				xlist.stopRefresh();
				String page = msg.getData().getString("page");
				JSONObject pageJson = JSONObject.parseObject(page);
				String listJson = pageJson.getString("list");
				List<CommentlistView> pageList = JSONArray.parseArray(listJson, CommentlistView.class);
				// Items are appended to list, which onRefresh has replaced with an empty one, so
				// the reply to a refresh fills the list again from the start.
				for (int i = 0; i < pageList.size(); i++) {
					list.add(pageList.get(i));
				}
				// A new SiXinApt is made on every reply; when the list is still empty, the old
				// adapter stays.
				if (list.size() > 0) {
					xlist.setAdapter(new SiXinApt(MyHuiFu.this, list));
					// keep the first newly loaded item in view
					if (pageList.size() > 0) {
						// For example, with 20 items shown, a next page of 20 makes 40, and the
						// selection lands on index 20.
						xlist.setSelection(list.size() - pageList.size());
					} else {
						// When the reply brings no items, the selection goes to the end of the
						// list.
						xlist.setSelection(list.size());
					}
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
		setContentView(R.layout.activity_my_hui_fu);
		ExitManager.getInstance().addActivity(this);
		top_back = (ImageView) findViewById(R.id.top_back);
		xlist = (XListView) findViewById(R.id.HFlist);
		setting = (ImageView) findViewById(R.id.imageView1);
		mishi = new HttpManagerMiShi(this, handler);

		xlist.setPullRefreshEnable(true);
		xlist.setPullLoadEnable(true);
		xlist.setXListViewListener(this);

		top_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyHuiFu.this.finish();
			}
		});

		setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyHuiFu.this, NewsSettingAct.class);
				MyHuiFu.this.startActivity(intent);
			}
		});
	};

	@Override
	protected void onStart() {
		super.onStart();
		// uid is stored because onRefresh and onLoadMore reuse it; UserControll.user must be set
		// by this point.
		uid = "" + UserControll.user.getUserId();
		mishi.huiFu(uid, pageNum + "", "20");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Because of this, the screen is not kept when NewsSettingAct or any other screen fully
		// covers it.
		this.finish();
	}

	@Override
	public void onRefresh() {
		list = new ArrayList<CommentlistView>();
		pageNum = 1;
		mishi.huiFu(uid, pageNum + "", "20");
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		mishi.huiFu(uid, pageNum + "", "20");
	}
}
