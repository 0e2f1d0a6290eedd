/*
 * Shows the signed-in user's "me" screen. When UserControll.user is set it shows a profile panel
 * with name, level, points and avatar; otherwise it shows the login/register panel. Every
 * clickable view is routed by id through onclick, and the screens that need an account open only
 * while UserControll reports a login. HttpManager is built with this activity's handler, so its
 * replies come back as messages: what 0 wipes the stored login and redraws, and what 1 opens the
 * update dialog. The privacy toggle's state is kept in the "miai" preferences under "ok". initView
 * reads it again on every onStart, and onActivityResult writes it back.
 */
package cn.com.ixnonia.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.ixnonia.main.model.UserInfo;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManager;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;
import cn.com.ixnonia.main.view.D3View;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 登录后--我
 * */
public class MainMeAct extends D3Activity {
	@D3View(id = R.id.no_login)private LinearLayout noLogin;
	@D3View(id = R.id.userInfo)private LinearLayout userInfo;
	@D3View(id = R.id.userName)private TextView userName;
	@D3View(id = R.id.level)private TextView level;
	@D3View(id = R.id.score)private TextView score;
	@D3View(id = R.id.register,click="onclick")private Button register;
	@D3View(id = R.id.login,click="onclick")private Button login;
	@D3View(id = R.id.help,click="onclick")private RelativeLayout help;
	@D3View(id = R.id.fankui,click="onclick")private RelativeLayout fankui;
	@D3View(id = R.id.avater)private CircleImageViewNew avater;//头像
	@D3View(id = R.id.yinsi,click="onclick")private ToggleButton yinsi;
	private boolean YinSiBaoHu=true;//隐私保护
	@D3View(id = R.id.set_update,click="onclick")private RelativeLayout version;
	@D3View(id = R.id.set_news,click="onclick")private RelativeLayout news;
	@D3View(id = R.id.call,click="onclick")private RelativeLayout call;
	@D3View(id = R.id.order,click="onclick")private TextView order;//我的订单
	@D3View(id = R.id.collect,click="onclick")private TextView collect;//我的关注
    @D3View(id = R.id.update_User,click="onclick")private TextView update;//编辑资料
	@D3View(id = R.id.loginOut,click="onclick")private Button loginOut;
	private UserInfo user;
	private HttpManager httpManager;//查版本、退出登录
	private HttpHandler downAppHandler = null;//下载的更新app
	Button down,cancel;
	Dialog dial;
	private ProgressBar proBar;//进度条
	private TextView jinduText;
	private RelativeLayout jindulinear;
	private boolean downTag = true;
	/**
	 * Runs on the main thread, so each case may touch views and preferences directly.
	 */
	private Handler handler = new Handler() {//检查版本更新，检查退出
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				UserControll.isLogin = false;
				UserControll.user = null;
				// Uses the same "miai" file that initView and onActivityResult read. Putting null
				// for "info" removes that key, so no saved login is left on disk.
				SharedPreferences  sp=getSharedPreferences("miai", MODE_PRIVATE);
				Editor ed=sp.edit();
				ed.putString("info", null);
				ed.commit();
				// UserControll.user is now null, so the redraw swaps the profile panel for the
				// login/register panel.
				initView();
				break;
			case 1:
				String version = msg.getData().getString("version");
				String address = msg.getData().getString("address");
				if(version!=null){
					// A missing address becomes "", so the equals check in the download click cannot
					// throw and shows the invalid-address toast.
					showUpdateDialog("1",version,address==null?"":address);
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		ExitManager.getInstance().addActivity(this);
		httpManager=new HttpManager(MainMeAct.this, handler);
	}
//检查更新-----------------------------------------------------------------------
	public void showUpdateDialog(final String isupdate,String cont,final String address){
		// A new Dialog is built on each call and kept in dial, so the cancel button and onDismiss
		// always act on the latest one. The isupdate argument is not read here.
		View upDiag=this.getLayoutInflater().inflate(R.layout.apkupdate, null);
		dial=new Dialog(MainMeAct.this);
		// Tapping outside does not close the dialog; it closes through the cancel button or the
		// back key, and either way onDismiss runs.
		dial.setCanceledOnTouchOutside(false);
		dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dial.setContentView(upDiag);
		dial.show();
		dial.setOnDismissListener(new DialogInterface.OnDismissListener() {//隐藏dialog
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Stops any transfer held in downAppHandler and sets downTag back to true, so a
				// dismissed dialog does not leave that state behind.
				if(downAppHandler != null){
					downAppHandler.stop();
				}
				downTag = true;
			}
		});
		LinearLayout textlinear=(LinearLayout)upDiag.findViewById(R.id.textlinear);/*提示文本内容*/
		TextView textView = new TextView(MainMeAct.this);
		textView.setText(cont);
		textlinear.addView(textView);
		jindulinear=(RelativeLayout)upDiag.findViewById(R.id.jindulinear);//下载进度条
		proBar=(ProgressBar)upDiag.findViewById(R.id.jinduprogressbar);
		jinduText=(TextView)upDiag.findViewById(R.id.jindutext);
		down=(Button)upDiag.findViewById(R.id.down);
		cancel=(Button)upDiag.findViewById(R.id.cancel);
		down.setOnClickListener(new OnClickListener() {//点击更新
			@Override
			public void onClick(View arg0) {
				// The handler turns a missing address into "", so this check is the only guard.
				// For example, address "" shows the toast and nothing is opened.
				if(!address.equals("")){
					//用外部浏览器方式更新
					Uri uri = Uri.parse(address);
					// ACTION_VIEW gives the URL to whatever app handles it, normally a browser.
					// The APK is fetched there, not inside this activity.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					MainMeAct.this.startActivity(intent);
				}else{
					Toast.makeText(MainMeAct.this, "apk地址无效", Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {//关闭dialog
			@Override
			public void onClick(View v) {
				dial.dismiss();
			}
		});
	}
	AjaxCallBack<File> downapk = new AjaxCallBack<File>() {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			Toast.makeText(MainMeAct.this, "下载失败，请稍后重试...", Toast.LENGTH_SHORT).show();
			dial.dismiss();
		}
		@Override
		public void onLoading(long count, long current) {
			proBar.setMax((int) count);
			proBar.setProgress((int) current);
			jinduText.setText((int) current/1024 + "kb" + "/" + (int) count/1024 + "kb");
		}
		@Override
		public void onStart() {
		    jindulinear.setVisibility(View.VISIBLE);
			downTag = false;
		}
		@Override
		public void onSuccess(File file) {
			downTag = true;
			dial.dismiss();
			Intent intent= new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
			"application/vnd.android.package-archive");
			startActivity(intent);  
			System.exit(0);
		}
		
	};
	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the panel each time the screen becomes visible, so it follows whatever
		// UserControll.user holds on return from login, edit or settings screens.
		initView();
	}
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.register://注册
			startActivity(new Intent(this,RegisterAct.class));
			break;
		case R.id.set_news:
			if(UserControll.isLogin){
				Intent intent = new Intent(MainMeAct.this, NewsSettingAct.class);
				startActivity(intent);
			}else{
				Common.isLogin(this, LoginAct.class);//是否登录
			}
			break;
		case R.id.fankui:
			startActivity(new Intent(MainMeAct.this,FeedBackAct.class));
			break;
		case R.id.help:
			startActivity(new Intent(this,RegisterAct.class));
			break;
		case R.id.login:
			startActivity(new Intent(this,LoginAct.class));
			break;
		case R.id.order:
			if(UserControll.isLogin){
				startActivity(new Intent(MainMeAct.this,MyOrderAct.class));
			}else{
				Common.isLogin(this, LoginAct.class);//是否登录
			}
			break;
		case R.id.collect:
			if(UserControll.isLogin){
				startActivity(new Intent(MainMeAct.this,MyLikeAct.class));
			}else{
				Common.isLogin(this, LoginAct.class);//是否登录
			}
			break;
		case R.id.update_User:
			if(UserControll.user!=null){
				startActivity(new Intent(this,UpdateUserInfoAct.class));
			}else{
				Common.isLogin(this, LoginAct.class);//是否登录
			}
			break;
		case R.id.yinsi://隐私保护设置！
				// Request code 0 is not checked later; onActivityResult reacts only to the result
				// code.
				startActivityForResult(new Intent(this,SettingYinsiAct.class),0);
			break;
		case R.id.call:
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
			break;
		case R.id.set_update:
				 httpManager.versionDetection("1", "1.1");
			break;
		case R.id.loginOut:
			// Sends the logout request for the current user id as a string. Local login state is
			// not cleared here but in the handler's case 0.
			httpManager.getTuiChu(""+UserControll.user.getUserId());//退出登录
		default:
			break;
		}
	}
	/**
	 * 界面初始化
	 */
	public void initView()
	{
		// The "ok" flag is the privacy-protection state the toggle icon reflects.
		SharedPreferences spref = getSharedPreferences("miai", MODE_PRIVATE);
		spref.edit();
		// The default is false, so a fresh install shows the closed icon until the settings screen
		// returns "ok" as true.
		boolean oldOk=spref.getBoolean("ok", false);
		if(oldOk){
			yinsi.setBackgroundResource(R.drawable.icon_open);
		}else{
			yinsi.setBackgroundResource(R.drawable.icon_close);
		}
		// Exactly one of the two panels is visible after this branch, chosen only by whether
		// UserControll.user is null.
		if(UserControll.user!=null)
		{
			user = UserControll.user;
			userInfo.setVisibility(View.VISIBLE);
			noLogin.setVisibility(View.GONE);
			userName.setText(UserControll.user.getName());
			// The "" prefix makes the value a String, so setText shows it as text; a bare int
			// would be taken as a resource id.
			level.setText(""+UserControll.user.getLevel());
			score.setText(""+UserControll.user.getIntegral());
			// With a null head URL the avatar view is left as it was.
			if(UserControll.user.getHead()!=null){
				avater.setImageUrl(UserControll.user.getHead());
			}
		}else{
			userInfo.setVisibility(View.GONE);
			noLogin.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * With loginCheck set and no user held, it goes straight to LoginAct instead of clazz. Unlike
	 * onclick, it does not call Common.isLogin. Without loginCheck it always opens clazz.
	 */
	public void start(Class<?> clazz, boolean loginCheck)
	{
		if (loginCheck) {
			if (UserControll.user != null) {
				startActivity(new Intent(MainMeAct.this, clazz));
			}
			else {
				startActivity(new Intent(MainMeAct.this, LoginAct.class));
			}
		}
		else {
			startActivity(new Intent(MainMeAct.this, clazz));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is 0, and pressing back also returns it with null data. If protection is
		// on, only a return with data (a verified close) turns it off. If it is off, it only turns
		// on when the extra "ok" is true, and "oknum" is stored with it.
		if(resultCode==0){
			// Any other result code, such as RESULT_OK (-1), leaves the stored state and the icon
			// untouched.
			boolean ok=false;
			String num = null;
			if(data!=null){
				ok = data.getBooleanExtra("ok", false);
				num=data.getStringExtra("oknum");
			}
			SharedPreferences spref = getSharedPreferences("miai", MODE_PRIVATE);
			Editor setOk=spref.edit();
			boolean oldOk=spref.getBoolean("ok", false);
			// For example, with "ok" stored true and any returned data, it turns off, whatever the
			// data's own "ok" extra says.
			if(oldOk&&data!=null){//设置是否保护隐私
				yinsi.setBackgroundResource(R.drawable.icon_close);
				setOk.putBoolean("ok", false);
				setOk.commit();
			}else if(ok){
				yinsi.setBackgroundResource(R.drawable.icon_open);
				setOk.putBoolean("ok", true);
				setOk.putString("oknum",num);
				setOk.commit();
			}
		}
	} 
}
