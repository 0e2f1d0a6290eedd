/*
 * Shows a grid of product categories for one of six tabs. On every start, onStart highlights the
 * tab saved in tabIndex and asks HttpManagerShop for the categories of tabCode, with this
 * activity's handler as the reply target. Message 0 parses the JSON list and installs a fresh
 * ItemAdapter. Message 100 swaps the grid for the retry controls. The tab clicks, the search
 * button and the me icon are dispatched by id in onclick, and tapping a grid cell opens
 * ProductList for that category.
 */
package cn.com.ixnonia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.FenLeiItemApt;
import cn.com.ixnonia.main.model.SearchInfo;
import cn.com.ixnonia.main.model.Type;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.MyImageView;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class FenLeiAct extends D3Activity {

	/**
	 * Static so the chosen tab survives MainActivity recreating this activity on each tab switch.
	 * tabIndex is the index passed to showtab and tabCode the code passed to addlist, and both are
	 * always set together.
	 */
	public static int tabIndex = 1;
	public static String tabCode = "7";
	private FenLeiItemApt adp;
	/**
	 * Fields annotated with D3View carry their layout id; those whose click names "onclick" are
	 * the views that onclick tells apart by id.
	 */
	@D3View(id = R.id.serach)
	private EditText search;

	@D3View(id = R.id.fenlei_list)
	private GridView fenlei_list ;
	@D3View(id = R.id.fenlei_img)
	private ImageView fenlei_img;
	@D3View(click = "onclick", id = R.id.top_me)
	private ImageView me;
	@D3View(click = "onclick", id = R.id.searchImage)
	private ImageView searchImage;
	@D3View(click = "onclick", id = R.id.neiyi)
	private ImageView neiyi;
	@D3View(click = "onclick", id = R.id.tt)
	private ImageView tt;
	@D3View(click = "onclick", id = R.id.man)
	private ImageView man;
	@D3View(click = "onclick", id = R.id.nv)
	private ImageView nv;
	@D3View(click = "onclick", id = R.id.yan)
	private ImageView yan;
	@D3View(click = "onclick", id = R.id.tq)
	private ImageView tq;

	/**
	 * These six views are found in onCreate and toggled as two groups by the handler: the wifi,
	 * retry and notice views for failure, and the three rows for content.
	 */
	private ImageView wifi;
	private ImageView reupload;
	private TextView noWifi;
	private LinearLayout searchRow;
	private LinearLayout tabRow;
	private LinearLayout gridBox;
	/**
	 * Built in onCreate with this activity's handler, before onStart first calls addlist through
	 * it.
	 */
	HttpManagerShop httpShop;
	private TextView userName; // 姓名
	private ImageView sex; // 性别小图标
	private TextView level_name; // 等级名称
	private TextView level; // 会员等级
	private TextView myFriend; // 我的好观众
	private TextView privateLetter; // 私信
	private TextView huifuLetter; // 回复私信
	private TextView leaveWord; // 留言

	private int cunrrent = 1;

	/**
	 * Replaced on every load; the grid only sees a new value once the handler builds a new
	 * ItemAdapter from it.
	 */
	List<Type> list = new ArrayList<Type>();
	List<SearchInfo> list1 = new ArrayList<SearchInfo>();

	private boolean b = true;
	/**
	 * Screen width in pixels, set in onCreate and used by ItemAdapter to size each cell to half
	 * the width.
	 */
	private int width = 0; // 屏幕宽度

	/**
	 * Created on the activity's main thread, so handleMessage may touch views directly.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes not listed here, such as 1 or 2, are ignored and leave the screen as it was.
			switch (msg.what) {
			// Success for a category load: it restores the content rows and hides the failure
			// views, in case a previous load had failed.
			case 0:
				wifi.setVisibility(View.GONE);
				reupload.setVisibility(View.GONE);
				noWifi.setVisibility(View.GONE);
				searchRow.setVisibility(View.VISIBLE);
				tabRow.setVisibility(View.VISIBLE);
				gridBox.setVisibility(View.VISIBLE);
				// The reply carries the category JSON array as a string under the key "list",
				// parsed into Type objects.
				String str = msg.getData().getString("list");
				list = JSONArray.parseArray(str, Type.class);
				// A new adapter is required here because ItemAdapter keeps the list reference it
				// was made with.
				fenlei_list.setAdapter(new ItemAdapter());
				break;
				
			// Same view switch as code 0, but the list is parsed into SearchInfo objects and the
			// grid adapter is not replaced.
			case 3:
				wifi.setVisibility(View.GONE);
				reupload.setVisibility(View.GONE);
				noWifi.setVisibility(View.GONE);
				searchRow.setVisibility(View.VISIBLE);
				tabRow.setVisibility(View.VISIBLE);
				gridBox.setVisibility(View.VISIBLE);
				list1 = JSONArray.parseArray(msg.getData().getString("list"), SearchInfo.class);
				break;
			// Failure: it hides the search row, the tab row and the grid, and shows the wifi
			// image, the retry button and the notice text.
			case 100:
				wifi.setVisibility(View.VISIBLE);
				reupload.setVisibility(View.VISIBLE);
				noWifi.setVisibility(View.VISIBLE);
				searchRow.setVisibility(View.GONE);
				tabRow.setVisibility(View.GONE);
				gridBox.setVisibility(View.GONE);
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fenlei);
		ExitManager.getInstance().addActivity(this);
		wifi = (ImageView) findViewById(R.id.wifi);
		reupload = (ImageView) findViewById(R.id.reupload);
		noWifi = (TextView) findViewById(R.id.noWifi);
		searchRow = (LinearLayout) findViewById(R.id.l1);
		tabRow = (LinearLayout) findViewById(R.id.l2);
		gridBox = (LinearLayout) findViewById(R.id.l3);
		// Must exist before onStart, which calls addlist and so httpShop.FenLei right after
		// onCreate.
		httpShop = new HttpManagerShop(this,handler);

		// Retrying re-runs onStart, which reloads whichever tab tabIndex and tabCode currently
		// name.
		reupload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FenLeiAct.this.onStart();
			}
		});
		
		// onStart runs after this and calls showtab(tabIndex), so the saved tab wins over this
		// default.
		showtab(1);

		// -----------参数初始化-------------------
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// 返回显示尺寸的对象
		Display display = wm.getDefaultDisplay();
		// 显示屏幕宽度的像素
		width = display.getWidth();

	}

	/**
	 * Runs on every start, including a return from ProductList or SearchActivity, so the current
	 * tab's categories are fetched again each time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		showtab(tabIndex);
		this.addlist(tabCode);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		// MainActivity picks the tab to show from its static tag in initab, so "我" selects the
		// member-centre tab.
		case R.id.top_me:
			MainActivity.tag="我";
			startActivity(new Intent(this, MainActivity.class));
			break;
		case R.id.searchImage:
			// An empty search box only shows the "cannot be empty" toast; any other text, even
			// spaces, is sent to SearchActivity as "content".
			String str = search.getText().toString();
			if(str==null || str.length()==0){
				
				Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(this,SearchActivity.class);
				intent.putExtra("content", str);
				startActivity(intent);
			}
			break;
		// Each tab writes tabIndex and tabCode before loading, mapping tabs 1 to 6 onto codes "7"
		// to "12".
		case R.id.neiyi:
			tabIndex = 1;
			tabCode = "7";
			showtab(1);
			addlist(tabCode);
			break;
		case R.id.tt:
			tabIndex = 2;
			tabCode = "8";
			showtab(2);
			addlist(tabCode);
			break;
		case R.id.man:
			tabIndex = 3;
			tabCode = "9";
			showtab(3);
			addlist(tabCode);
			break;
		case R.id.nv:
			tabIndex = 4;
			tabCode = "10";
			showtab(4);
			addlist(tabCode);
			break;
		case R.id.yan:
			tabIndex = 5;
			tabCode = "11";
			showtab(5);
			addlist(tabCode);
			break;
		case R.id.tq:
			tabIndex = 6;
			tabCode = "12";
			showtab(6);
			addlist(tabCode);
			break;
		}
	}

	public void addlist(String code){
		// ItemAdapter keeps the list it was made with, so until the reply arrives the grid shows,
		// and its taps open, the categories it showed before.
		list = new ArrayList<Type>();
		// The reply is delivered to the handler, which replaces list and the adapter.
		httpShop.FenLei(code);
	}
	
	
	/**
	 * Sets all six tab backgrounds, with the chosen one given its _on drawable. A value outside 1
	 * to 6 matches no case and changes nothing.
	 */
	public void showtab(int current) {
		
		switch (current) {
		case 1:
			neiyi.setBackgroundResource(R.drawable.neiyi_on);
			tt.setBackgroundResource(R.drawable.tt);
			man.setBackgroundResource(R.drawable.man);
			nv.setBackgroundResource(R.drawable.nv);
			yan.setBackgroundResource(R.drawable.yan);
			tq.setBackgroundResource(R.drawable.tq);
			break;
		case 2:
			neiyi.setBackgroundResource(R.drawable.neiyi);
			tt.setBackgroundResource(R.drawable.tt_on);
			man.setBackgroundResource(R.drawable.man);
			nv.setBackgroundResource(R.drawable.nv);
			yan.setBackgroundResource(R.drawable.yan);
			tq.setBackgroundResource(R.drawable.tq);
			break;
		case 3:
			neiyi.setBackgroundResource(R.drawable.neiyi);
			tt.setBackgroundResource(R.drawable.tt);
			man.setBackgroundResource(R.drawable.man_on);
			nv.setBackgroundResource(R.drawable.nv);
			yan.setBackgroundResource(R.drawable.yan);
			tq.setBackgroundResource(R.drawable.tq);
			break;
		case 4:
			neiyi.setBackgroundResource(R.drawable.neiyi);
			tt.setBackgroundResource(R.drawable.tt);
			man.setBackgroundResource(R.drawable.man);
			nv.setBackgroundResource(R.drawable.nv_on);
			yan.setBackgroundResource(R.drawable.yan);
			tq.setBackgroundResource(R.drawable.tq);
			break;
		case 5:
			neiyi.setBackgroundResource(R.drawable.neiyi);
			tt.setBackgroundResource(R.drawable.tt);
			man.setBackgroundResource(R.drawable.man);
			nv.setBackgroundResource(R.drawable.nv);
			yan.setBackgroundResource(R.drawable.yan_on);
			tq.setBackgroundResource(R.drawable.tq);
			break;
		case 6:
			neiyi.setBackgroundResource(R.drawable.neiyi);
			tt.setBackgroundResource(R.drawable.tt);
			man.setBackgroundResource(R.drawable.man);
			nv.setBackgroundResource(R.drawable.nv);
			yan.setBackgroundResource(R.drawable.yan);
			tq.setBackgroundResource(R.drawable.tq_on);
			break;
		}
		
	}

	/*
	 * 图片列表适配器
	 */

	private class ItemAdapter extends BaseAdapter {
		/**
		 * Taken when the adapter is built, so later reassignments of the outer list do not reach
		 * this adapter.
		 */
		private List<Type> list = FenLeiAct.this.list;
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return 0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * A new cell is inflated on every call; the recycled view passed in is not reused.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			View cell = LayoutInflater.from(FenLeiAct.this).inflate(
					R.layout.fenlei_item2, null);
			MyImageView img = (MyImageView) cell.findViewById(R.id.img1);
			ViewGroup.LayoutParams params = img.getLayoutParams();
			// Integer arithmetic, evaluated left to right: with width 1080, the image is 540 wide
			// and 540*345/405 = 460 high.
			params.width = width / 2 ;
			params.height = width / 2 *345/405;
			img.setLayoutParams(params);
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageUrl(list.get(position).getImages());
			TextView label = (TextView) cell.findViewById(R.id.textview1);
			label.setText(list.get(position).getName());
			// Alpha 100 out of 255 makes the label background partly transparent over the image.
			label.getBackground().setAlpha(100);
			
			img.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(FenLeiAct.this ,ProductList.class);
					// When the id is null, ProductList is still started, but with neither the
					// "feiLeiId" nor the "title" extra.
					Integer id = list.get(position).getId();
					if (id!=null) {
						intent.putExtra("feiLeiId", id);
						intent.putExtra("title",list.get(position).getName());
					}
					startActivity(intent);
				}
			});
			return cell;
		}
	}
	
}
