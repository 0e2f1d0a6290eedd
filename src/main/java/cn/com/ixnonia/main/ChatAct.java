/*
 * Shows a chat with one friend and sends new messages to them. History comes from HttpManagerMiShi
 * 20 items at a time, and its replies reach handler: what 0 merges a fetched page into the list,
 * and what 2 clears the input and reloads from page 1. Pulling the list down asks for the next
 * page number, and each non-empty page is placed before everything already shown. An emoji panel
 * of three GridViews sits in a ViewPager. Tapping a cell appends that expression's name as text to
 * the input, and two icons switch between the panel and the keyboard.
 */
package cn.com.ixnonia.main;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.ixnonia.main.adpter.ChatApt;
import cn.com.ixnonia.main.model.ChatContent;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.Expressions;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAct extends Activity implements XListView.IXListViewListener{
	private ImageView top_me;
	private TextView top_title;
	private XListView liaotian;
	private TextView send;
	private HttpManagerMiShi mishi;
	private ImageView tv_bq;
	private ImageView tv_jp;
	private EditText input;
	
	/**
	 * list holds the page most recently parsed; list1 holds every page shown so far, and a page
	 * fetched later sits ahead of the ones fetched before it.
	 */
	List<ChatContent> list = new ArrayList<ChatContent>();
	List<ChatContent> list1 = new ArrayList<ChatContent>();
	
	/**
	 * Page number of the latest request; it starts at 1, goes up by one on each pull, and goes
	 * back down when a page comes back empty.
	 */
	private int pageNum = 1;
	private boolean bb = false;
	String[] expressionImageNames;
	int[] expressionImages;
	ViewPager viewPager;
    ArrayList<GridView> grids;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		top_me=(ImageView) findViewById(R.id.top_me);
		top_title=(TextView) findViewById(R.id.top_title);
		liaotian=(XListView) findViewById(R.id.liaotian);
		send=(TextView) findViewById(R.id.textView1);
		tv_bq=(ImageView) findViewById(R.id.tv_bq);
		tv_jp=(ImageView) findViewById(R.id.tv_jp);
		input=(EditText) findViewById(R.id.top_title2);
		ExitManager.getInstance().addActivity(this);
		// The grids below read both arrays up to index 59, so each must hold at least 60 entries.
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		viewPager=(ViewPager) findViewById(R.id.viewpager);
		// Only pull-down is enabled; onRefresh treats it as a request for the next page number
		// rather than for newer messages.
		liaotian.setPullRefreshEnable(true);
		liaotian.setPullLoadEnable(false);
		liaotian.setXListViewListener(this);
		mishi = new HttpManagerMiShi(this, handler);
		top_me.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		String str=getIntent().getStringExtra("fid");
		// fidHead is static, so it is held by the class, shared by every ChatAct instance, and
		// kept after this activity finishes.
		fidHead=getIntent().getStringExtra("head");
		String strName=getIntent().getStringExtra("friendName");
		// Without a "fid" extra, fid stays null and is passed as null in every request and send.
		if(str!=null){
			fid=str;
		}
		if(strName!=null){
			top_title.setText(strName);
		}
		// The first load asks for page 1 with 20 items; its result arrives as handler message 0.
		mishi.getChatList(UserControll.user.getUserId()+"", fid, pageNum+"", "20");
		LayoutInflater inflater = LayoutInflater.from(ChatAct.this);
		grids=new ArrayList<GridView>();
		GridView gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// First panel page: images 0 to 20, which is 21 cells laid out as three rows of seven.
		for (int i = 0; i < 21; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		SimpleAdapter  simpleAdapter = new SimpleAdapter(this, listItems,
		      R.layout.singleexpression,
		      new String[]{"image"},
		      new int[]{R.id.image});
		
		gView1.setAdapter(simpleAdapter);
		
		gView1.setNumColumns(7);
		gView1.setBackgroundColor(Color.rgb(214, 211, 214));
		gView1.setHorizontalSpacing(1);
		gView1.setVerticalSpacing(1);
		gView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gView1.setGravity(Gravity.CENTER);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				BitmapFactory.decodeResource(getResources(),
						expressionImages[position%expressionImages.length]);
				// The cell inserts the expression's name as plain text, not an image, at the end
				// of the input; on this page position p maps to name p.
				SpannableString spannableString = new SpannableString(
						expressionImageNames[position
								]);
				input.append(spannableString);

			}
		});
		GridView gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
		List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
		// Second panel page: images 21 to 41, so a tap at position p maps to name p+21, for
		// example 0 to 21.
		for (int i = 21; i < 42; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems2.add(listItem);
		}
		 SimpleAdapter  simpleAdapter2 = new SimpleAdapter(this, listItems2,
			      R.layout.singleexpression,
			      new String[]{"image"},
			      new int[]{R.id.image});

		gView2.setAdapter(simpleAdapter2);
		gView2.setNumColumns(7);
		gView2.setBackgroundColor(Color.rgb(214, 211, 214));
		gView2.setHorizontalSpacing(1);
		gView2.setVerticalSpacing(1);
		gView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gView2.setGravity(Gravity.CENTER);
		gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BitmapFactory.decodeResource(getResources(),
						expressionImages[position%expressionImages.length]);
				// the second page starts at expression 21
				SpannableString spannableString = new SpannableString(
						expressionImageNames[position + 21
								]);
				input.append(spannableString);

			}
		});
		GridView gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
		List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
		// Third panel page: images 43 to 59, which is 17 cells; a tap at position p maps to name
		// p+43, so position 0 gives name 43.
		for (int i = 43; i < 60; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems3.add(listItem);
		}
		// 生成适配器的Item和动态数组对应的元素
		 SimpleAdapter  simpleAdapter3 = new SimpleAdapter(this, listItems3,
			      R.layout.singleexpression,
			      new String[]{"image"},
			      new int[]{R.id.image});
		gView3.setAdapter(simpleAdapter3);
		gView3.setNumColumns(7);
		gView3.setBackgroundColor(Color.rgb(214, 211, 214));
		gView3.setHorizontalSpacing(1);
		gView3.setVerticalSpacing(1);
		gView3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gView3.setGravity(Gravity.CENTER);
		gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BitmapFactory.decodeResource(getResources(),
						expressionImages[position%expressionImages.length]);
				// the third page starts at expression 43
				SpannableString spannableString = new SpannableString(
						expressionImageNames[position + 43
								]);
				input.append(spannableString);
			}
		});

		grids.add(gView1);
		grids.add(gView2);
		grids.add(gView3);
		tv_bq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The emoji icon opens the panel and swaps itself for the keyboard icon; tv_jp
				// below does the reverse and hides the panel.
				viewPager.setVisibility(View.VISIBLE);
				tv_jp.setVisibility(View.VISIBLE);
				tv_bq.setVisibility(View.GONE);
			}
		});
		tv_jp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_jp.setVisibility(View.GONE);
				tv_bq.setVisibility(View.VISIBLE);
				input.setFocusable(true);
				viewPager.setVisibility(View.GONE);
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str=input.getText().toString();
				// Sends the raw input text, URL-encoded with the platform default charset, with no
				// empty-text check.
				mishi.sendInfo(UserControll.user.getUserId()+"", URLEncoder.encode(str), fid);
				
			}
		});
		
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page key returned by instantiateItem is the grid itself, so identity
				// comparison is enough to match a page to its view.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

	}
	public static String fidHead;
	private String fid;
	/**
	 * Only logs pager events; page changes do not affect any other state.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("onPageScrollStateChanged", "onPageScrollStateChanged() invoked!" + state);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.d("onPageScrolled", "onPageScrolled() invoked!" + arg0 + "arg1" + arg1 + "arg2" + arg2);
        }

        @Override
        public void onPageSelected(int arg0) {
            Log.d("onPageSelected", "onPageSelected() invoked!" + arg0);
        }

    }
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				liaotian.stopLoadMore();
				liaotian.stopRefresh();
				// The reply is a JSON object whose "list" field holds the page's messages as
				// ChatContent items.
				String str=msg.getData().getString("page");
				JSONObject json=JSONObject.parseObject(str);
				list = new ArrayList<ChatContent>();
				list = JSONArray.parseArray(json.getString("list"), ChatContent.class);
				
				// An empty page undoes the increment, but not below 1, so the next pull asks for
				// the same number again; for example, page 3 returns empty, pageNum becomes 2, and
				// the next pull requests 3 again.
				if(list.size() == 0){
					if(pageNum>1){
						pageNum = pageNum - 1;					
					}else{
						pageNum = 1;
					}
				}
				
				if(list.size()>0){
					// The new page is placed ahead of the accumulated messages, and the result
					// becomes the new list1.
					list.addAll(list1);
					list1 = list;
					List<ChatContent> list2 = new ArrayList<ChatContent>();
					list2.addAll(list); 
					// A fresh adapter is built on a copy each time, and the selection moves to the
					// end of the list.
					ChatApt apt = new ChatApt(ChatAct.this, list2); 
					liaotian.setAdapter(apt); 
					liaotian.setSelection(list2.size()); 
				}
				
				break;
			case 2:
				// The input is cleared and the accumulated messages are dropped, then page 1, the
				// newest, is fetched again so the list is rebuilt from scratch.
				input.setText("");
				list1 = new ArrayList<ChatContent>();
				pageNum = 1;
				mishi.getChatList(UserControll.user.getUserId()+"", fid, pageNum+"", "20");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onRefresh() {
		onLoadMore();
	}

	@Override
	public void onLoadMore() {
		// pageNum is raised before the request, so if the reply is empty, handler lowers it again.
		pageNum ++;
		
		mishi.getChatList(UserControll.user.getUserId()+"", fid, pageNum+"", "20");
	}
	
}
