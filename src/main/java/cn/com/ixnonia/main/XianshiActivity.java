/*
 * Lists products for the category passed in the "feiLeiId" extra, in a pull-to-refresh XListView.
 * getDataList puts typeid, orderType, pageNum and pageSize into the shared map and calls
 * httpShop.getProList. The handler given to HttpManagerShop stops the refresh and load-more
 * indicators on each message. On what 0 it parses the "list" array from the "page" JSON and sets a
 * new XianshiItemApt with the open flag from getDate. onRefresh requests the current page again,
 * and onLoadMore advances page.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.XianshiItemApt;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XianshiActivity extends D3Activity implements XListView.IXListViewListener{

	@D3View(id=R.id.list)
	private XListView listView;
	
	@D3View(id=R.id.top_back,click="onclick")
	private ImageView back;
	private HttpManagerShop httpShop = null;
	private int orderType = 0;
	private Map<String,String> map = new HashMap<String,String>();
	private String id = "0";
	private List<Product> list = new ArrayList<Product>();
	
	private XianshiItemApt item = null;
	int page = 1;
	int pageSize = 20;
	boolean isOpen = false;
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xianshi_prolist);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		httpShop = new HttpManagerShop(this, handler);
	 
		// A missing extra gives the id "0".
		id = getIntent().getIntExtra("feiLeiId", 0)+"";
		// The first request asks for page "1" of 20 with orderType "0".
		getDataList(id, "0", "1", pageSize+"");
	}
 	
 	public boolean getDate(){
 		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
 		// Hours 10 through 23 count as open: 9:59 gives hour 9 and false, while 10:00 gives true.
 		// HOUR_OF_DAY only runs up to 23, so the upper bound always holds.
 		if(hour>9 && hour < 24){
 			isOpen = true;
 		}else{
 			isOpen = false;
 		}
 		return isOpen;
 	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		default:
			break;

		}

	}
 	public void getDataList(String typeid,String orderType,String pageNum,String pageSize){
 		
 		
 		map.put("typeid", typeid);
 		map.put("orderType", orderType);
 		map.put("pageNum", pageNum);
 		map.put("pageSize", pageSize);
 		httpShop.getProList(map);
 	}
 	private Handler handler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Case -1 shows a "no data" toast and keeps the current list and adapter.
			case -1:
				Toast.makeText(XianshiActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			case 0:
				 getDate();
				listView.stopRefresh();
				listView.stopLoadMore();
				String pageJson = msg.getData().getString("page");
				String listJson = JSONObject.parseObject(pageJson).getString("list");
				
				
				// The parsed page replaces list instead of appending, and a fresh adapter is set
				// each time.
				list = JSONArray.parseArray(listJson, Product.class);
				
				 listView.setAdapter(new XianshiItemApt(XianshiActivity.this, list,getDate()));
				break;
			default:
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			}
		};
		
	};

	@Override
	public void onRefresh() {
	 
			// list is emptied before the request, which asks for the current value of page.
			list = new ArrayList<Product>();
			getDataList(id, "0", page+"", pageSize+"");
	}

	@Override
	public void onLoadMore() {
		// Each reply replaces the list, so the next page is requested only while it holds a full
		// page of pageSize (20) items. Otherwise "no more data" is shown.
		if(list.size()>=pageSize){
			page++;
			listView.setSelection(list.size());
			 getDataList(id, "0", page+"", pageSize+"");
		}else{
			listView.stopLoadMore();
			Toast.makeText(XianshiActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
		}
	}
	
 
}
