/*
 * Shows one floor of a post together with its nested replies, and lets the user answer them with
 * text and expression icons. onCreate reads the comment, post and user ids from the intent, wires
 * the views, and asks HttpManagerMiShi for the reply data. The results come back as messages to
 * the shared handler, which redraws the floor and its replies. The send button posts a reply to
 * replyUid, and a success message triggers another load, so the page refreshes after each reply. A
 * three-page ViewPager of GridViews holds 60 expression icons; tapping one appends that
 * expression's name to the input box.
 */
package cn.com.ixnonia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.model.TwoPingLun;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.Expressions;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;
import cn.com.ixnonia.main.view.SelectPicPopupWindowJuBao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TieZiHuiFuMoreAct extends Activity{
	private TextView content, amount, name,level,build,createTime,touxian;
	private LinearLayout huifu;
	private HttpManagerMiShi mishi;
	/**
	 * These defaults are replaced in onCreate by the intent extras "postId", "uid" and "commId",
	 * which may be null if an extra is absent. replyUid stays unset until onCreate copies uid into
	 * it.
	 */
	private String pid = "1",uid="1",cid="1",repId="1",replyUid;
	/**
	 * Rebuilt wholesale on each message 0, so the row click listeners, which index into it by
	 * position, always read the list that built their rows.
	 */
	private List<TwoPingLun> replyList = new ArrayList<TwoPingLun>();
	private TextView top_title,send;
	private EditText pContent;
	private SelectPicPopupWindowJuBao menuWindowJuBao;
	private  CircleImageViewNew head; 
	private ImageView top_me,jubao,tv_bqs,tv_jps;
	int[] expressionImages;
	String[] expressionImageNames ;
	ViewPager viewPager;
	ArrayList<GridView> grids ;
	/**
	 * Created during activity construction, so it runs on the main thread and may touch views
	 * directly. It handles codes 0, 3, 4 and 7; any other code is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Clears the old rows first, so a reload after a reply or a like redraws the list
				// instead of appending duplicates.
				huifu.removeAllViews();
				String comment = msg.getData().getString("comment");
				JSONObject json = JSONObject.parseObject(comment);
				// An empty head value keeps whatever image the CircleImageViewNew already shows.
				if (!json.getString("head").equals("")) {
					head.setImageUrl(json.getString("head"));
				}
				content.setText(Expressions.replaceStrings(TieZiHuiFuMoreAct.this,
						json.getString("content")));
				amount.setText(json.getString("amount"));
				name.setText(json.getString("name"));
				level.setText(json.getString("level"));
				// The floor number gets an "F" suffix here and in the title, so build "12" shows
				// as "12F".
				build.setText(json.getString("build")+"F");
				createTime.setText(json.getString("createTime"));
				touxian.setText(json.getString("touxian"));
				top_title.setText(json.getString("build") + "F");
				String list = msg.getData().getString("list");
				replyList = JSONArray.parseArray(list, TwoPingLun.class);
				for (int i = 0; i < replyList.size(); i++) {
					final int j = i;
					// Rows with an empty rname are direct replies to the floor: the name is
					// followed by ":" and the content. Rows with an rname are replies to another
					// user and are built in the else branch.
					if (replyList.get(i).getRname().equals("")) {
						final LinearLayout l = new LinearLayout(TieZiHuiFuMoreAct.this);
						ViewGroup.LayoutParams ly = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						l.setLayoutParams(ly);
						l.setPadding(10, 10, 10, 10);
						final TextView t = new TextView(TieZiHuiFuMoreAct.this);
						t.setText(replyList.get(i).getName());
						t.setTextColor(getResources().getColor(R.color.zise));
						t.setTextSize(23);
						t.setPadding(10, 10, 10, 10);
						TextView t1 = new TextView(TieZiHuiFuMoreAct.this);
						t1.setText(Expressions.replaceStrings(TieZiHuiFuMoreAct.this, ":"+replyList.get(i)
								.getContent()));
						l.addView(t);
						l.addView(t1);
						huifu.addView(l);
					} else {
						TextView xian = new TextView(TieZiHuiFuMoreAct.this);
						xian.setBackgroundResource(R.color.black);
						xian.setWidth(200);
						xian.setHeight(1);
						// Runs once per such row, so after the loop the hint names the rname of
						// the last reply-to row in the list.
						pContent.setHint("回复@" + replyList.get(i).getRname() + ":");
						final LinearLayout l = new LinearLayout(TieZiHuiFuMoreAct.this);
						final TextView t = new TextView(TieZiHuiFuMoreAct.this);
						t.setText(replyList.get(i).getName());
						t.setTextColor(getResources().getColor(R.color.zise));
						// Only reply-to rows get a tappable name; the name in a direct-reply row
						// has no listener.
						t.setOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
						        // Tapping a name makes that user the reply target: replyUid is what
						        // the send button passes to huiFuPingLun, and the hint is updated
						        // to match.
						        replyUid = replyList.get(j).getUid();
								pContent.setHint("回复@"
										+ t.getText().toString() + ":");
							}
						});
						final TextView t1 = new TextView(TieZiHuiFuMoreAct.this);
						t1.setText(Expressions.replaceStrings(TieZiHuiFuMoreAct.this, "回复@"
								+ replyList.get(i).getRname() + ":" + replyList.get(i).getContent()));
						l.addView(t);
						l.addView(t1);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 10, 10, 10);
						l.setLayoutParams(lp);
						huifu.addView(l);
						// The 1-pixel, 200-wide black TextView acts as a separator under each
						// reply-to row; direct-reply rows get none.
						huifu.addView(xian);
					}

				}
				break;
				
			// Codes 3 and 4 only reload the floor and its replies with the current pid, uid and
			// cid, and the resulting message 0 redraws the screen.
			case 4:
				mishi.getTwoPingLun(pid,uid,cid);
				break;

	     // A reply was accepted. The input is cleared even when no "inte" value is present, but
	     // the dialog and the reload happen only when one is.
	     case 7:
				pContent.setText("");
				final String inte = msg.getData().getString("inte");
				if(inte!=null){
					AlertDialog.Builder bu=new AlertDialog.Builder(TieZiHuiFuMoreAct.this);
					if(!inte.equals("0")){
					  bu.setTitle("提示信息").setMessage("回复成功,您的积分增加"+inte+"分！");
					  // "inte" must be a decimal integer, or parseInt throws here. For "5", the
					  // locally held integral rises by 5 and the dialog reports 5 points.
					  UserControll.user.setIntegral(UserControll.user.getIntegral()+Integer.parseInt(inte));
					}else{
						bu.setTitle("提示信息").setMessage("回复成功！");
					}
					bu.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The reload happens only when the user confirms the dialog, so the
							// new reply appears after that tap.
							mishi.getTwoPingLun(pid,uid,cid);
						}
					});
					bu.create().show();
				}
				break;
	     case 3:
				mishi.getTwoPingLun(pid,uid,cid);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tie_zi_hui_fu_more);
		ExitManager.getInstance().addActivity(this);
		content = (TextView) findViewById(R.id.textView4);
		amount = (TextView) findViewById(R.id.prise_num);
		name = (TextView) findViewById(R.id.textView2);
		level = (TextView) findViewById(R.id.level);
		build = (TextView) findViewById(R.id.textView3);
		createTime = (TextView) findViewById(R.id.textView5);
		touxian = (TextView) findViewById(R.id.level_name);
		huifu = (LinearLayout) findViewById(R.id.huifu);
		top_title = (TextView) findViewById(R.id.top_title);
		pContent = (EditText) findViewById(R.id.top_title2);
		send = (TextView) findViewById(R.id.textView1);
		head = (CircleImageViewNew) findViewById(R.id.imageView1);
        top_me = (ImageView) findViewById(R.id.top_me);
        jubao = (ImageView) findViewById(R.id.imageView2);
        tv_bqs=(ImageView) findViewById(R.id.tv_bqs);
        tv_jps=(ImageView) findViewById(R.id.tv_jps);
        expressionImages = Expressions.expressionImgs;
        expressionImageNames =Expressions.expressionImgNames;
         // Returning false lets the EditText still take focus and raise the keyboard. The ban
         // check only shows a toast and does not stop typing. viewPager is assigned a few lines
         // below, before any touch can arrive.
         pContent.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewPager.setVisibility(View.GONE);
				if(UserControll.isLogin&&UserControll.user.isBan()){
					Toast.makeText(TieZiHuiFuMoreAct.this, "您已经被禁言了！",
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
        }); 
        viewPager = (ViewPager) findViewById(R.id.viewpager);	
		head.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TieZiHuiFuMoreAct.this,MainOtherActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});
		top_me.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();

					}
				});
		mishi = new HttpManagerMiShi(TieZiHuiFuMoreAct.this, handler);
		// These extras replace the "1" defaults and feed every later load, like, report and reply
		// call.
		cid = getIntent().getStringExtra("commId");
		pid = getIntent().getStringExtra("postId");
		uid=getIntent().getStringExtra("uid");
		// Replies go to the uid from the intent until a name in the reply list is tapped and
		// replaces replyUid.
		replyUid = uid;
		 jubao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (UserControll.isLogin) {
						menuWindowJuBao = new SelectPicPopupWindowJuBao(
								TieZiHuiFuMoreAct.this, itemsOnClick1,"1",uid);
						menuWindowJuBao.showAtLocation(
								(View) TieZiHuiFuMoreAct.this.findViewById(R.id.r1),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						Common.isLogin(TieZiHuiFuMoreAct.this, LoginAct.class);
					}
					
					
				}
			});
		// Initial load; the floor is drawn once message 0 arrives on the handler.
		mishi.getTwoPingLun(pid,uid,cid);

		// The like listener is attached only when a comment id came with the intent; otherwise
		// tapping the count does nothing.
		if (cid != null) {
			amount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A separate manager bound to the same handler, so a like result is handled by
					// the same switch as other responses.
					HttpManagerMiShi mishi = new HttpManagerMiShi(
							TieZiHuiFuMoreAct.this, handler);
					if (UserControll.isLogin) {
						mishi.getDianZan(cid, UserControll.user.getUserId()+"");
					} else {
						Common.isLogin(TieZiHuiFuMoreAct.this, null);
					}

				}

			});
		}
		//将表情添加到GridView中
        LayoutInflater inflater = LayoutInflater.from(this);
        // Three pages of 21, 21 and 18 icons. expressionImages and expressionImageNames therefore
        // need at least 60 entries, or the loops and click handlers index past their ends.
        grids =new ArrayList<GridView>();
        GridView gView1 = (GridView)inflater.inflate(R.layout.grid1, null);
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for(int i=0;i<21;i++)
        {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image",expressionImages[i]);
            listItems.add(listItem);
        }
        
        // SimpleAdapter binds each map's "image" resource id to the R.id.image view of
        // singleexpression.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.singleexpression, new String[]{"image"}, new int[]{R.id.image});
        
        
        gView1.setAdapter(simpleAdapter);
        
        
        
        // Seven columns give three full rows for a 21-icon page.
        gView1.setNumColumns(7);
        gView1.setBackgroundColor(Color.rgb(214, 211, 214));
        gView1.setHorizontalSpacing(1);
        gView1.setVerticalSpacing(1);
        gView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gView1.setGravity(Gravity.CENTER);
        gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BitmapFactory.decodeResource(TieZiHuiFuMoreAct.this.getResources(),  
						expressionImages[position%expressionImages.length]);  
				// Inserts the expression's name text, not the picture. When content is shown, it
				// passes through Expressions.replaceStrings.
				SpannableString spannableString = new SpannableString(   
						expressionImageNames[position]);  
				pContent.append(spannableString);
			}
		});
        GridView gView2 = (GridView)inflater.inflate(R.layout.grid2, null);
        List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
        for(int i=21;i<42;i++)
        {
            Map<String, Object> listItem2 = new HashMap<String, Object>();
            listItem2.put("image",expressionImages[i]);
            listItems2.add(listItem2);
        }
        SimpleAdapter simpleAdapter2 = new SimpleAdapter(this, listItems2, R.layout.singleexpression, new String[]{"image"}, new int[]{R.id.image});
        gView2.setAdapter(simpleAdapter2);
        gView2.setNumColumns(7);
        gView2.setBackgroundColor(Color.rgb(214, 211, 214));
        gView2.setHorizontalSpacing(1);
        gView2.setVerticalSpacing(1);
        gView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gView2.setGravity(Gravity.CENTER);
        gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BitmapFactory.decodeResource(TieZiHuiFuMoreAct.this.getResources(),    
						expressionImages[position%expressionImages.length]);  
				// this page starts at expression 21
				SpannableString spannableString = new SpannableString(   
						expressionImageNames[position + 21]);  
				pContent.append(spannableString);
			}
		});
        GridView gView3 = (GridView)inflater.inflate(R.layout.grid3, null);
        List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
        // This page holds entries 42 to 59, which is 18 icons. The click handler below maps a
        // position back with position + 42, so this start index and that offset must change
        // together.
        for(int i=42;i<60;i++)
        {
            Map<String, Object> listItem3 = new HashMap<String, Object>();
            listItem3.put("image",expressionImages[i]);
            listItems3.add(listItem3);
        }
        SimpleAdapter simpleAdapter3 = new SimpleAdapter(this, listItems3, R.layout.singleexpression, new String[]{"image"}, new int[]{R.id.image});
        gView3.setAdapter(simpleAdapter3);
        gView3.setNumColumns(7);
        gView3.setBackgroundColor(Color.rgb(214, 211, 214));
        gView3.setHorizontalSpacing(1);
        gView3.setVerticalSpacing(1);
        gView3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gView3.setGravity(Gravity.CENTER);
        gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BitmapFactory.decodeResource(TieZiHuiFuMoreAct.this.getResources(),    
						expressionImages[position%expressionImages.length]);  
				// this page starts at expression 42
				SpannableString spannableString = new SpannableString(   
						expressionImageNames[position + 42]);  
				pContent.append(spannableString);
			}
		});
        
        grids.add(gView1);
        grids.add(gView2);
        grids.add(gView3);
        
        // tv_bqs and tv_jps swap visibility, so only one is shown at a time. This one opens the
        // icon panel and toggles the soft keyboard, normally hiding it while the icons are up.
        tv_bqs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setVisibility(View.VISIBLE);
				tv_jps.setVisibility(View.VISIBLE);
				tv_bqs.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) TieZiHuiFuMoreAct.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});
        // Closes the icon panel and restores the open-panel icon; the keyboard is not shown again
        // here.
        tv_jps.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_jps.setVisibility(View.GONE);
				tv_bqs.setVisibility(View.VISIBLE);
				pContent.setFocusable(true);
				
				viewPager.setVisibility(View.GONE);
			}
		});
        send.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str=pContent.getText().toString();
				if(UserControll.isLogin){
				// Checks run in this order: logged in, then non-empty text, then a known post id.
				// An empty or missing pid sends nothing and shows no message.
				if(str!=null&&!str.equals("")){
					if(pid!=null){
					    // The reply goes to replyUid, the intent uid or the last tapped name.
					    // Success arrives as message 7.
					    mishi.huiFuPingLun(pid, cid, replyUid, UserControll.user.getUserId()+"", str);
					}
					}else{
						Toast.makeText(TieZiHuiFuMoreAct.this,"跟帖内容不能为空",Toast.LENGTH_SHORT).show();
						}	
			    }else{
			    	Toast.makeText(TieZiHuiFuMoreAct.this,"未登录",Toast.LENGTH_SHORT).show();
			    	}
			}
		});
        PagerAdapter mPagerAdapter = new PagerAdapter(){
			//viewpager中的组件数量  
			@Override  
			public int getCount() {  
			// Always 3, one page per GridView in grids.
			return grids.size();  
			}  
			//滑动切换的时被调用  
			@Override  
			public void destroyItem(View container, int position, Object object)  
			{  
			((ViewPager) container).removeView(grids.get(position));  
			 
			} 
			//每次滑动的时候生成的组件  
			@Override  
			public Object instantiateItem(View container, int position)  
			{  
			((ViewPager) container).addView(grids.get(position));//添加页卡  
			
			// The view itself is the page key, which is why isViewFromObject can compare by
			// identity.
			return grids.get(position);
			}  
			//判断滑动的页卡是否和新创建的页卡重复  
			@Override  
			public boolean isViewFromObject(View arg0, Object arg1)  
			{  
			return arg0==(arg1);  
			}  
			};
		viewPager.setAdapter(mPagerAdapter);
		//设置ViewPager的滑动监听
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}	
	/**
	 * Passed to the report popup; it closes the popup and does nothing else. menuWindowJuBao is
	 * always assigned before the popup that uses it is shown.
	 */
	private OnClickListener itemsOnClick1 = new OnClickListener() {

		public void onClick(View v) {
			menuWindowJuBao.dismiss();
			}

	};
	/**
	 * Only logs paging events; the selected page has no effect on input or state.
	 */
	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.d("onPageScrollStateChanged",
					"onPageScrollStateChanged() invoked!" + state
							);
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			Log.d("onPageScrolled", "onPageScrolled() invoked!" + position
					+ "arg1" + arg1 + "arg2" + arg2);

		}

		@Override
		public void onPageSelected(int position) {

			Log.d("onPageSelected", "onPageSelected() invoked!" + position);

		}

	}
}
