/*
 * Shop home screen: it asks HttpManagerShop for the index data, which comes back through the
 * handler as message 0 (a JSON array string under "list") or 100 (show the retry views). Message 0
 * parses the array into Home entries and calls init, which sorts them by type into the banner,
 * three fixed tiles and four slot groups. Each tile keeps its Home as its view tag, and onClick
 * reads that tag to choose the next screen. Besides this, a self-reposting runnable on the same
 * handler rewrites the countdown text until onDestroy removes it.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixnonia.main.model.Home;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.view.CircleImageViewNew;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.MyImageView;
import cn.com.ixnonia.main.view.SlideShowView;
import cn.com.ixnonia.main.view.SlideShowViewPage;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShopAct extends D3Activity implements View.OnClickListener {
	@D3View(id = R.id.content)
	private LinearLayout layout;
	@D3View(id = R.id.slideshowView)
	private SlideShowView slideshow;
	@D3View(id = R.id.baoyou, click = "onClick")
	private MyImageView baoyou;
	@D3View(id = R.id.xianshi, click = "onClick")
	private MyImageView xianshi;
	@D3View(id = R.id.xinpin, click = "onClick")
	private MyImageView xinpin;
	private HttpManagerShop shop = null;
	/**
	 * Layout ids of the slots for each section; the length of each array caps how many entries of
	 * that type init can show.
	 */
	private int[] quanzi = { R.id.quanzi1, R.id.quanzi2, R.id.quanzi3 };
	private int[] remai = { R.id.remai1, R.id.remai2, R.id.remai3 };
	private int[] qingqu = { R.id.qingqu1, R.id.qingqu2, R.id.qingqu3,
			R.id.qingqu4 };
	private int[] fenlei = { R.id.fenlei1, R.id.fenlei2, R.id.fenlei3,
			R.id.fenlei4, R.id.fenlei5, R.id.fenlei6 };
	private ImageView wifi;
	private ImageView reupload;
	private TextView noWifi;
	private LinearLayout scrollContent;
	/********** 限时抢购 *********/
	@D3View(id = R.id.day)
	private TextView day;
	Calendar now1 = Calendar.getInstance();
	/**
	 * Screen width in pixels, set once in onCreate; every tile height in onCreate and init is a
	 * ratio of it, so init must not run before onCreate has set it.
	 */
	public int width = 0;
	@D3View(id = R.id.top_me, click = "onClick")
	private CircleImageViewNew me;
	/*********** 限时抢购 ************/
	private List<Home> list = new ArrayList<Home>();
	private boolean ready = true;
	/**
	 * This handler is given to HttpManagerShop and also runs the countdown, so messages and the
	 * 300 ms reposts share one queue.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				wifi.setVisibility(View.GONE);
				reupload.setVisibility(View.GONE);
				noWifi.setVisibility(View.GONE);
				slideshow.setVisibility(View.VISIBLE);
				scrollContent.setVisibility(View.VISIBLE);
				// The payload is a JSON array string under the key "list"; fastjson maps each
				// element onto a Home, replacing the whole list before init rebuilds the sections.
				String str = msg.getData().getString("list");
				list = JSONArray.parseArray(str, Home.class);
				init();
				break;
			case 100:
				// Message 100 swaps the content for the no-network image, text and retry button;
				// the retry button calls getIndex again, and a later message 0 hides them.
				wifi.setVisibility(View.VISIBLE);
				reupload.setVisibility(View.VISIBLE);
				noWifi.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
				slideshow.setVisibility(View.GONE);
				scrollContent.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * endTime is fixed to one day in milliseconds in onCreate; the countdown treats it as the next
	 * midnight, measured from the start of today.
	 */
	long endTime;
	long leftTime;
	Calendar now;
	long nowTime;
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			now = Calendar.getInstance();
			int hour = now.getTime().getHours();
			int min = now.getTime().getMinutes();
			int sec = now.getTime().getSeconds();
			// Only from 11:00 onward (hour above 10) is a countdown shown; for hours 0 to 10 the
			// text is a fixed start message.
			if (now.getTime().getHours() > 10) {
				// Milliseconds since midnight, so leftTime is the time left until midnight. At
				// 15:30:00, total = 55,800,000 and leftTime = 30,600,000, which the next lines
				// split into 8 hours, 30 minutes and 0 seconds.
				int total = (hour * 60 * 60 + min * 60 + sec) * 1000;
				leftTime = endTime - total;

				long h = leftTime % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);

				long m = (leftTime % (1000 * 60 * 60)) / (1000 * 60);
				long s = (leftTime % (1000 * 60)) / 1000;
				day.setText(h + "小时" + m + "分" + s + "秒");
			} else {
				day.setText("10点开始抢购！");
			}
			// The runnable posts itself again, refreshing the text about three times a second for
			// as long as the activity lives.
			handler.postDelayed(run, 300);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		ExitManager.getInstance().addActivity(this);
		wifi = (ImageView) findViewById(R.id.wifi);
		reupload = (ImageView) findViewById(R.id.reupload);
		noWifi = (TextView) findViewById(R.id.noWifi);
		scrollContent = (LinearLayout) findViewById(R.id.l1);
		shop = new HttpManagerShop(this, handler);
		reupload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shop.getIndex();
			}

		});
		// The first countdown run is queued before the index request, so the timer text updates
		// even while the data is still loading.
		handler.postDelayed(run, 300);
		Common.showLoading(this);
		endTime = 24 * 60 * 60 * 1000;
		ExitManager.getInstance().clear();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		width = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams bannerParams = slideshow.getLayoutParams();
		// The banner keeps a 1080:505 shape; at a width of 1080 it is 505 pixels tall.
		bannerParams.height = width * 505 / 1080;
		slideshow.setLayoutParams(bannerParams);

		ViewGroup.LayoutParams xianshiParams = xianshi.getLayoutParams();
		// Half the width, scaled by 440/505; the divisions are integer and done from left to
		// right, so at 1080 this gives 540 * 440 / 505 = 470.
		xianshiParams.height = width / 2 * 440 / 505;
		xianshi.setLayoutParams(xianshiParams);

		ViewGroup.LayoutParams baoyouParams = baoyou.getLayoutParams();
		// The two small tiles beside it share a 505:200 shape, giving 213 pixels at a width of
		// 1080.
		baoyouParams.height = width / 2 * 200 / 505;
		baoyou.setLayoutParams(baoyouParams);

		ViewGroup.LayoutParams xinpinParams = xinpin.getLayoutParams();
		xinpinParams.height = width / 2 * 200 / 505;
		xinpin.setLayoutParams(xinpinParams);

		shop.getIndex();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh empty list replaces the old one on each resume; tiles already filled keep their
		// tags until the next message 0 calls init again.
		list = new ArrayList<Home>();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown reposts itself; it ends with the screen.
		handler.removeCallbacks(run);
	}

	/**
	 * Sorts the parsed entries by getType and binds them to views. Types 0, 1, 5, 6 and 7 are
	 * collected into lists, and types 2, 3 and 4 go straight to the three fixed tiles, so a later
	 * entry of the same type replaces an earlier one. Any other type is dropped.
	 */
	public void init() {
		layout.setVisibility(View.VISIBLE);
		List<Home> banner = new ArrayList<Home>();
		List<Home> Hquanzi = new ArrayList<Home>();
		List<Home> Hremai = new ArrayList<Home>();
		List<Home> Hfenlei = new ArrayList<Home>();
		List<Home> Hqingqu = new ArrayList<Home>();
		for (Home h : list) {
			switch (h.getType()) {
			case 0:
				banner.add(h);
				break;
			case 1:
				Hquanzi.add(h);
				break;
			case 2:
				xianshi.setImageUrl(h.getImages());
				xianshi.setTag(h);
				break;
			case 3:
				xinpin.setImageUrl(h.getImages());
				xinpin.setTag(h);
				break;
			case 4:
				baoyou.setImageUrl(h.getImages());
				baoyou.setTag(h);
				break;
			case 5:
				Hqingqu.add(h);
				break;
			case 6:
				Hremai.add(h);
				break;
			case 7:
				Hfenlei.add(h);
				break;
			default:
				break;
			}
		}
		// Banner entries go to the slideshow in list order, and autoplay is switched on through a
		// static flag.
		slideshow.setImage(banner, this);
		SlideShowViewPage.isAutoPlay = true;
		MyImageView item;
		// Each slot reads its entry by index; slots past the last entry of their type are left as
		// they are (3 type-1, 3 type-6, 6 type-7 and 4 type-5 entries fill them all).
		if (quanzi.length > 0) {
			for (int i = 0; i < quanzi.length && i < Hquanzi.size(); i++) {
				item = (MyImageView) findViewById(quanzi[i]);
				item.setTag(Hquanzi.get(i));
				item.setOnClickListener(this);
				item.checkImageUrl(Hquanzi.get(i).getImages());
			}

		}
		if (remai.length > 0) {
			for (int i = 0; i < remai.length && i < Hremai.size(); i++) {
				item = (MyImageView) findViewById(remai[i]);
				ViewGroup.LayoutParams params = item.getLayoutParams();
				switch (i) {
				case 0:
					// The first hot slot is two thirds of the width, with a 685:440 shape: 1080 /
					// 3 * 2 * 440 / 685 = 462. The second is one third of the width at 330:440
					// (480), and the third has a full-width 1040:335 shape (347).
					params.height = width / 3 * 2 * 440 / 685;
					item.setLayoutParams(params);
					break;
				case 1:
					params.height = width / 3 * 440 / 330;
					item.setLayoutParams(params);
					break;
				case 2:
					params.height = width * 335 / 1040;
					item.setLayoutParams(params);
					break;
				default:
					break;
				}
				item.setTag(Hremai.get(i));
				item.setOnClickListener(this);
				item.checkImageUrl(Hremai.get(i).getImages());
			}
		}
		if (fenlei.length > 0) {
			for (int i = 0; i < fenlei.length && i < Hfenlei.size(); i++) {
				item = (MyImageView) findViewById(fenlei[i]);
				ViewGroup.LayoutParams params = item.getLayoutParams();
				// Every category slot gets the same height, half the width at 505:205, which is
				// 219 pixels at a width of 1080.
				params.height = width / 2 * 205 / 505;
				item.setLayoutParams(params);
				item.setTag(Hfenlei.get(i));
				item.setOnClickListener(this);
				item.checkImageUrl(Hfenlei.get(i).getImages());
			}
		}
		if (qingqu.length > 0) {
			ImageView qingquItem;
			for (int i = 0; i < qingqu.length && i < Hqingqu.size(); i++) {
				qingquItem = (ImageView) findViewById(qingqu[i]);
				ViewGroup.LayoutParams params = qingquItem.getLayoutParams();
				switch (i) {
				case 0:
					// The first three slots are one-third-width 330:420 tiles (458 pixels at a
					// width of 1080), and the fourth is a full-width 1040:335 strip.
					params.height = width / 3 * 420 / 330;
					qingquItem.setLayoutParams(params);
					break;
				case 1:
					params.height = width / 3 * 420 / 330;
					qingquItem.setLayoutParams(params);
					break;
				case 2:
					params.height = width / 3 * 420 / 330;
					qingquItem.setLayoutParams(params);
					break;
				case 3:
					params.height = width * 335 / 1040;
					qingquItem.setLayoutParams(params);
					break;
				default:
					break;
				}
				qingquItem.setTag(Hqingqu.get(i));
				qingquItem.setOnClickListener(this);
				// These slots are plain ImageViews, so their images are loaded through
				// ExitManager.loadView instead of MyImageView.checkImageUrl.
				ExitManager.getInstance().loadView(qingquItem,
						Hqingqu.get(i).getImages());
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Home h;
		switch (v.getId()) {
		case R.id.top_me:
			// MainActivity.tag is a static field set before the start, so MainActivity can read
			// which tab was requested.
			MainActivity.tag="我";
			startActivity(new Intent(this, MainActivity.class));
			break;
		case R.id.xianshi:
			h = (Home) v.getTag();
			intent.setClass(this, XianshiActivity.class);
			intent.putExtra("feiLeiId", h.getValue());
			intent.putExtra("title", h.getName());
			startActivity(intent);
			break;
		case R.id.xinpin:
			h = (Home) v.getTag();
			intent.setClass(this, ProductListOneline.class);
			intent.putExtra("feiLeiId", h.getValue());
			intent.putExtra("title", h.getName());
			startActivity(intent);
			break;
		case R.id.baoyou:
			h = (Home) v.getTag();
			intent.setClass(this, ProductListOneline.class);
			intent.putExtra("feiLeiId", h.getValue());
			intent.putExtra("title", h.getName());
			startActivity(intent);
			break;
		default:
			h = (Home) v.getTag();
			switch (h.getState()) {
			case 1:
				intent.setClass(this, ProductList.class);
				intent.putExtra("feiLeiId", h.getValue());
				intent.putExtra("title", h.getName());
				startActivity(intent);
				break;
			case 2:
				intent.setClass(this, ProductInfoAct.class);
				intent.putExtra("pid", h.getValue());
				startActivity(intent);
				break;
			case 3:
				intent.setClass(this, QuanZiInfoAct.class);
				intent.putExtra("quanZiId", h.getValue());
				startActivity(intent);
				break;
			}
			break;
		}
	}
}
