/*
 * Shows one product's detail screen and lets the user buy it, add it to the cart, like it or share
 * it. onCreate reads the product id from the intent, builds an HttpManagerShop around the handler,
 * and getInfo sends the first requests. Their replies come back as Messages on that handler, which
 * stores the parsed product, specifications, like flag and recommended page, then fills the views
 * through initView. Every click handler that needs the product checks that it has arrived first.
 * Fields such as map, totleNum and list are shared across these steps, and each response
 * overwrites them.
 */
package cn.com.ixnonia.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnonia.main.adpter.ProductReCommentItemApt;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.model.Specific;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.util.UrlUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.MyImageView;
import cn.com.ixnonia.main.view.RemoteImageView1;
import cn.com.ixnonia.main.view.SelectPicPopupWindow;
import cn.com.ixnonia.main.view.SlideShowViewPage;
import cn.com.ixnonia.main.view.XListView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onRefresh and onLoadMore from XListView.IXListViewListener have empty bodies, so list pull
 * gestures trigger no request from this class.
 */
public class ProductInfoAct extends D3Activity implements XListView.IXListViewListener {

	/**
	 * Each field tagged with click = "onclick" has a matching case on its id in onclick(View)
	 * below.
	 */
	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	
	@D3View(id = R.id.list)
	private XListView listView;

	@D3View(click = "onclick", id = R.id.btn_cart)
	private Button cart;

	@D3View(click = "onclick", id = R.id.btn_buy)
	private Button buy;

	@D3View(id = R.id.pro_price)
	private TextView proPrice;
	@D3View(id = R.id.pro_info)
	private TextView proName;
	@D3View(id = R.id.pro_num)
	private TextView proNum;
	
	@D3View(click = "onclick", id = R.id.share)
	private ImageView share;

	@D3View(click = "onclick", id = R.id.top_like)
	private ImageView like;

	@D3View(click = "onclick", id = R.id.clear_img1)
	private RelativeLayout commentRow;

	@D3View(id = R.id.info)
	private LinearLayout info;
	@D3View(id = R.id.banner)
	private RemoteImageView1 imgInfo;
	
	@D3View(click = "onclick", id = R.id.img_comment)
	private ImageView imgComment;
	@D3View(click = "onclick", id = R.id.img_recomment)
	private ImageView imgReComment;

	/**
	 * Stays null until the product response is parsed in the handler, which is why buy, cart,
	 * share and like all return early on null.
	 */
	private Product product = null;
	/**
	 * Created in onCreate with the handler, so every request result is delivered to handleMessage
	 * on the main thread.
	 */
	private HttpManagerShop shop = null;

	private int current = 0;

	@D3View(click = "onclick", id = R.id.clear_img2)
	private RelativeLayout recommendRow;

	@D3View(click = "onclick", id = R.id.cart)
	private FrameLayout shopCart;
	@D3View(id = R.id.cartSize)
	private TextView size;
	
	@D3View(id = R.id.slideshowView)
	private SlideShowViewPage slideshow;
	
	@D3View(id = R.id.pro_baoyou)
	private TextView proBaoYou;
	
	@D3View(id = R.id.baoyou_content)
	private TextView baoYouInfo;
	
	/**
	 * Sent as pageNum by getReCommentList and overwritten with the server's pageNum when a
	 * recommendation page arrives.
	 */
	private int page = 1; 
	
	private int degree = 0;

	/**
	 * Each request method assigns a fresh HashMap instead of clearing this one, so a map already
	 * passed to shop is not altered by the next request.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * Read from the "pid" extra in onCreate; 0 when the extra is missing.
	 */
	private int pid = 0;
	/**
	 * Fixed when getInfo runs; addLike reads the current user instead.
	 */
	private int uid = 0;
	/**
	 * Set from the "res" int of the product message; 0 shows like_down, any other value shows
	 * like_on.
	 */
	private int isLike = 0;
	
	/**
	 * Holds the cart count in onResume and case 5, but case 2 overwrites it with pageCount; the
	 * cart click reads whichever value was written last.
	 */
	private int totleNum = 0;
	
	private ProductReCommentItemApt recom = null;
	private SelectPicPopupWindow menuWindow = null;
	
	/**
	 * Product specifications parsed in case 4, handed to the buy or cart popup; empty until that
	 * message arrives.
	 */
	private List<Specific> list = new ArrayList<Specific>();
	
	/**
	 * Detail image URLs from the product message; entry i is shown in views[i].
	 */
	private List<String> imgs = new ArrayList<String>();
	
	/**
	 * Sixteen image slots, img1 to img16, walked by index in initView.
	 */
	private Integer[] views = new Integer[] { R.id.img1, R.id.img2, R.id.img3,
			R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8, R.id.img9,
			R.id.img10, R.id.img11, R.id.img12, R.id.img13, R.id.img14,
			R.id.img15, R.id.img16 };
	
	/**
	 * First banner URL, used as the share image only when non-empty.
	 */
	private String shareurl;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message codes: 0 product, 2 recommendation page, 3 and 6 like icon, 4
			// specifications, 5 cart count refresh.
			switch (msg.what) {
			case 0:
				String pro = msg.getData().getString("object");
				
				isLike = msg.getData().getInt("res");
				
				product = JSONObject.parseObject(pro, Product.class);
				
				// imgs must be assigned before initView, which indexes it.
				imgs = JSONArray.parseArray(msg.getData().getString("ary"), String.class);

				// Runs only after product, isLike and imgs are all set, because initView reads all
				// three.
				initView();
				break;
			case 5:
				
				// Same badge logic as onResume, rerun when a message 5 arrives so the count
				// updates without leaving the screen.
				totleNum = ExitManager.getInstance().getCartCount();
				if(totleNum > 0)
				{
					size.setVisibility(View.VISIBLE);
					size.setText(totleNum +"");
				}
				else
				{
					size.setVisibility(View.GONE);
				}
				
				break;
			case 3:
				
				// Codes 3 and 6 select the same two drawables that initView chooses by isLike.
				like.setBackgroundResource(R.drawable.like_down);
				
				break;
			case 6:
				
				like.setBackgroundResource(R.drawable.like_on);
				
				break;

			case 2:

				String str = msg.getData().getString("list");

				// A null payload leaves the current adapter untouched.
				if (str != null) {
					JSONObject json = JSONObject.parseObject(str);
					page = json.getIntValue("pageNum");
					
					totleNum = json.getIntValue("pageCount");
					
					List<Product> recommended = new ArrayList<Product>();

					recommended = JSONArray.parseArray(json.getString("list"),
							Product.class);

					// A new adapter replaces the list contents on every page, so page 2 replaces
					// page 1 rather than appending to it.
					recom = new ProductReCommentItemApt(
							ProductInfoAct.this, recommended);

					listView.setAdapter(recom);

				}

				break;

			case 4:
				String json = msg.getData().getString("list");

				// Replaces the field, so only popups created after this message receive the parsed
				// specifications.
				list = JSONArray.parseArray(json, Specific.class);

				break;
			}
		};
	};

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

	
		public void onClick(View v) {
			
			// Only reached from a popup, so menuWindow has already been assigned.
			menuWindow.dismiss();
			
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.product_info);
		// ExitManager also supplies the cart count read in onResume.
		ExitManager.getInstance().addActivity(this);
		shop = new HttpManagerShop(this, handler);
		
		pid = this.getIntent().getIntExtra("pid", 0);
		
		// Must follow the creation of shop, because getInfo sends its requests through it.
		getInfo();
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Both image caches are cleared on every resume, so banner and detail images are fetched
		// again each time.
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		
		// A count of 3 shows the badge with "3"; 0 or less hides it.
		totleNum = ExitManager.getInstance().getCartCount();
		if(totleNum > 0)
		{
			size.setVisibility(View.VISIBLE);
			size.setText(totleNum +"");
		}
		else
		{
			size.setVisibility(View.GONE);
		}
		
	}


	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:

			finish();
			break;

		case R.id.btn_buy:
			
			// Mode 0 opens the popup for buying, 1 (btn_cart) for adding to the cart; the handler
			// lets the popup post messages back here. Both need the product (message 0).
			if (product == null) {
				break;
			}
			menuWindow = new SelectPicPopupWindow(ProductInfoAct.this,
					itemsOnClick , product , list , 0 , handler);
			menuWindow.showAtLocation(
					(View) this.findViewById(R.id.l1),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
			break;
		case R.id.share:
			// Uses product, so it does nothing until message 0 has arrived.
			if (product == null) {
				break;
			}
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权

			oks.disableSSOWhenAuthorize(); 


			// title标题
			oks.setTitle(proName.getText().toString());
			// titleUrl是标题的网络链接
			oks.setTitleUrl(UrlUtil.basicUrl +"/product/shareProduct?id=" +product.getId());

			// text是分享文本
			oks.setText("这件商品真不赖，想要吗？赶快下载蜜爱吧！");
			// imageUrl是图片的网络路径
			
			if(shareurl != null && !shareurl.equals(""))
			{
				oks.setImageUrl(shareurl);
			}
			
			// url是分享的链接
			oks.setUrl(UrlUtil.basicUrl +"/product/shareProduct?id=" +product.getId());
			// comment是我对这条分享的评论
			oks.setComment("我是测试评论文本");
			// site是分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(UrlUtil.basicUrl +"/product/shareProduct?id=" +product.getId());

			// 启动分享GUI
			oks.show(this);
			
			break;
			
		case R.id.top_like:
			
			addLike();
			break;
			
		case R.id.clear_img1:
			
			Intent com = new Intent(this,ProductCommentListAct.class);
			com.putExtra("pid", pid);
			startActivity(com);
			break;
			
		case R.id.img_comment:
			
			Intent com1 = new Intent(this,ProductCommentListAct.class);
			com1.putExtra("pid", pid);
			startActivity(com1);
			break;
			
		case R.id.clear_img2:
			
			Intent rec = new Intent(this,RecommendAct.class);
			rec.putExtra("pid", pid);
			startActivity(rec);
			break;
			
		case R.id.img_recomment:
			
			Intent rec1 = new Intent(this,RecommendAct.class);
			rec1.putExtra("pid", pid);
			startActivity(rec1);
			break;

		case R.id.btn_cart:

			if (product == null) {
				break;
			}
			menuWindow = new SelectPicPopupWindow(ProductInfoAct.this,
					itemsOnClick , product , list , 1 , handler);
			menuWindow.showAtLocation(
					(View) this.findViewById(R.id.l1),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
			break;
		case R.id.cart:
			
			// Only navigates when totleNum is positive; FLAG_ACTIVITY_CLEAR_TASK starts
			// MainActivity in a cleared task, after MainActivity.tag is set for it, and this
			// screen finishes.
			if(totleNum > 0)
			{
				MainActivity.tag = "购物车";
				
				Intent intent = new Intent(this , MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				
				startActivity(intent);
				this.finish();
			}
			else
			{
				
				Common.showHintDialog(this, "购物车还没有商品！");
			}
			
			break;
		}
	}

	public void initView() {

		List<String> banner = new ArrayList<String>();
		
		// Banner URLs are joined by ';', so "a.jpg;b.jpg" yields two slides, and a.jpg becomes the
		// header image and the share image.
		String[] str = product.getBanner().split(";");
		if(str.length > 0)
		{
			shareurl = str[0];
		}
		
		for(String s : str)
		{
			banner.add(s);
		}
		
		// The screen width is used below as the slideshow height, which makes the slideshow
		// square.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		
		imgInfo.setImageUrl(str[0]);
		
		slideshow.setImage(banner, this);
		ViewGroup.LayoutParams params = slideshow.getLayoutParams(); 
		// 轮播图高度设为屏幕宽度
		params.height = width; 

		proName.setText(product.getName());
		proPrice.setText("￥" +product.getSaleprice());
		
		proNum.setText(product.getSales() + "人购买"); 
		
		// A pack value of 1 replaces the shipping label text and hides the shipping detail; any
		// other value keeps the layout's defaults.
		if(product.getPack().intValue() == 1)
		{
			proBaoYou.setText("不包邮");
			baoYouInfo.setVisibility(View.GONE);
		}
		
		if(isLike == 0)
		{
			like.setBackgroundResource(R.drawable.like_down);
		}
		else
		{
			like.setBackgroundResource(R.drawable.like_on);
		}

		// Blank URLs leave their slot as laid out; each filled slot is sized square to the screen
		// width, e.g. 1080 by 1080 on a 1080-pixel-wide screen.
		for (int i = 0; i < views.length; i++) {
			if (StringUtil.isNotBlank(imgs.get(i))) {
				MyImageView view = (MyImageView) this
						.findViewById(views[i]);

				WindowManager wm1 = (WindowManager) this
						.getSystemService(Context.WINDOW_SERVICE);
				int width1 = wm1.getDefaultDisplay().getWidth();
				view.getLayoutParams().height = width1;
				view.getLayoutParams().width = width1;

				view.setImageUrl(imgs.get(i));
			}

		}

	}

	/**
	 * Requests comments for this product id only, with no paging.
	 */
	public void getCommentList() {
		map = new HashMap<String, String>();
		map.put("pid", pid + "");
		shop.getCommentList(map);
	}

	/**
	 * Requests the recommendation page numbered by the page field; the reply is handled as message
	 * code 2.
	 */
	public void getReCommentList() {
		map = new HashMap<String, String>();
		map.put("pid", pid + "");
		map.put("pageNum", page +"");
		shop.getRecommentList(map);
	}
	
	/**
	 * Logged-out users are sent to LoginAct; nothing is sent to the server in that case.
	 */
	public void addLike() {
		if (UserControll.user != null) {
			// Nothing to like until the product (message 0) has arrived.
			if (product == null) {
				return;
			}
			map = new HashMap<String, String>();
			map.put("pid", product.getId() + "");
			// The user logged in now: getInfo's uid is still 0 after logging in from here.
			map.put("uid", UserControll.user.getUserId()+"");
			shop.addLike(map);
		} else {
			Intent i = new Intent(ProductInfoAct.this, LoginAct.class);
			startActivity(i);
		}

	}
	
	/**
	 * Sends the product request with pid and uid as arguments and the specification request with
	 * the same values in a map.
	 */
	public void getInfo()
	{
		map = new HashMap<String,String>();
		map.put("pid", pid +"");
		
		// Logged-out users are sent as uid 0.
		uid = UserControll.user != null ? UserControll.user.getUserId() : 0;
		
		map.put("uid", uid +"");
		
		shop.getProInfo(pid ,uid);
		shop.getSpecific(map);
	}


	@Override
	public void onRefresh() {
		
		
		
	}


	@Override
	public void onLoadMore() {
		
		
	}
	

	/**
	 * Fills slots img8 to img16 from details1 to details9 in order, skipping blank values and
	 * sizing each filled slot square to the screen width, as initView does for the imgs list.
	 */
	private void addPicture() {

		if (StringUtil.isNotBlank(product.getDetails1())) {
			MyImageView view = (MyImageView) this.findViewById(R.id.img8);

			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			view.getLayoutParams().height = width;
			view.getLayoutParams().width = width;

			view.setImageUrl(product.getDetails1());
		}

		if (StringUtil.isNotBlank(product.getDetails2())) {
			MyImageView view1 = (MyImageView) this.findViewById(R.id.img9);

			WindowManager wm1 = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width1 = wm1.getDefaultDisplay().getWidth();
			view1.getLayoutParams().height = width1;
			view1.getLayoutParams().width = width1;

			view1.setImageUrl(product.getDetails2());
		}
		if (StringUtil.isNotBlank(product.getDetails3())) {
			MyImageView view1 = (MyImageView) this
					.findViewById(R.id.img10);

			WindowManager wm1 = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width1 = wm1.getDefaultDisplay().getWidth();
			view1.getLayoutParams().height = width1;
			view1.getLayoutParams().width = width1;

			view1.setImageUrl(product.getDetails3());

		}

		if (StringUtil.isNotBlank(product.getDetails4())) {
			MyImageView view1 = (MyImageView) this
					.findViewById(R.id.img11);

			WindowManager wm1 = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width1 = wm1.getDefaultDisplay().getWidth();
			view1.getLayoutParams().height = width1;
			view1.getLayoutParams().width = width1;

			view1.setImageUrl(product.getDetails4());

		}

		if (StringUtil.isNotBlank(product.getDetails5())) {
			MyImageView view1 = (MyImageView) this
					.findViewById(R.id.img12);

			WindowManager wm1 = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width1 = wm1.getDefaultDisplay().getWidth();
			view1.getLayoutParams().height = width1;
			view1.getLayoutParams().width = width1;

			view1.setImageUrl(product.getDetails5());

		}
		if (StringUtil.isNotBlank(product.getDetails6())) {

			MyImageView view1 = (MyImageView) this
					.findViewById(R.id.img13);

			WindowManager wm1 = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width1 = wm1.getDefaultDisplay().getWidth();
			view1.getLayoutParams().height = width1;
			view1.getLayoutParams().width = width1;

			view1.setImageUrl(product.getDetails6());

		}

		if (StringUtil.isNotBlank(product.getDetails7())) {
			MyImageView view1 = (MyImageView) this
					.findViewById(R.id.img14);

			WindowManager wm1 = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width1 = wm1.getDefaultDisplay().getWidth();
			view1.getLayoutParams().height = width1;
			view1.getLayoutParams().width = width1;

			view1.setImageUrl(product.getDetails7());

		}

		if (StringUtil.isNotBlank(product.getDetails8())) {
			MyImageView view1 = (MyImageView) this
					.findViewById(R.id.img15);

			WindowManager wm1 = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width1 = wm1.getDefaultDisplay().getWidth();
			view1.getLayoutParams().height = width1;
			view1.getLayoutParams().width = width1;

			view1.setImageUrl(product.getDetails8());

		}

		if (StringUtil.isNotBlank(product.getDetails9())) {
			MyImageView view1 = (MyImageView) this
					.findViewById(R.id.img16);

			WindowManager wm1 = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width1 = wm1.getDefaultDisplay().getWidth();
			view1.getLayoutParams().height = width1;
			view1.getLayoutParams().width = width1;

			view1.setImageUrl(product.getDetails9());

		}

	}
	
}
