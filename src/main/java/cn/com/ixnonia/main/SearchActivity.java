/*
 * Shows search results for the content extra, paged 20 rows per request through
 * HttpManagerShop.getSearch. Replies with message 3 are parsed into pageList, appended to
 * allResults, and the adapter is rebuilt over all results. Refresh starts over at page 1 with an
 * empty allResults, and load-more asks for the next page. When content is null, no request is ever
 * made and the indicators are just stopped.
 */
package cn.com.ixnonia.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnonia.main.adpter.SearchInfoApt;
import cn.com.ixnonia.main.model.SearchInfo;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索展示界面
 */
public class SearchActivity extends Activity implements XListView.IXListViewListener {
	private XListView xlist;
	private TextView top_title;
	private ImageView back;
	private String content;
	private HttpManagerShop httpShop;
	List<SearchInfo> pageList = new ArrayList<SearchInfo>();
	/**
	 * pageList is the latest page; allResults collects all pages shown.
	 */
	List<SearchInfo> allResults = new ArrayList<SearchInfo>();
	/**
	 * One-based page index sent with each search; reset by onRefresh and raised by onLoadMore.
	 */
	private int pageNum = 1;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 3:// 搜索结果展示
				xlist.stopLoadMore();
				xlist.stopRefresh();
				String pageJson = msg.getData().getString("list");
				JSONObject json = JSONObject.parseObject(pageJson);

				// The bundle's list string is a JSON object whose own list field holds the result
				// array.
				pageList = JSONArray.parseArray(json.getString("list"), SearchInfo.class);
				Log.d("miao", pageJson);
				allResults.addAll(pageList);
				xlist.setAdapter(new SearchInfoApt(SearchActivity.this, allResults));
				// Scrolls to the first row of the new page: with 40 results after adding 20,
				// selection is 20; after a refresh it is 0.
				xlist.setSelection(allResults.size() - pageList.size());
				break;
			
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ExitManager.getInstance().addActivity(this);
		xlist = (XListView) findViewById(R.id.xlist);
		top_title = (TextView) findViewById(R.id.top_title);
		// The back arrow is the view with id imageView1 and simply closes this screen.
		back = (ImageView) findViewById(R.id.imageView1);
		xlist.setXListViewListener(this);
		xlist.setPullLoadEnable(true);
		xlist.setPullRefreshEnable(true);
		httpShop = new HttpManagerShop(this, handler);
		content = getIntent().getStringExtra("content");

		if (content != null) {
			top_title.setText(content);
			httpShop.getSearch(content, pageNum + "", "20");

		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchActivity.this.finish();
			}
		});

	}

	@Override
	public void onRefresh() {
		// With no search text no request is made, as in onCreate.
		if (content == null) {
			xlist.stopRefresh();
			return;
		}
		// A new list is assigned rather than cleared, so the adapter built earlier keeps its old
		// rows until the reply rebuilds it.
		allResults = new ArrayList<SearchInfo>();
		pageNum = 1;
		
		// 搜索结果展示
		
		httpShop.getSearch(content, pageNum + "", "20");

	}

	@Override
	public void onLoadMore() {
		if (content == null) {
			xlist.stopLoadMore();
			return;
		}
		// Next page, 20 rows each, added to allResults when the response arrives.
		pageNum++;
		httpShop.getSearch(content, pageNum + "", "20");
	}

}
