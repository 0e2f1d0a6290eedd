/*
 * Runs the main screen: an auto-scrolling picture banner with indicator dots, a list of community
 * rows and a user menu popup. HttpManagerMiShi is built with the handler, and the handler chooses
 * its work by msg.what: it rebuilds the banner pages and dots, refills the community rows, keeps
 * news that decides the popup's dots, or shows the retry views. onStart and a tap on the retry
 * image send the same three requests. When the user is logged in, the avatar tap opens or closes a
 * popup whose entries start other activities.
 */
package cn.com.ixnonia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.model.Community;
import cn.com.ixnonia.main.model.PictureList;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManager;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.MyImageView;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiShiAct extends D3Activity {

	private ImageView wifi, reupload;
	private TextView noWifi;
	private Map<String, String> map = new HashMap<String, String>();
	private HttpManager http = null;
	private List<PictureList> listPicture = new ArrayList<PictureList>();
	private int page = 1;
	private ImageView dianF, dianS;
	@D3View(id = R.id.user_name)
	private TextView userName;
	@D3View(id = R.id.ViewPager)
	private AutoScrollViewPager viewPager;
	/**
	 * Banner page views, rebuilt from listPicture on each code 2 message; MPagerAdapter is given
	 * this same list.
	 */
	private ArrayList<View> pageview;
	@D3View(id = R.id.list)
	private LinearLayout listView;
	/**
	 * Static, so every instance of the screen shares it; each code 0 message replaces it with the
	 * parsed communities before the rows are rebuilt.
	 */
	public static List<Community> list = new ArrayList<Community>();
	/**
	 * Made visible only when a code 3 message carries state "1"; nothing in this class hides it
	 * again.
	 */
	@D3View(id = R.id.dian2)
	private ImageView dian2;

	@D3View(click = "onclick", id = R.id.top_me)
	private CircleImageViewNew topMe;
	private TextView level;
	private TextView level_name;
	private ImageView sex;
	private PopupWindow pop;
	private LinearLayout ll;
	private boolean popHidden = true;
	private TextView leaveWord;
	private TextView huifuLetter;
	private TextView privateLetter;
	private TextView myFriend;
	/**
	 * Set from code 3 messages and null until one arrives, so a popup opened before then shows no
	 * new-item dots.
	 */
	JSONArray friendNews;
	JSONArray letterNews;
	private HttpManagerMiShi mishi;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so the view changes in handleMessage run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// request failed: show the retry views
				noWifi.setVisibility(View.VISIBLE);
				wifi.setVisibility(View.VISIBLE);
				reupload.setVisibility(View.VISIBLE);
				break;
			case 0:
				noWifi.setVisibility(View.GONE);
				wifi.setVisibility(View.GONE);
				reupload.setVisibility(View.GONE);
				String communities = msg.getData().getString("list");
				list = JSONArray.parseArray(communities, Community.class);
				// The rows are cleared first, so a repeated reply, for example after a retry,
				// replaces the rows instead of adding a second copy.
				listView.removeAllViews();
				for (Community co : list) {
					listView.addView(addView(co));
				}
				break;
			case 2:
				noWifi.setVisibility(View.GONE);
				wifi.setVisibility(View.GONE);
				reupload.setVisibility(View.GONE);
				String picture = msg.getData().getString("picture");
				listPicture = JSONArray.parseArray(picture, PictureList.class);
				pageview = new ArrayList<View>();
				for (int i = 0; i < listPicture.size(); i++) {
					MyImageView bannerImage = new MyImageView(MiShiAct.this);
					bannerImage.setImageResource(R.drawable.p1);
					bannerImage.setImageUrl(listPicture.get(i).getImages());
					bannerImage.setScaleType(ScaleType.FIT_XY);
					pageview.add(bannerImage);
				}
				ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
				// The old dots are removed so that the number of dots matches the new page count
				// when pictures load again.
				group.removeAllViews();
				// one indicator dot per banner page
				imageViews = new ImageView[pageview.size()];
				for (int i = 0; i < pageview.size(); i++) {
					ImageView imageView = new ImageView(MiShiAct.this);
					// Sizes are in pixels: each dot is 20 wide with 10 on each side, so three
					// banners give a 120-pixel row of dots.
					LinearLayout.LayoutParams lp = new LayoutParams(20, 20);
					lp.setMargins(10, 0, 10, 0);
					imageView.setLayoutParams(lp);
					imageViews[i] = imageView;
					// dian1 marks the selected page and dian2 the others; GuidePageChangeListener
					// moves the mark on each page change.
					if (i == 0) {
						imageViews[i].setBackgroundResource(R.drawable.dian1);
					} else {
						imageViews[i].setBackgroundResource(R.drawable.dian2);
					}
					group.addView(imageViews[i]);
				}
				viewPager.setAdapter(new MPagerAdapter(pageview));
				// The interval puts 3000 ms between automatic page moves, and setCycle(true) lets
				// the move after the last page wrap to the first.
				viewPager.startAutoScroll();
				viewPager.setInterval(3000);
				viewPager.setCycle(true);
				viewPager.setOnPageChangeListener(new GuidePageChangeListener(
						imageViews));
				// banner height is half the screen width
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				// For example, a 1080-pixel-wide display gives a 540-pixel banner; for odd widths
				// the integer division drops the half pixel.
				int width = wm.getDefaultDisplay().getWidth();
				android.view.ViewGroup.LayoutParams bannerParams = viewPager
						.getLayoutParams();
				bannerParams.height = width / 2;
				viewPager.setLayoutParams(bannerParams);
				break;
			case 3:
				String state = msg.getData().getString("state");
				if (state.equals("1")) {
					dian2.setVisibility(View.VISIBLE);
				}
				String fris = msg.getData().getString("fris");
				String lets = msg.getData().getString("lets");
				// The raw arrays are kept; initPop reads only their sizes to decide whether to
				// show its dots.
				friendNews = JSONArray.parseArray(fris);
				letterNews = JSONArray.parseArray(lets);
				break;
			case -1:
				// Code -1 only shows a short toast; the rows and the banner stay as they were.
				Toast.makeText(MiShiAct.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mishi);
		wifi = (ImageView) findViewById(R.id.wifi);
		reupload = (ImageView) findViewById(R.id.reupload);
		noWifi = (TextView) findViewById(R.id.noWifi);
		ExitManager.getInstance().addActivity(this);
		// mishi must exist before onStart, which Android calls after onCreate and which sends the
		// first requests through it.
		mishi = new HttpManagerMiShi(this, handler);
		// The retry tap repeats onStart's requests and avatar update, so after a failure the
		// screen reloads without being left.
		reupload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// News is requested only when there is a user, since the request needs the user
				// id; pictures and communities are requested either way.
				if (UserControll.user != null) {
					mishi.getMiShiNews("" + UserControll.user.getUserId());
				}
				mishi.getPictureList();
				mishi.getQuanziList(page + "");
				// The avatar URL is applied only when the user is logged in and the URL is
				// non-null and non-empty; otherwise topMe keeps what it shows.
				if (UserControll.isLogin
						&& UserControll.user.getHead() != null
						&& !UserControll.user.getHead().equals("")) {
					topMe.setImageUrl(UserControll.user.getHead());
				}
			}
		});
	}

	@Override
	protected void onStart() {
		// Runs each time the screen becomes visible, so coming back from another activity fetches
		// all the data again.
		super.onStart();

		if (UserControll.user != null) {
			mishi.getMiShiNews("" + UserControll.user.getUserId());
		}
		mishi.getPictureList();
		mishi.getQuanziList(page + "");
		if (UserControll.isLogin && UserControll.user.getHead() != null
				&& !UserControll.user.getHead().equals("")) {
			topMe.setImageUrl(UserControll.user.getHead());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The popup is dismissed when another activity comes forward, such as one its entries
		// start; popHidden is left as it is, which the top_me check allows for.
		if (pop != null) {
			pop.dismiss();
		}
	}

	/**
	 * When the user is not logged in, any view id goes to Common.isLogin with LoginAct, and the
	 * popup is not opened.
	 */
	public void onclick(View v) {
		if (UserControll.isLogin) {
			switch (v.getId()) {
			case R.id.top_me:
				// popHidden alternates. A tap inflates and shows a new popup when none shows (also
				// after one was dismissed another way); a tap on a shown popup dismisses it.
				if (popHidden || !pop.isShowing()) {
					popHidden = false;
					initPop();
				} else {
					popHidden = true;
					toggle();
				}
				break;
			default:
				break;
			}
		} else {
			Common.isLogin(this, LoginAct.class);
		}
	}

	/**
	 * A new layout and a new PopupWindow are made on every open, so the popup's view fields,
	 * including userName, point at the newest popup's views.
	 */
	public void initPop() {
		View layout = LayoutInflater.from(this).inflate(R.layout.pop_me, null);
		leaveWord = (TextView) layout.findViewById(R.id.my_message);
		huifuLetter = (TextView) layout.findViewById(R.id.huifu_message);
		privateLetter = (TextView) layout.findViewById(R.id.si_message);
		myFriend = (TextView) layout.findViewById(R.id.my_friend);
		userName = (TextView) layout.findViewById(R.id.userName);
		level = (TextView) layout.findViewById(R.id.level);
		level_name = (TextView) layout.findViewById(R.id.level_name);
		sex = (ImageView) layout.findViewById(R.id.sex);
		ll = (LinearLayout) layout.findViewById(R.id.ll);
		dianF = (ImageView) layout.findViewById(R.id.dianF);
		dianS = (ImageView) layout.findViewById(R.id.dianS);
		pop = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		// These settings come before showAsDropDown, so they apply to this showing; FILL_PARENT in
		// both directions sizes the popup to fill the space given to it below topMe.
		pop.setOutsideTouchable(true);
		pop.setFocusable(false);
		pop.showAsDropDown(topMe);
		// A null or empty news array leaves the dot as the layout defines it.
		if (friendNews != null && friendNews.size() > 0) {
			dianF.setVisibility(View.VISIBLE);
		}
		if (letterNews != null && letterNews.size() > 0) {
			dianS.setVisibility(View.VISIBLE);
		}
		// Each text is set only when its value is non-null, so a missing name, level or title
		// keeps the layout's text.
		if (UserControll.user.getName() != null) {
			userName.setText(UserControll.user.getName());
		}
		if (UserControll.user.getLevel() != null) {
			level.setText(UserControll.user.getLevel() + "");
		}
		if (UserControll.user.getTouxian() != null) {
			level_name.setText(UserControll.user.getTouxian());
		}
		// Gender 2 selects sex_nv; any other value, including 0 or 1, shows sex_nan.
		if (UserControll.user.getGender() == 2) {
			sex.setImageResource(R.drawable.sex_nv);
		} else {
			sex.setImageResource(R.drawable.sex_nan);
		}
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The static tag is written before the start so that MainActivity can read it when
				// it is launched.
				MainActivity.tag = "我";
				startActivity(new Intent(MiShiAct.this, MainActivity.class));
			}
		});
		leaveWord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MiShiAct.this, MyTieZiAct.class);
				MiShiAct.this.startActivity(intent);
			}
		});
		huifuLetter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MiShiAct.this, MyHuiFu.class);
				MiShiAct.this.startActivity(intent);
			}
		});
		privateLetter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MiShiAct.this, MyLetterAct.class);
				MiShiAct.this.startActivity(intent);
			}
		});
		myFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MiShiAct.this, MyFriendAct.class);
				MiShiAct.this.startActivity(intent);
			}
		});
	}

	/**
	 * Builds one community row. Each text or image is set only when its Community field is
	 * non-null, and a tap on the row opens QuanZiInfoAct with the community id under "quanZiId".
	 */
	public View addView(final Community co) {
		View view = LayoutInflater.from(this).inflate(R.layout.quanzi_item,
				null);
		CircleImageViewNew img1 = (CircleImageViewNew) view
				.findViewById(R.id.imageView1);
		TextView textView1 = (TextView) view.findViewById(R.id.quanzi_name);
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		TextView hot = (TextView) view.findViewById(R.id.textView3);
		LinearLayout linearLayoutItem = (LinearLayout) view
				.findViewById(R.id.linearLayoutItem);
		linearLayoutItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MiShiAct.this, QuanZiInfoAct.class);
				intent.putExtra("quanZiId", co.getId());
				MiShiAct.this.startActivity(intent);

			}
		});
		if (co.getAmount() != null) {
			// For example, an amount of 37 shows as "37℃".
			hot.setText(co.getAmount() + "℃");
		}
		if (co.getImages() != null) {
			img1.setImageUrl(co.getImages());
		}
		if (co.getName() != null) {
			textView1.setText(co.getName());
		}
		if (co.getIntroduction() != null) {
			textView2.setText(co.getIntroduction());
		}
		return view;
	}

	/**
	 * Only closes the popup; opening is done by initPop, so on a hidden or null popup this does
	 * nothing.
	 */
	public void toggle() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * Opens TieInfoAct with postId under "TieZiId"; the banner adapter builds postId by string
	 * concatenation, so a null value arrives as the text "null".
	 */
	class MyOnclick implements OnClickListener {
		String postId;

		public MyOnclick(String postId) {
			this.postId = postId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MiShiAct.this, TieInfoAct.class);
			intent.putExtra("TieZiId", postId);
			startActivity(intent);
		}
	}

	class GuidePageChangeListener implements OnPageChangeListener {
		private ImageView[] viewList;

		public GuidePageChangeListener(ImageView[] viewList) {
			this.viewList = viewList;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps exactly one dot as dian1: with 3 dots and position 1, dots 0 and 2 get dian2 and
		 * dot 1 gets dian1.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < viewList.length; i++) {
				if (position != i) {
					viewList[i].setBackgroundResource(R.drawable.dian2);
				} else {
					viewList[position].setBackgroundResource(R.drawable.dian1);
				}
			}

		}
	}

	/**
	 * Indicator dots for the current banner pages; each code 2 message replaces the array and
	 * hands it to a new page listener.
	 */
	private ImageView[] imageViews;

	/**
	 * Serves the prepared views directly; isViewFromObject compares identity because
	 * instantiateItem returns the view itself as the page key.
	 */
	class MPagerAdapter extends PagerAdapter {

		private ArrayList<View> page;

		public MPagerAdapter(ArrayList<View> pageview) {
			page = pageview;
		}

		@Override
		public int getCount() {
			return page.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * The view must be removed because a View can have only one parent, and instantiateItem
		 * adds the same object again when that page comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(page.get(position));
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// The click target is read from listPicture at the same index, so page and listPicture
			// need the same length and order, which case 2 gives them by building one from the
			// other.
			View v = page.get(position);
			v.setOnClickListener(new MyOnclick(listPicture.get(position)
					.getValue() + ""));
			((ViewPager) container).addView(pageview.get(position));
			return page.get(position);
		}
	}
}
