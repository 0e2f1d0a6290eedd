/*
 * Hosts five tab screens in one window. The static tag names the current tab, and onResume binds
 * the bar views, applies the one-shot showMeTab flag and calls initab. initab either forwards a
 * push message and finishes, or highlights the tab's icon and starts that tab's activity in the
 * local activity manager, placing its window inside the content frame. Bar clicks set tag and
 * rerun initab, and two back presses within two seconds end the process.
 */
package cn.com.ixnonia.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.ixnonia.main.util.ExitManager;

import com.alibaba.fastjson.JSONObject;

public class MainActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * Static, so other screens can choose the tab before starting this activity. Only "商城", "分类",
	 * "我", "密室" and "购物车" select a tab; any other value makes initab show nothing.
	 */
	public static String tag = "商城";
	/**
	 * When true, onResume switches tag to "我" and then clears the flag, so it acts for one resume
	 * only.
	 */
	public static boolean showMeTab = false;
	public static MainActivity mInstance = null;

	private RelativeLayout Bme, Bmishi, Bshop, Btype, Bcar;
	private ImageView Ime, Imishi, Ishop, Itype, Icar;
	private FrameLayout content;
	private long lastBackTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main); 
		ExitManager.getInstance().addActivity(this);
	}
	
	/**
	 * Called from onResume rather than onCreate, so the bar views and their listeners are looked
	 * up again on every resume.
	 */
	public void init() {

		Bshop = ((RelativeLayout) findViewById(R.id.bar_index));
		Btype = ((RelativeLayout) findViewById(R.id.bar_type));
		Bmishi = ((RelativeLayout) findViewById(R.id.bar_mishi));
		Bme = ((RelativeLayout) findViewById(R.id.bar_my));
		Bcar = ((RelativeLayout) findViewById(R.id.bar_car));
		Ime = ((ImageView) findViewById(R.id.img_me));
		Itype = ((ImageView) findViewById(R.id.img_type));
		Imishi = ((ImageView) findViewById(R.id.img_mishi));
		Ishop = ((ImageView) findViewById(R.id.img_shop));
		Icar = ((ImageView) findViewById(R.id.img_car));

		Bshop.setOnClickListener(this);
		Btype.setOnClickListener(this);
		Bmishi.setOnClickListener(this);
		Bme.setOnClickListener(this);
		Bcar.setOnClickListener(this);

		content = (FrameLayout) findViewById(R.id.tabcontent);

	}

	public void initView() {
		initab();
		mInstance = this; // initView可能重复执行,
	}

	/**
	 * init must run first, because the showMeTab branch and initab use the icon views it binds.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.init();
		if (showMeTab) {
			tag = "我";
			Ishop.setBackgroundResource(R.drawable.shop);
			Icar.setBackgroundResource(R.drawable.car);
			Itype.setBackgroundResource(R.drawable.type);
			Ime.setBackgroundResource(R.drawable.me_click);
			Imishi.setBackgroundResource(R.drawable.mishi);
			showMeTab = false;
		}
		this.initView();
	}

	@SuppressWarnings("deprecation")
	public void initab() {
		Intent i = new Intent();
		// Extras holding a push message are read as one whose code picks product (1), product list
		// (2) or post (3). This activity then finishes whatever the code is and shows no tab.
		if (this.getIntent().getStringExtra("cn.jpush.android.EXTRA") != null) {
			String json = this.getIntent().getExtras()
					.getString("cn.jpush.android.EXTRA");
			JSONObject push = JSONObject.parseObject(json);
			// fastjson's getIntValue returns 0 when "code" is missing, which matches no case.
			int type = push.getIntValue("code");
			int value = push.getIntValue("value");
			String name = push.getString("name");
			switch (type) {
			case 1:
				i.setClass(this, ProductInfoAct.class);
				i.putExtra("pid", value);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				break;
			case 2:
				i.setClass(this, ProductList.class);
				i.putExtra("feiLeiId", value);
				i.putExtra("title", name);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				break;
			case 3:
				i.setClass(this, TieInfoAct.class);
				// The post id is passed as a string, unlike the integer ids of the other two
				// cases.
				i.putExtra("TieZiId", value + "");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				break;
			}
			this.finish();
		} else if ("商城".equals(tag)) { // 首页
			Ishop.setBackgroundResource(R.drawable.shop_click);
			Icar.setBackgroundResource(R.drawable.car);
			Itype.setBackgroundResource(R.drawable.type);
			Ime.setBackgroundResource(R.drawable.me);
			Imishi.setBackgroundResource(R.drawable.mishi);
			showShopActivity();
		} else if ("分类".equals(tag)) { // 分类
			Ishop.setBackgroundResource(R.drawable.shop);
			Icar.setBackgroundResource(R.drawable.car);
			Itype.setBackgroundResource(R.drawable.type_click);
			Ime.setBackgroundResource(R.drawable.me);
			Imishi.setBackgroundResource(R.drawable.mishi);
			showFenLeiActivity();
		} else if ("我".equals(tag)) { // 会员中心
			Ishop.setBackgroundResource(R.drawable.shop);
			Icar.setBackgroundResource(R.drawable.car);
			Itype.setBackgroundResource(R.drawable.type);
			Ime.setBackgroundResource(R.drawable.me_click);
			Imishi.setBackgroundResource(R.drawable.mishi);
			showMeActivity();
		} else if ("密室".equals(tag)) { // 密室
			Ishop.setBackgroundResource(R.drawable.shop);
			Icar.setBackgroundResource(R.drawable.car);
			Itype.setBackgroundResource(R.drawable.type);
			Ime.setBackgroundResource(R.drawable.me);
			Imishi.setBackgroundResource(R.drawable.mishi_click);
			showMiShiActivity();
		} else if ("购物车".equals(tag)) { // 购物车
			Ishop.setBackgroundResource(R.drawable.shop);
			Icar.setBackgroundResource(R.drawable.car_click);
			Itype.setBackgroundResource(R.drawable.type);
			Ime.setBackgroundResource(R.drawable.me);
			Imishi.setBackgroundResource(R.drawable.mishi);
			showCarActivity();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_index:
			tag = "商城";
			initab();
			break;

		case R.id.bar_type:
			tag = "分类";
			initab();
			break;

		case R.id.bar_mishi:

			tag = "密室";
			initab();
			break;
		case R.id.bar_car:
			tag = "购物车";
			initab();
			break;
		case R.id.bar_my:
			tag = "我";
			initab();
			break;
		}
	}

	private Intent getTabItemIntent(Class className) {
		Intent intent = new Intent(this, className);
		return intent;
	}

	/**
	 * Each show method first removes all hosted activities, so switching tabs destroys the
	 * previous tab's activity and starts a new one. This is why FenLeiAct keeps its tab in static
	 * fields.
	 */
	private void showShopActivity() {
		Intent intent = getTabItemIntent(ShopAct.class);

		getLocalActivityManager().removeAllActivities();

		Window subActivity = getLocalActivityManager().startActivity("商城",
				intent);
		content.removeAllViews();
		// The new sub-activity's decor view replaces whatever the content frame held.
		content.addView(subActivity.getDecorView());
	}

	/**
	 * Same pattern as showShopActivity, with FenLeiAct under the id "分类".
	 */
	private void showFenLeiActivity() {
		Intent intent = getTabItemIntent(FenLeiAct.class);

		getLocalActivityManager().removeAllActivities();

		Window subActivity = getLocalActivityManager().startActivity("分类",
				intent);
		content.removeAllViews();
		content.addView(subActivity.getDecorView());
	}

	/**
	 * Same pattern, with ShopCarAct under the id "购物车".
	 */
	private void showCarActivity() {
		Intent intent = getTabItemIntent(ShopCarAct.class);

		getLocalActivityManager().removeAllActivities();

		Window subActivity = getLocalActivityManager().startActivity("购物车",
				intent);
		content.removeAllViews();
		content.addView(subActivity.getDecorView());
	}

	/**
	 * Same pattern, with MiShiAct under the id "密室".
	 */
	private void showMiShiActivity() {
		Intent intent = getTabItemIntent(MiShiAct.class);

		getLocalActivityManager().removeAllActivities();

		Window subActivity = getLocalActivityManager().startActivity("密室",
				intent);
		content.removeAllViews();
		content.addView(subActivity.getDecorView());
	}

	/**
	 * Same pattern, with MainMeAct under the id "我".
	 */
	private void showMeActivity() {
		Intent intent = getTabItemIntent(MainMeAct.class);

		getLocalActivityManager().removeAllActivities();

		Window subActivity = getLocalActivityManager().startActivity("我",
				intent);
		content.removeAllViews();
		content.addView(subActivity.getDecorView());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns true, so the default back handling is skipped; every other key goes to the
		// superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // 按下的如果是BACK
			// lastBackTime starts at 0, so the first back press only shows the toast. A second press
			// within 2000 ms, for example at +1500, exits, while one at +2500 shows the toast
			// again.
			if(System.currentTimeMillis()-lastBackTime>2000){
				System.out.println(1);
	            Toast.makeText(this, "请在按一次返回退出", Toast.LENGTH_LONG).show();
	            lastBackTime=System.currentTimeMillis();
			}else{
				this.finish();
				// After finishing, the whole process is ended rather than only this activity.
				System.exit(0);
			}

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
