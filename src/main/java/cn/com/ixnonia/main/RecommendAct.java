/*
 * Shows a pull-to-refresh, load-more list of products for the pid passed in the intent, fetched
 * through HttpManagerShop.getRecommentList. getDataList fills the shared map with pid, page and
 * size before each request. Replies reach the handler: 2 carries data, -1 means none, and every
 * case stops the refresh and load-more indicators. Each reply replaces list and the adapter
 * instead of appending to them.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.ProductTableItemApt;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *大家都在喝  的商品列表 
 */
public class RecommendAct extends D3Activity implements XListView.IXListViewListener{

	private HttpManagerShop httpShop=null;
	private int orderType=0;
	/**
	 * Reused for every request; each call to getDataList overwrites the same three keys.
	 */
	private Map<String, String>map=new HashMap<String, String>();

	private String id;
	/**
	 * -1 when the intent has no pid, and then sent as "-1".
	 */
	private int pid=0;
	private List<Product>list=new ArrayList<Product>();
	private ProductTableItemApt table=null;
	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	@D3View(id = R.id.list)
	private XListView listView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		ExitManager.getInstance().addActivity(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		httpShop=new HttpManagerShop(this,handler);
		pid=getIntent().getIntExtra("pid", -1);
		getDataList();
		

	}

	public void onclick(View v) {
		
		switch (v.getId()) {
		
		case R.id.top_back:
			finish();//   返回
			break;

		default:
			break;
		}
	}


	public void getDataList(){
		map.put("pid",pid+"");
		// page is the field declared further down, starting at 1 and raised by onLoadMore.
		map.put("pageNum", page+"");
		map.put("pageSize","20" );// 每页条数
		httpShop.getRecommentList(map);

	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2://  商品列表
				listView.stopRefresh();
				listView.stopLoadMore();
				String pageJson=msg.getData().getString("list");
				// The bundle's list string is a JSON object whose own list field holds the product
				// array.
				String str=JSONObject.parseObject(pageJson).getString("list");
				list = JSONArray.parseArray(str, Product.class);
				// A new adapter over only the latest reply, so earlier pages are no longer shown.
				listView.setAdapter(new ProductTableItemApt(RecommendAct.this, list));
				break;

			// The -1 reply means no data: a toast is shown and both indicators are stopped.
			case -1:
				Toast.makeText(RecommendAct.this, "没有数据", Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			default:
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			}
		}
	};


	@Override
	public void onRefresh() {
		list=new ArrayList<Product>();
		getDataList();

	}
	
	int page=1;
	int pageSize=20;
	@Override
	public void onLoadMore() {
		// Each reply replaces the list, so more is requested only while it holds a full page of 20
		// items. A shorter page shows "no more data".
		if(list.size()>=pageSize){
			page++;
			// Scrolls to the row after the last one currently loaded before the next page is
			// requested.
			listView.setSelection(list.size());
			getDataList();
		}else{
			listView.stopLoadMore();
			Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
			
		}
		
	
	}



}
