/*
 * Shows one category's products as a single XListView list, fetched from the shop service in pages
 * of 20 with sort code 0. getDataList fills the shared map and calls HttpManagerShop.getProList.
 * handler then replaces list with the page from the reply and sets a new adapter over it.
 * onLoadMore asks for the next page only while the current page is full.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.ProductItemApt;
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

public class ProductListOneline extends D3Activity implements XListView.IXListViewListener {

	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	@D3View(id = R.id.top_title)
	private TextView top_title;
	@D3View(id = R.id.list)
	private XListView listView;
	

	private HttpManagerShop httpShop = null;
	private int orderType = 0;
	private Map<String, String> map = new HashMap<String, String>();
	private int current = 1;
	private String title = "";
	private String id = "0";

	private List<Product> list = new ArrayList<Product>();
	private ProductItemApt item = null;

	/**
	 * Page number sent with refresh and load-more requests; only onLoadMore changes it.
	 */
	int page = 1;
	int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list_new);
		ExitManager.getInstance().addActivity(this);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		httpShop = new HttpManagerShop(this, handler);
		id = getIntent().getIntExtra("feiLeiId", 0) + "";
		title = getIntent().getStringExtra("title");
		top_title.setText(title);
		getDataList(id, "0", "1", pageSize + "");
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

	/**
	 * Code 0 holds a page JSON whose list field becomes the whole content of list, replacing the
	 * previous page rather than adding to it. Code -1 shows a toast, and every code stops both
	 * XListView animations.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				listView.stopRefresh();
				listView.stopLoadMore();

				String pageJson = msg.getData().getString("page");
				JSONObject json = JSONObject.parseObject(pageJson);
				current = json.getIntValue("pageNum");
				String str = json.getString("list");
				list = JSONArray.parseArray(str, Product.class);
				listView.setAdapter(new ProductItemApt(ProductListOneline.this,
						list));
			}
				break;
			case -1:
				Toast.makeText(ProductListOneline.this, "没有数据",
						Toast.LENGTH_SHORT).show();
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

	/**
	 * Writes the four request keys into the shared map and starts the request; the reply is
	 * delivered to handler.
	 */
	public void getDataList(String typeid, String orderType, String pageNum,
			String pageSize) {
		map.put("typeid", typeid);
		map.put("orderType", orderType);
		map.put("pageNum", pageNum);
		map.put("pageSize", pageSize);
		httpShop.getProList(map);
	}

	/**
	 * Asks again for the page number held in page, with sort 0.
	 */
	@Override
	public void onRefresh() {
		list = new ArrayList<Product>();
		getDataList(id, "0", page+"", pageSize+"");
	}

	@Override
	public void onLoadMore() {
		// The list holds one page, so the next page is requested only when this one is full
		// (pageSize, 20 products); a shorter page stops the footer and shows "no more data".
		if (list.size() >= pageSize) {
			page = page + 1;
			// Scrolls to the end of the current rows before the next page replaces them.
			listView.setSelection(list.size());
			getDataList(id, "0", page + "", pageSize + "");
		} else {
			listView.stopLoadMore();
			Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
		}

	}
}
