/*
 * Shows the products of one category, loading them page by page from the shop service and drawing
 * them either as a grid or as an XListView list. Every request goes through getDataList, which
 * fills the shared map and calls HttpManagerShop.getProList. The reply comes back to handler,
 * which parses the page JSON, appends it to list and rebuilds the visible adapter. The sort
 * buttons, the layout toggle and both refresh headers clear list and reset page before asking for
 * page 1. Load-more and footer refresh raise page and reuse the orderType left in map.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.ProductItemApt;
import cn.com.ixnonia.main.adpter.ProductTableItemApt;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.RemoteImageView1;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product listing for one category. Results can be shown in a grid (list2) or in the
 * pull-to-refresh XListView, chosen by uiType. list holds every product loaded so far, and pageList
 * holds only the page that just arrived.
 */
public class ProductList extends D3Activity implements XListView.IXListViewListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	@D3View(click = "onclick", id = R.id.top_type)
	private ImageView type;
	@D3View(click = "onclick", id = R.id.img_zh)
	private ImageView btn_zh;
	@D3View(click = "onclick", id = R.id.img_xl)
	private ImageView btn_xl;
	@D3View(click = "onclick", id = R.id.img_time)
	private ImageView btn_time;
	@D3View(click = "onclick", id = R.id.img_price)
	private ImageView btn_price;
	@D3View(id = R.id.top_title)
	private TextView top_title;
	@D3View(id = R.id.list)
	private XListView listView;
	@D3View(id = R.id.list2)
	private GridView grid;

	private Boolean zc = true;
	/**
	 * xl, time and price each choose which of two sort codes the next tap of their button sends,
	 * and each flips on every tap.
	 */
	private Boolean xl = true;
	private Boolean time = true;
	private Boolean price = true;
	private HttpManagerShop httpShop = null;
	private int orderType = 0;
	/**
	 * Request parameters shared by every getDataList call. onLoadMore and onFooterRefresh read
	 * orderType back from it, so the next page keeps the sort of the latest request.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private int current = 1;
	private String title = "";
	private String id = "0";
	private List<Product> list = new ArrayList<Product>();
	private List<Product> pageList = new ArrayList<Product>();
	private ProductItemApt item = null;
	private ProductTableItemApt table = null;
	/**
	 * Page number of the last paged request. It is reset to 1 whenever list is cleared and
	 * incremented by load-more and footer refresh.
	 */
	int page = 1;
	int pageSize = 20;
	PullToRefreshView mPullToRefreshView;
        /**
         * Static, so the chosen layout carries over to the next ProductList opened in the same
         * process. True shows the grid and false shows the XListView.
         */
        public static boolean  uiType = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.product_list);
		ExitManager.getInstance().addActivity(this);
		
		// The pull-to-refresh wrapper is looked up directly rather than through @D3View. Its
		// header and footer callbacks run the same reset and next-page logic as the XListView
		// ones.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The handler passed here receives the replies to every request made through httpShop. It
		// is a field initialised before onCreate, so it already exists for the first getDataList
		// call below.
		httpShop = new HttpManagerShop(this, handler);
		// The category id arrives as an int extra and is kept as a string for the request map; a
		// missing extra gives "0".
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
		// Toggles the layout and reloads page 1 with sort 0. list is cleared first because the
		// handler appends to it rather than replacing it.
		case R.id.top_type:
			list= new ArrayList<Product>();
			page=1;
			if(uiType){
				uiType=false;
				type.setImageResource(R.drawable.table);
				getDataList(id, "0","1",pageSize+"");
			}
			else
			{
				uiType=true;
				type.setImageResource(R.drawable.line_layout);
				getDataList(id, "0","1",pageSize+"");
			}
			
			break;
		// Default ordering: qiehuan grays all four sort buttons, this one is highlighted, and page
		// 1 is reloaded with code 0.
		case R.id.img_zh:
			qiehuan();
			page=1;
			btn_zh.setImageResource(R.drawable.zonghe);
			getDataList(id, "0", "1", pageSize + "");
			break;
		case R.id.img_xl:
			qiehuan();
			page=1;
			btn_xl.setImageResource(R.drawable.xl);

			// The first tap sends 1, the next sends 2, then it goes back to 1. The time and price
			// buttons below follow the same pattern with 3/4 and 5/6.
			if (xl) {
				xl = false;
				getDataList(id, "1", "1", pageSize + "");
			} else {
				xl = true;
				getDataList(id, "2", "1", pageSize + "");
			}
			break;
		case R.id.img_time:
			qiehuan();
			page=1;
			btn_time.setImageResource(R.drawable.time_zi);
			if (time) {
				time = false;
				getDataList(id, "3", "1", pageSize + "");
			} else {
				time = true;
				getDataList(id, "4", "1", pageSize + "");
			}
			break;
		case R.id.img_price:
			qiehuan();
			page=1;
			btn_price.setImageResource(R.drawable.price);

			if (price) {
				price = false;
				getDataList(id, "5", "1", pageSize + "");
			} else {
				price = true;
				getDataList(id, "6", "1", pageSize + "");
			}
			break;

		}
	}

	/**
	 * Clears the accumulated list and sets every sort button to its inactive image, so the caller
	 * only has to highlight the chosen one.
	 */
	public void qiehuan() {
		list= new ArrayList<Product>();
		btn_zh.setImageResource(R.drawable.zonghe_gray);
		btn_xl.setImageResource(R.drawable.xl_gray);
		btn_time.setImageResource(R.drawable.time);
		btn_price.setImageResource(R.drawable.price_gray);

	}

	/**
	 * Code 0 carries a page of products. Code -1 and any other code only end the refresh
	 * animations, and -1 also shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				listView.stopRefresh();
				listView.stopLoadMore();
				// A new pageList each time, so it counts only this response's products.
				pageList = new ArrayList<Product>();
				String pageJson = msg.getData().getString("page");
				JSONObject json = JSONObject.parseObject(pageJson);
				current = json.getIntValue("pageNum");
				String str = json.getString("list"); 
				// An empty or missing list field leaves pageList empty, which is what triggers the
				// toast below.
				if (str != null && !str.equals("")) { 
					pageList.addAll(JSONArray.parseArray(str, Product.class));
				}
				if(pageList.size()>0){
					list.addAll(pageList);
				}
				
				if (list != null) {
					if (pageList.size() == 0) {
						Toast.makeText(ProductList.this, "没有商品了",
								Toast.LENGTH_SHORT).show();
					}

					
	// Each reply builds a new adapter over the whole list and then scrolls to the first product of
	// the new page. For example, with 40 products loaded and 20 just added, the selection goes to
	// position 20.
	if(uiType){
					// Completes the PullToRefreshView animations started by onHeaderRefresh or
					// onFooterRefresh.
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.onHeaderRefreshComplete();
						
						grid.setAdapter(new ItemAdapter());
						listView.setVisibility(View.GONE);
						grid.setVisibility(View.VISIBLE);
						grid.setSelection(list.size()-pageList.size());
	}
	else 
    {
					listView.setVisibility(View.VISIBLE);
					grid.setVisibility(View.GONE);
					listView.setAdapter(new ProductItemApt(ProductList.this,
							list));
					listView.setSelection(list.size()-pageList.size());
				}
				 }
				else {
					Toast.makeText(ProductList.this, "没有数据",
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case -1:
				Toast.makeText(ProductList.this, "没有数据", Toast.LENGTH_SHORT)
						.show();
				listView.stopRefresh();
				listView.stopLoadMore();
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			default:
				listView.stopRefresh();
				listView.stopLoadMore();
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Overwrites the four keys in the shared map and starts the request. The result arrives later
	 * on handler, so callers set list and page before calling.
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
	 * Pull-down on the XListView restarts at page 1 with sort 0, dropping both the current sort
	 * and every loaded product.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		list = new ArrayList<Product>();
		getDataList(id, "0", page + "", pageSize + "");
	}

	@Override
	public void onLoadMore() {
		// Appends the next page, in the order of the last request. The handler adds the result to
		// list rather than replacing it.
		page = page + 1;
		getDataList(id, map.get("orderType"), page + "", pageSize + "");
	}

	/**
	 * Grid adapter over list as it was when the adapter was made; each reply sets a new one. It
	 * inflates a new row on every call and does not reuse convertView.
	 */
	private class ItemAdapter extends BaseAdapter {
		/**
		 * Holds the list object that is current when the adapter is built. A later reassignment of
		 * the outer list does not reach this adapter, but addAll on the same object does.
		 */
		private List<Product> list = ProductList.this.list;

		/**
		 * The number of items is the size of the product list.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * Always returns 0.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return 0;
		}

		/**
		 * Always returns 0.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			view = LayoutInflater.from(ProductList.this).inflate(R.layout.product_item_2, null);
			RemoteImageView1 img1; 
			TextView name,num,price;
			LinearLayout linearlayout1;
			img1 = (RemoteImageView1) view.findViewById(R.id.pro_img1);
			name=(TextView)view.findViewById(R.id.pro_name);
			num=(TextView)view.findViewById(R.id.moth_num);
			price=(TextView)view.findViewById(R.id.pro_price);
			linearlayout1=(LinearLayout)view.findViewById(R.id.linearlayout1);
			img1.setImageUrl(list.get(position).getImages());
			name.setText(list.get(position).getName());
			num.setText(list.get(position).getSales()+"");
			price.setText("￥"+list.get(position).getSaleprice());
			
			// Tapping a cell opens ProductInfoAct with the product id as pid. Because position is
			// final, the listener reads the product this cell was built for.
			linearlayout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ProductList.this, ProductInfoAct.class);
					intent.putExtra("pid", list.get(position).getId());
					startActivity(intent);
				}
			});
			return view;
		}
	}
	/**
	 * Grid counterpart of onLoadMore: requests the next page with the same sort as the last
	 * request.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		page = page + 1;
		getDataList(id, map.get("orderType"), page + "", pageSize + "");
	}

	/**
	 * Grid counterpart of onRefresh: clears list and requests page 1 with sort 0.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		list = new ArrayList<Product>();
		getDataList(id, "0", page + "", pageSize + "");
	}
}
