/*
 * Shows one forum post with its images, a short entry list and a paged reply list, and lets a
 * logged-in user post a reply that can include emoticons. Requests go through HttpManagerMiShi,
 * which is built with this activity's handler, and results come back as handler messages. Case 0
 * carries optional "post", "datalist" and "page" JSON, case 7 handles a reply outcome, case 10
 * reloads page 1, and case 126 receives an image size measured by MyXC. The fields type and
 * pageNum are shared by every request: type picks the order, and pageNum decides whether a page of
 * replies replaces replyList or extends it.
 */
package cn.com.ixnonia.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.TieZiItemApt;
import cn.com.ixnonia.main.model.CommentUserinfoView;
import cn.com.ixnonia.main.model.Image;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.Expressions;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.TieziInfoLinerLayout;
import cn.com.ixnonia.main.util.UrlUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.RemoteImageView1;
import cn.com.ixnonia.main.view.SelectPicPopupWindowGenTie;
import cn.com.ixnonia.main.view.SelectPicPopupWindowJuBao;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views annotated with D3View are named by layout id and are never looked up in this class;
 * viewPager, pop and the popup menu's rows are the only views it finds or builds itself.
 */
public class TieInfoAct extends D3Activity {
	@D3View(id = R.id.webview)
	private TextView content;
	@D3View(id = R.id.show_btn)
	private LinearLayout showBtn;
	@D3View(id = R.id.tv_bqs)
	private ImageView tv_bqs;
	@D3View(id = R.id.tv_jps)
	private ImageView tv_jps;
	@D3View(id = R.id.textView1)
	private TextView send;
	@D3View(id = R.id.top_title2)
	private EditText top_title2;
	@D3View(id = R.id.avater)
	private CircleImageViewNew touxiang;
	@D3View(id = R.id.sex)
	private ImageView sex;
	@D3View(id = R.id.top_me)
	private ImageView top_me;
	@D3View(id = R.id.top_more)
	private ImageView top_more;
	@D3View(id = R.id.title)
	private TextView title;
	@D3View(id = R.id.user_name)
	private TextView user_name;
	@D3View(id = R.id.time)
	private TextView time;
	@D3View(id = R.id.level)
	private TextView level;
	@D3View(id = R.id.level_name)
	private TextView level_name;
	@D3View(id = R.id.l1)
	private LinearLayout l1;
	@D3View(id = R.id.l2)
	private LinearLayout imageBox;
	@D3View(id = R.id.contentLinerLayout)
	private LinearLayout contentLinerLayout1;
	@D3View(id = R.id.imageShitie)
	private ImageView imageShitie;
	/**
	 * Each reply becomes a row here, followed by a one-pixel divider, and the whole container is
	 * rebuilt on every page message.
	 */
	@D3View(id = R.id.tie_list)
	LinearLayout replyRows;
	@D3View(id = R.id.scrollView)
	private ScrollView scrollView;
	@D3View(id = R.id.loadMore)
	private TextView loadMore;
	/**
	 * Holds the three emoticon grids; touching the input box hides it and the emoticon button
	 * shows it.
	 */
	ViewPager viewPager;
	private SelectPicPopupWindowGenTie menuWindow;
	private SelectPicPopupWindowJuBao menuWindowJuBao;
	private PopupWindow pop;
	@D3View(id = R.id.TC)
	private RelativeLayout tc;
	/**
	 * Decides whether a top_more tap opens or closes the menu, and flips only on those taps, not
	 * when pop is dismissed by a menu item or onPause.
	 */
	private boolean popClosed = true;
	@D3View(id = R.id.shi_tie)
	private ListView shiTie;
	/**
	 * Sent as the order parameter of getTieZiInfo; "2" pairs with reverseOrder true and also makes
	 * case 0 hide the content block and show showBtn.
	 */
	private String type = "1";
	/**
	 * Reply page being requested: 1 makes case 0 replace replyList, and any higher value makes it
	 * append.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	/**
	 * Entries parsed from the "datalist" key and shown in the shiTie ListView, replaced whole on
	 * each load.
	 */
	private List<CommentUserinfoView> shiTieList = new ArrayList<CommentUserinfoView>();
	/**
	 * Post id read from the intent; every request and every reply sent from this screen uses it.
	 */
	private String TieZiId;
	private HttpManagerMiShi mishi;
	private boolean cc = false;
	private boolean shi = true;
	// 是否还有下一页
	private boolean hasMoreReplies = true;
	private String url = "";
	private RelativeLayout daoxu;
	private RelativeLayout jubao;
	private RelativeLayout share;
	private TextView daoxuText;
	/**
	 * Kept in step with type by the daoxu row, and picks the drawable the menu row shows.
	 */
	private boolean reverseOrder = false;
	/**
	 * Stays "0" until a post JSON with an id arrives; it builds the share links.
	 */
	private String postid = "0";
	private String shareContent;
	private String shareUrl;
	/**
	 * Image URLs from the post's "images" field split on ';', with imageIndex holding the last
	 * index visited.
	 */
	String[] images;
	int imageIndex = 0;
	// 存放Grid的集合
	ArrayList<GridView> grids;
	// 声明一个LayoutInflater
	private LayoutInflater ll;
	// 声明表情图片
	int[] expressionImages;
	// 声明表情图片名字
	String[] expressionImageNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tie_info);
		ExitManager.getInstance().addActivity(this);
		mishi = new HttpManagerMiShi(this, handler);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives null, which is not equal to "" and is therefore stored as
			// well.
			String str = intent.getStringExtra("TieZiId");
			if (!"".equals(str)) {
				TieZiId = str;
			}
		}
		// 初始化表情图片
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		// Returning false lets the EditText still take focus and open the keyboard after the pager
		// is hidden; the ban toast only warns.
		top_title2.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				viewPager.setVisibility(View.GONE);
				if (UserControll.isLogin == true
						&& UserControll.user.isBan() == true) {
					Toast.makeText(TieInfoAct.this, "您已经被禁言了！",
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});

		// 获得ViewPager
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// 获得一个LayoutInflater
		LayoutInflater inflater = LayoutInflater.from(this);

		// 初始化存放Grid的集合
		grids = new ArrayList<GridView>();
		// 声明一个GridView
		GridView gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Grid 1 shows expressions 0 to 20, three rows of seven.
		for (int i = 0; i < 21; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		gView1.setNumColumns(7);
		gView1.setBackgroundColor(Color.rgb(214, 211, 214));
		gView1.setHorizontalSpacing(1);
		gView1.setVerticalSpacing(1);
		gView1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// GridView中的每一个item的点击事件

		gView1.setGravity(Gravity.CENTER);
		gView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				BitmapFactory.decodeResource(getResources(),
						expressionImages[arg2 % expressionImages.length]);
				// Grid 1 starts at expression 0, so the cell position is already the name index.
				String str = expressionImageNames[arg2];
				SpannableString spannableString = new SpannableString(str);
				top_title2.append(spannableString);
			}
		});
		GridView gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
		List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
		// Grid 2 shows expressions 21 to 41.
		for (int i = 21; i < 42; i++) {
			Map<String, Object> listItem2 = new HashMap<String, Object>();
			listItem2.put("image", expressionImages[i]);
			listItems2.add(listItem2);
		}
		SimpleAdapter simpleAdapter2 = new SimpleAdapter(this, listItems2,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView2.setAdapter(simpleAdapter2);
		gView2.setNumColumns(7);
		gView2.setBackgroundColor(Color.rgb(214, 211, 214));
		gView2.setHorizontalSpacing(1);
		gView2.setVerticalSpacing(1);
		gView2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// GridView中的每一个item的点击事件

		gView2.setGravity(Gravity.CENTER);
		gView2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				BitmapFactory.decodeResource(getResources(),
						expressionImages[arg2 % expressionImages.length]);
				// The offset turns a cell position into a global index; for example, position 3
				// appends name 24.
				String str = expressionImageNames[arg2 + 21];
				SpannableString spannableString = new SpannableString(str);
				top_title2.append(spannableString);
			}
		});

		GridView gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
		List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
		// Grid 3 holds expressions 42 to 59, 18 items in all.
		for (int i = 42; i < 60; i++) {
			Map<String, Object> listItem3 = new HashMap<String, Object>();
			listItem3.put("image", expressionImages[i]);
			listItems3.add(listItem3);
		}
		SimpleAdapter simpleAdapter3 = new SimpleAdapter(this, listItems3,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView3.setAdapter(simpleAdapter3);
		gView3.setNumColumns(7);
		gView3.setBackgroundColor(Color.rgb(214, 211, 214));
		gView3.setHorizontalSpacing(1);
		gView3.setVerticalSpacing(1);
		gView3.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// GridView中的每一个item的点击事件

		gView3.setGravity(Gravity.CENTER);
		// Grid 3's last cell, position 17, maps to name 17 + 42 = 59, the end of its range.
		gView3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				BitmapFactory.decodeResource(getResources(),
						expressionImages[arg2 % expressionImages.length]);
				String str = expressionImageNames[arg2 + 42];
				SpannableString spannableString = new SpannableString(str);
				top_title2.append(spannableString);
			}
		});
		// The order of these adds sets the page order in the pager.
		grids.add(gView1);
		grids.add(gView2);
		grids.add(gView3);

		tv_bqs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps to the keyboard button; toggleSoftInput flips the keyboard's current state
				// rather than forcing it closed.
				viewPager.setVisibility(View.VISIBLE);
				tv_jps.setVisibility(View.VISIBLE);
				tv_bqs.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		tv_jps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only swaps the buttons back and hides the pager; the keyboard itself is not
				// opened here.
				tv_jps.setVisibility(View.GONE);
				tv_bqs.setVisibility(View.VISIBLE);
				top_title2.setFocusable(true);
				viewPager.setVisibility(View.GONE);
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is URL-encoded with the platform default charset before genTie; empty
				// text and a logged-out user each get a toast, and nothing is sent.
				String str = top_title2.getText().toString();
				if (UserControll.isLogin) {
					if (str != null && !str.equals("")) {
						mishi.genTie(TieZiId,
								URLEncoder.encode(str),
								UserControll.user.getUserId() + "");
					} else {
						Toast.makeText(TieInfoAct.this, "内容不能为空",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TieInfoAct.this, "未登录", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		// Watches drags so loadMore appears once the scroll view reaches its exact bottom.
		scrollView.setOnTouchListener(new TouchListenerImpl());
		loadMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onLoadMore();
			}
		});
		top_more.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// initPop builds a new PopupWindow each time the menu opens, and rebinds the menu's
				// listeners.
				if (popClosed) {
					popClosed = false;
					initPop();
				} else {
					popClosed = true;
					toggle();
				}
			}
		});
		// uid comes from the post JSON in case 0; concatenating it with "" means a null uid is
		// sent as the text "null".
		touxiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TieInfoAct.this, MainOtherActivity.class);
				intent.putExtra("uid", uid+"");
				TieInfoAct.this.startActivity(intent);
			}
		});
		top_me.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TieInfoAct.this.finish();
			}
		});
		showBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns to type "1" and page 1, while reverseOrder keeps its value.
				TieInfoAct.this.type = "1";
				pageNum = 1;
				mishi.getTieZiInfo(TieZiId, type, pageNum + "", pageSize + "");
			}
		});

		// Each page is keyed by its GridView, so isViewFromObject compares by identity, and
		// destroyItem and instantiateItem remove and re-add the same three grids instead of
		// creating new ones.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public int getCount() {
				return grids.size();
			}

			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			public Object instantiateItem(View container, int position) {

				((ViewPager) container).addView(grids.get(position));

				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The post is fetched every time the activity becomes visible, using the current type, from
		// page 1 so the reply list is replaced rather than appended to.
		pageNum = 1;
		mishi.getTieZiInfo(TieZiId, type, pageNum + "", pageSize + "");
	}

	@Override
	protected void onPause() {
		// Closes the menu when the screen leaves the foreground; popClosed is not changed.
		super.onPause();
		if (pop != null) {
			pop.dismiss();
		}
	}

	/**
	 * Inflates a new menu on every call and rebinds the order, share and report rows.
	 */
	public void initPop() {
		View layout = LayoutInflater.from(this).inflate(R.layout.pop_tiezi,
				null);
		daoxu = (RelativeLayout) layout.findViewById(R.id.daoxu);
		share = (RelativeLayout) layout.findViewById(R.id.share);
		jubao = (RelativeLayout) layout.findViewById(R.id.jubao);
		daoxuText = (TextView) layout.findViewById(R.id.daoxuText);
		// When reverse order is on, the row shows the zhengxu drawable, which offers switching
		// back.
		if (reverseOrder) {
			daoxuText.setBackgroundResource(R.drawable.zhengxu);
		} else {
			daoxuText.setBackgroundResource(R.drawable.daoxu);
		}

		// The constructor asks for a focusable window, but the setFocusable(false) call below
		// overrides it.
		pop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 表示弹出窗口外部的可操作性
		pop.setOutsideTouchable(true);
		// 不获取焦点
		pop.setFocusable(false);
		// Drops the menu down below the tc bar.
		pop.showAsDropDown(tc);
		daoxu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flips reverseOrder and type together, so "1" and "2" alternate on each tap.
				if (reverseOrder) {
					reverseOrder = false;
					TieInfoAct.this.type = "1";
				} else {
					reverseOrder = true;
					TieInfoAct.this.type = "2";
				}
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				// Page 1 and empty lists make case 0 treat the response as a fresh list rather
				// than appending to the old order.
				pageNum = 1;
				shiTieList = new ArrayList<>();
				replyList = new ArrayList<>();
				mishi.getTieZiInfo(TieZiId, type, pageNum + "", pageSize + "");
			}
		});
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				showShare();
			}
		});
		jubao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the report window with "1" and the author's uid; itemsOnClick1 closes it
				// when one of its items is clicked.
				pop.dismiss();
				menuWindowJuBao = new SelectPicPopupWindowJuBao(TieInfoAct.this,
						itemsOnClick1, "1", uid);
				// 显示窗口
				menuWindowJuBao.showAtLocation((View) findViewById(R.id.l1),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
	}

	/**
	 * Only dismisses; it never reopens the menu.
	 */
	public void toggle() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
		}
	};

	private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindowJuBao.dismiss();
		}
	};

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so every
	 * case below runs on the UI thread, including the size messages MyXC sends.
	 */
	Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// imageBox is cleared on every load so a re-fetch does not stack images twice.
				imageBox.removeAllViews();
				// In type "2" the post body, the entry list and its image are hidden and only
				// showBtn is shown, which switches back to type "1".
				if ("2".equals(type)) {
					showBtn.setVisibility(View.VISIBLE);
					contentLinerLayout1.setVisibility(View.GONE);
					imageShitie.setVisibility(View.GONE);
					shiTie.setVisibility(View.GONE);
				} else {
					showBtn.setVisibility(View.GONE);
					contentLinerLayout1.setVisibility(View.VISIBLE);
					imageShitie.setVisibility(View.VISIBLE);
					shiTie.setVisibility(View.VISIBLE);
				}
				// All three keys are optional; each block below runs only if its key is present.
				String post = msg.getData().getString("post");
				String datalist = msg.getData().getString("datalist");
				String page = msg.getData().getString("page");
				if (post != null) {
					JSONObject json = JSONObject.parseObject(post);
					// A post without an id keeps the previous postid.
					if (json.getString("id") != null) {
						postid = json.getString("id");
					}
					user_name.setText(json.getString("name"));
					time.setText(json.getString("createTime"));
					String touxian = json.getString("touxian");
					if (touxian != null) {
						level_name.setText(touxian + "");
					}
					// fastjson's getIntValue gives 0 for a missing key, so a missing level shows
					// as "0".
					level.setText(json.getIntValue("level") + "");
					int gender = json.getIntValue("gender");
					uid= json.getString("uid");
					
					// 显示性别
					if (gender == 0) {
						sex.setImageResource(R.drawable.sex_nan);
					} else if (gender == 1) {
						sex.setImageResource(R.drawable.sex_nan);
					} else if (gender == 2) {
						sex.setImageResource(R.drawable.sex_nv);

					}
					if (json.getString("head") != null) {
						touxiang.setImageUrl(json.getString("head"));
					}
					title.setText(json.getString("title"));
					if (json.getString("content") != null
							&& !json.getString("content").equals("")) {
						// 表情符号

						content.setText(Expressions.replaceStrings(TieInfoAct.this,
								json.getString("content")));
						// The raw text is kept for sharing, without the expression replacement
						// used for display.
						shareContent = json.getString("content");
					}

					String image = json.getString("images");
					if (image != null && !image.equals("")) {
						// For example, "a.jpg;b.jpg" gives two images, and shareUrl becomes
						// "a.jpg".
						images = image.split(";");
						shareUrl = images[0];

						for (int i = 0; i < images.length; i++) {
							imageIndex = i;
							// ExitManager caches sizes by URL, and case 126 fills it, so a URL
							// seen before is drawn at once at its stored size.
							Image im = ExitManager.getInstance().getImg(images[i]);
							if (im != null) {
								// 已缓存尺寸的图片直接显示
								RemoteImageView1 imageView = new RemoteImageView1(
										TieInfoAct.this);
								((WindowManager) getSystemService(Context.WINDOW_SERVICE))
										.getDefaultDisplay()
										.getWidth();
								ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								// The cached width and height are the full-screen values case 126
								// computed, so no scaling is done here.
								lp.width = im.getWidth();
								lp.height = im.getHeight();
								imageView.setLayoutParams(lp);
								imageView.setImageUrl(images[i]);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								imageView.setPadding(5, 5, 5, 5);
								imageBox.addView(imageView);
							} else {
								// An uncached image is added to imageBox only when its size message
								// arrives. These images therefore appear after the cached ones, in
								// the order their downloads finish.
								new MyXC().execute(images[i]);
							}
							if (i == 0) {
								url = images[i];
							}
						}
					} else {
						// imageBox stays hidden for a post with no images, because it is only ever made
						// GONE here.
						imageBox.setVisibility(View.GONE);
					}
				}

				// The height set here replaces the one from
				// Common.setListViewHeightBasedOnChildren; for example, 3 entries give three times
				// the row-height dimension. The LinearLayout params assume shiTie sits in a
				// LinearLayout.
				if (datalist != null) {
					shiTieList = JSONArray.parseArray(datalist,
							CommentUserinfoView.class);
					if (shiTieList.size() == 0) {
						imageShitie.setVisibility(View.GONE);
					}
					shiTie.setAdapter(new TieZiItemApt(TieInfoAct.this,
							shiTieList, false, handler));// 设置Adapter
					Common.setListViewHeightBasedOnChildren(shiTie);
					int listViewheigh = shiTieList.size() * (int) getResources().getDimension(R.dimen.my_user_info_weibo_syn_row_height);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							listViewheigh
							);
					shiTie.setLayoutParams(lp);
				}
				
				// The reply page's "list" field is parsed into the reply model.
				if (page != null) {

					JSONObject pageJson = JSONObject.parseObject(page);
					String list = pageJson.getString("list");
					List<CommentUserinfoView> pageReplies = JSONArray.parseArray(list,
							CommentUserinfoView.class);
					// For example, after pages 1 and 2 of 20 replies each, replyList holds 40, and
					// all 40 rows are drawn again.
					if (pageNum == 1) {
						replyList = pageReplies;
					} else {
						replyList.addAll(pageReplies);
					}
					if (replyList != null) {
						// hasMoreReplies turns false only when the whole accumulated list is
						// empty, which also hides the header and loadMore.
						if (replyList.size() == 0) {
							hasMoreReplies = false;
							allListTV.setVisibility(View.GONE);
							loadMore.setVisibility(View.GONE);
						}
						// Every page message rebuilds all rows from replyList, so views never
						// stack across loads.
						replyRows.removeAllViewsInLayout();
						for (int i = 0; i < replyList.size(); i++) {
							// Each row gets the handler, so actions inside a row can send messages
							// back to this switch.
							View v = new TieziInfoLinerLayout(replyList.get(i), null,
									TieInfoAct.this, true, handler).addView();
							ImageView img = new ImageView(TieInfoAct.this);
							img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							img.setBackgroundColor(getResources().getColor(R.color.A4));
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 1);
							img.setLayoutParams(lp);
							replyRows.addView(v);
							replyRows.addView(img);
						}
					}
				}
				break;
			// Clears the input box; "inte" is the number of points awarded, as text.
			case 7:
				top_title2.setText("");
				String inte = msg.getData().getString("inte");
				if (inte != null) {
					AlertDialog.Builder bu = new AlertDialog.Builder(TieInfoAct.this);
					if (!inte.equals("0")) {
						bu.setTitle("提示信息").setMessage(
								"回帖成功，您的积分增加" + inte + "分！");
						// Integer.parseInt throws on a value that is not a number; here the value
						// is added to the local user's points.
						UserControll.user.setIntegral(UserControll.user
								.getIntegral() + Integer.parseInt(inte));
					} else {
						bu.setTitle("提示信息").setMessage("回帖成功！");
					}
					bu.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							pageNum = 1;
							// Confirming reloads page 1 with a literal "1" order, while the type
							// field and reverseOrder keep their values.
							mishi.getTieZiInfo(TieZiId, "1", "1", pageSize + "");
						}
					});
					bu.create().show();
				}
				break;
			case 10:
				// Reloads page 1 in the current order.
				pageNum = 1;
				mishi.getTieZiInfo(TieZiId, type, "1", pageSize + "");
				break;
			case 126:
				int bitW  = msg.getData().getInt("width");
				// The key "heigth" matches what MyXC writes, and getInt returns 0 for a missing
				// key.
				int bitH  = msg.getData().getInt("heigth");
				// 图片下载失败时没有尺寸
				if (bitW == 0) {
					break;
				}
				RemoteImageView1 imageView = new RemoteImageView1(TieInfoAct.this);
				int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getWidth();
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.width = width;
				// The image is scaled to full screen width and keeps its aspect ratio. For
				// example, width 1080 with bitW 200 and bitH 300 gives 1080*300/200 = 1620.
				lp.height = width*bitH/bitW;
				Image size = new Image();
				size.setWidth(lp.width);
				size.setHeight(lp.height);
				// Caching the scaled size before display lets a later load of the same URL take
				// the cached branch in case 0.
				ExitManager.getInstance().addImg(msg.getData().getString("url"), size);
				imageView.setLayoutParams(lp);
				
				imageView.setImageUrl(msg.getData().getString("url"));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(5, 5, 5, 5);
				imageBox.addView(imageView);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Header for the reply list, hidden when no replies exist.
	 */
	@D3View(id = R.id.allListTV)
	private LinearLayout allListTV;
	/**
	 * Accumulated reply pages; case 0 replaces it on page 1 and appends on later pages.
	 */
	private List<CommentUserinfoView> replyList = new ArrayList<CommentUserinfoView>();
	private String uid;

	/**
	 * Only logs pager events; no state depends on them.
	 */
	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.d("onPageScrollStateChanged",
					"onPageScrollStateChanged() invoked!" + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.d("onPageScrolled", "onPageScrolled() invoked!" + arg0 + "arg1"
					+ arg1 + "arg2" + arg2);
		}

		@Override
		public void onPageSelected(int arg0) {
			Log.d("onPageSelected", "onPageSelected() invoked!" + arg0);
		}

	}

	// 加载更多
	public void onLoadMore() {
		// pageNum is raised before the request, so case 0 appends the reply page.
		pageNum++;
		mishi.getTieZiInfo(TieZiId, type, pageNum + "", pageSize + "");
	}

	private void showShare() {
		// The same sharePost link, built from postid, is used for the title, the content and the
		// site.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享标题
		oks.setTitle(title.getText().toString());
		// 标题的网络链接
		oks.setTitleUrl(UrlUtil.basicUrl + "/post/sharePost?id=" + postid);
		// 分享文本
		if (shareContent != null && !shareContent.equals("")) {
			oks.setText(shareContent);
		} else {
			// The fixed fallback text is used when the post had no content.
			oks.setText("这篇帖子真不赖，想看详细内容，赶快下载蜜爱吧!");
		}
		// 图片的网络路径
		oks.setImageUrl(shareUrl);
		// 分享链接
		oks.setUrl(UrlUtil.basicUrl + "/post/sharePost?id=" + postid);
		// 对这条分享的评论
		oks.setComment("我是测试评论文本");
		// 分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl(UrlUtil.basicUrl + "/post/sharePost?id=" + postid);

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Downloads one image only to learn its proportions, then reports the URL and the size through
	 * case 126.
	 */
	public class MyXC extends AsyncTask<String, Object, Object> {
		Bitmap bitmap;
		String url;

		@Override
		protected String doInBackground(String... arg0) {

			try {
				URL imageUrl = new URL(arg0[0]);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				conn.setReadTimeout(10 * 1000);
				conn.setConnectTimeout(15 * 1000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				InputStream in = conn.getInputStream();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// RGB_565 uses two bytes per pixel, so the full-size decode takes half the memory
				// of ARGB_8888.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inJustDecodeBounds = false;
				// The image is decoded at full size, so its proportions are exact; the visible image
				// is loaded separately by RemoteImageView1.
				opts.inSampleSize = 1;

				bitmap = BitmapFactory.decodeStream(in, null, opts);

				url = arg0[0];
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread and always sends case 126; without a bitmap the
			// bundle has no width, so case 126 reads 0 and drops it.
			Message msg = new Message();
		     msg.what = 126;
		      Bundle bun = new Bundle();
		      bun.putString("url", url);
		      if(bitmap!=null){
		      // Case 126 only uses the ratio of the two values. The key "heigth" must stay spelled as
		      // case 126 reads it.
		      bun.putInt("width", bitmap.getWidth());
		      bun.putInt("heigth", bitmap.getHeight());
		      }
		      msg.setData(bun);
		      handler.sendMessage(msg);
		     // The width and height are already copied into the bundle, so the bitmap can be
		     // recycled right after sending.
		     if (bitmap != null && !bitmap.isRecycled()) {
		      bitmap.recycle();
		      System.gc();
		      bitmap = null;
		     }
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private class TouchListenerImpl implements OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Reacts only to drag moves; taps and releases pass through untouched.
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY = view.getScrollY();
				int height = view.getHeight();
				int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
				// Checks if the scroll view is scrolled to the bottom
				if (scrollY + height == scrollViewMeasuredHeight) {
					loadMore.setVisibility(View.VISIBLE);
					if (hasMoreReplies) {
						loadMore.setText("加载更多");
					} else {
						loadMore.setText("没有回帖...");
					}
					System.out.println("滑动到了底部 scrollY=" + scrollY);
					System.out.println("滑动到了底部 height=" + height);
					System.out.println("滑动到了底部 scrollViewMeasuredHeight="
							+ scrollViewMeasuredHeight);
				}
				break;
			default:
				break;
			}
			// Returning false lets the ScrollView keep scrolling normally.
			return false;
		}
	}
}
