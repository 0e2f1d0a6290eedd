/*
 * Shows the detail images of the product whose id is passed in as pid. getInfo starts two
 * requests, one for the product info and one for its specifics, and handler takes both replies.
 * Code 0 parses the product, after which initView appends one full-width image for each non-blank
 * section field; code 4 stores the specifics list. The other helpers build request maps for
 * comments, recommendations and likes. Each one replaces the map field, so a request carries only
 * its own keys.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ixnonia.main.adpter.ProductReCommentItemApt;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.model.Specific;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.RemoteImageView1;
import cn.com.ixnonia.main.view.SelectPicPopupWindow;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PubInfoAct extends D3Activity implements XListView.IXListViewListener {
	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;

	@D3View(id = R.id.list)
	private XListView listView;
	@D3View(id = R.id.info)
	private LinearLayout info;
	private Product product = null;
	private HttpManagerShop shop = null;
	private int current = 0;
	private int page = 1;
	private int degree = 0;;
	private Map<String, String> map = new HashMap<String, String>();
	private int pid = 0;
	private int uid = 0;
	private int isLike = 0;
	private int totleNum = 0;
	private ProductReCommentItemApt recom = null;
	private SelectPicPopupWindow menuWindow = null;
	private List<Specific> list=new ArrayList<Specific>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pubinfo);
		ExitManager.getInstance().addActivity(this);
		shop = new HttpManagerShop(this, handler);
		// A missing pid extra gives 0, which is still sent as the product id.
		pid = getIntent().getIntExtra("pid", 0);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		getInfo();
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
	 * Only codes 0 and 4 are handled; any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				String pro = msg.getData().getString("object");
				isLike = msg.getData().getInt("res");
				product = JSONObject.parseObject(pro, Product.class);
				initView();
			}
				break;

			case 4: {
				String json = msg.getData().getString("list");
				list = JSONArray.parseArray(json,
						Specific.class);
				
			}
				break;
			}
		}
	};

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
		}
	};

	public void initView() {

		List<String> banner = new ArrayList<String>();
		String[] images = product.getImages().split(";");
		for (String s : images) {
			banner.add(s);
		}
		// Each checked field is used as an image URL. Present fields are added in a fixed order
		// (security, intro, param, details, privacy, aftersale, qa) and stretched with FIT_XY to
		// the view bounds; blank fields are left out.
		if (StringUtil.isNotBlank(product.getSecurity())) {
			RemoteImageView1 view = new RemoteImageView1(this);
			view.setImageUrl(product.getSecurity());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			info.addView(view);
		}
		if (StringUtil.isNotBlank(product.getIntro())) {
			RemoteImageView1 view = new RemoteImageView1(this);
			view.setImageUrl(product.getIntro());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			info.addView(view);
		}
		if (StringUtil.isNotBlank(product.getParam())) {
			RemoteImageView1 view = new RemoteImageView1(this);
			view.setImageUrl(product.getParam());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			info.addView(view);
		}
		if (StringUtil.isNotBlank(product.getDetails())) {
			RemoteImageView1 view = new RemoteImageView1(this);
			view.setImageUrl(product.getDetails());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			info.addView(view);
		}
		if (StringUtil.isNotBlank(product.getPrivacy())) {
			RemoteImageView1 view = new RemoteImageView1(this);
			view.setImageUrl(product.getPrivacy());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			info.addView(view);
		}
		if (StringUtil.isNotBlank(product.getAftersale())) {
			RemoteImageView1 view = new RemoteImageView1(this);
			view.setImageUrl(product.getAftersale());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			info.addView(view);
		}
		if (StringUtil.isNotBlank(product.getQa())) {
			RemoteImageView1 view = new RemoteImageView1(this);
			view.setImageUrl(product.getQa());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			info.addView(view);
		}

	}

	/**
	 * The comment request sends only pid, in a fresh map.
	 */
	public void getCommentList() {
		map = new HashMap<String, String>();
		map.put("pid", pid + "");
		shop.getCommentList(map);
	}

	/**
	 * The recommendation request carries pid and the current page.
	 */
	public void getReCommentList() {
		map = new HashMap<String, String>();
		map.put("pid", pid + "");
		map.put("pageNum", page + "");
		shop.getRecommentList(map);
	}

	/**
	 * Without a logged-in user this opens LoginAct instead of sending the like. uid is the value
	 * set by getInfo, which is 0 if no user was logged in at that time.
	 */
	public void addLike() {
		if (UserControll.user != null) {
			map = new HashMap<String, String>();
			map.put("pid", pid + "");
			map.put("uid", uid + "");
			shop.addLike(map);
		} else {
			startActivity(new Intent(this, LoginAct.class));
		}

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * uid comes from the logged-in user and falls back to 0. The map holding pid and uid goes to
	 * the specifics request, while getProInfo takes pid directly with a second argument of 0.
	 */
	public void getInfo(){
		map = new HashMap<String, String>();
		map.put("pid", pid + "");
		uid = UserControll.user != null ? UserControll.user.getUserId() : 0;
		map.put("uid", uid + "");
		shop.getProInfo(pid, 0);
		shop.getSpecific(map);
	}
}
