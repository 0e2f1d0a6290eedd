/*
 * Shows a splash screen and meanwhile restores the session from the "miai" preferences. Saved
 * "info" JSON is parsed into UserControll.user and marks the user logged in. Otherwise, with no
 * user in memory and a saved phone and password, http.login is called. After 2000 ms splashhandler
 * opens SettingYinsiAct with type 2 if the "ok" flag is set, else MainActivity, and then finishes
 * this activity. The handler ignores messages and only carries the delayed task.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.ixnonia.main.model.UserInfo;
import cn.com.ixnonia.main.util.HttpManager;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;

public class Welcome extends D3Activity {
	private SharedPreferences sp;
	private HttpManager http;


	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		handler.postDelayed(new splashhandler(), 2000);
		http = new HttpManager(this, handler);
		sp=getSharedPreferences("miai",MODE_PRIVATE);

		//执行自动登陆方法
		login();

	}
	
	public void login(){
		// Missing keys read as null, so the network login needs both "phone" and "pw".
		String phone=sp.getString("phone", null);
		String pwd=sp.getString("pw", null);
		
		String info=sp.getString("info", null);
		
		if(StringUtil.isNotBlank(info)){
			// Saved info takes priority over saved credentials, and no network call is made then.
			UserInfo user=JSONObject.parseObject(info,UserInfo.class);
			UserControll.user=user;
			UserControll.isLogin=true;
		}else if(UserControll.user == null  && phone != null && pwd != null){
			http.login(phone, pwd, false);	
		}
	}

	private class splashhandler implements Runnable {
		public void run() {
			SharedPreferences sp = Welcome.this.getSharedPreferences("miai",MODE_PRIVATE);
			boolean oldOk = sp.getBoolean("ok", false);
			if(oldOk){//以前用户使用过
				Intent i=new Intent(Welcome.this,SettingYinsiAct.class);
				i.putExtra("type", 2);//2从welcome过来的
				Welcome.this.startActivity(i);
			}else{//新用户
				Welcome.this.startActivity(new Intent(Welcome.this.getApplication(), MainActivity.class));
			}
			Welcome.this.finish();
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// JPush gets paired resume and pause calls that follow this activity's lifecycle.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the 2 seconds: the next screen is not opened.
		handler.removeCallbacksAndMessages(null);
	}
}
