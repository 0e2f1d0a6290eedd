package cn.com.ixnonia.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.ixnonia.main.model.NewsSetting;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManager;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;

import com.alibaba.fastjson.JSONObject;

/**
 * Push notification settings screen. Each toggle edits the loaded NewsSetting in place, and that
 * object is what gets sent on save. Throughout, a value of 1 shows icon_close and 0 shows
 * icon_open.
 */
public class NewsSettingAct extends D3Activity {

	@D3View(id = R.id.comment_reply, click = "onclick")
	private ToggleButton Rcomment;//留言回复
	@D3View(id = R.id.huitie_reply, click = "onclick")
	private ToggleButton Rhuitie;//回帖回复
	@D3View(id = R.id.tiezi_reply, click = "onclick")
	private ToggleButton Rtiezi;//发帖回复
	@D3View(id = R.id.set_news, click = "onclick")
	private ToggleButton openNews;//推送开关
	@D3View(id = R.id.no_disturbing, click = "onclick")
	private ToggleButton disturbing;//免打扰
	@D3View(id = R.id.top_back, click = "onclick")
	private ImageView back;
	@D3View(id=R.id.setting_time,click="onclick")
	private RelativeLayout setTime;
	@D3View(id=R.id.time1,click="onclick")
	private TextView time1;
	@D3View(id=R.id.time2,click="onclick")
	private TextView time2;
	
	private HttpManager http=null;
	private NewsSetting set=null;
	
	
	private boolean no_disturbing=true;
	private boolean fromSettingTime=false;
	private boolean set_news=true;
	private boolean tiezi_reply=true;
	private boolean huitie_reply=true;
	private boolean comment_reply=true;
	
	Intent intent;
	
	/**
	 * Message 0 carries the server's settings as JSON under "info". Message 2 confirms a save.
	 * set stays null until message 0 has been handled; till then saveSettings sends nothing and
	 * only back works.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String info=msg.getData().getString("info");
				set=JSONObject.parseObject(info, NewsSetting.class);
				initView();
				break;
			case 2:
				Toast.makeText(NewsSettingAct.this, "设置成功", Toast.LENGTH_SHORT).show();
			break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_setting);
		ExitManager.getInstance().addActivity(this);
		http=new HttpManager(this,handler);
		http.getPushset(""+UserControll.user.getUserId());
		intent=getIntent();
		// The extra is read under the key "xx" but stored in fromSettingTime. When it is true,
		// the do-not-disturb row shows as open whatever the server returned.
		fromSettingTime=intent.getBooleanExtra("xx", false);
		
		
	}
	
	public void initView(){
		if(set.getIsopen()==1){
			openNews.setBackgroundResource(R.drawable.icon_close);
		}else{
			openNews.setBackgroundResource(R.drawable.icon_open);
		}
		
		if(set.getIscommentsbyreply()==1){
			Rcomment.setBackgroundResource(R.drawable.icon_close);
		}else{
			Rcomment.setBackgroundResource(R.drawable.icon_open);
		}
		
		
		// Times from the launch extras are used only when "tag" is "1". Otherwise the server's
		// start and end times are shown.
		if(fromSettingTime){
			disturbing.setBackgroundResource(R.drawable.icon_open);
			
			setTime.setVisibility(View.VISIBLE);
			
			String tag=intent.getStringExtra("tag");
			String timeone=intent.getStringExtra("time1");
			String timetwo=intent.getStringExtra("time2");
			if("1".equals(tag)){
				time1.setText(timeone);
				time2.setText(timetwo);
			}else{
				time1.setText(set.getStartTime());
				time2.setText(set.getEndTime());
			}
		}else{
			// The time row becomes visible only when the server's disturb flag is not 1.
			if(set.getIsdisturb()==1){
				disturbing.setBackgroundResource(R.drawable.icon_close);
			}else{
				disturbing.setBackgroundResource(R.drawable.icon_open);
				setTime.setVisibility(View.VISIBLE);
				String tag=intent.getStringExtra("tag");
				String timeone=intent.getStringExtra("time1");
				String timetwo=intent.getStringExtra("time2");
				if("1".equals(tag)){
					time1.setText(timeone);
					time2.setText(timetwo);
				}else{
					time1.setText(set.getStartTime());
					time2.setText(set.getEndTime());
				}
				
			}
		}
		
		if(set.getIspostbyreply()==1){
			Rtiezi.setBackgroundResource(R.drawable.icon_close);
		}else{
			Rtiezi.setBackgroundResource(R.drawable.icon_open);
		}
		if(set.getIsreplybyreply()==1){
			Rhuitie.setBackgroundResource(R.drawable.icon_close);
		}else{
			Rhuitie.setBackgroundResource(R.drawable.icon_open);
		}
		// Each toggle's flag follows the loaded value (true for 1), so its first tap changes it.
		set_news=set.getIsopen()==1;
		comment_reply=set.getIscommentsbyreply()==1;
		no_disturbing=!fromSettingTime&&set.getIsdisturb()==1;
		tiezi_reply=set.getIspostbyreply()==1;
		huitie_reply=set.getIsreplybyreply()==1;
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key saves, so auto-repeat does not send repeated
		// requests. Returning super still lets back close the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			saveSettings();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void saveSettings(){
		if(set==null){
			return;
		}
		// When fromSettingTime was passed, the disturb flag is forced to 0, as the screen shows
		// it, unless it was toggled off on this screen.
		if(fromSettingTime&&!no_disturbing){
			set.setIsdisturb(0);
		}
		// The times are sent as displayed, after trimming. An unset row sends empty strings.
		http.setInfo(""+UserControll.user.getUserId(), set.getIsopen()+"",set.getIspostbyreply()+"", set.getIsreplybyreply()+"", set.getIscommentsbyreply()+"", set.getIsdisturb()+"", time1.getText().toString().trim(), time2.getText().toString().trim());
	}

	public void setView() {
		
	}
	
	public void onclick(View v){
		if(set==null&&v!=back){
			return;
		}
		switch (v.getId()) {
		case R.id.top_back:
			saveSettings();
			finish();
			break;
		case R.id.set_news://推送
			// The local flags are seeded from the loaded settings in initView, so the first tap on
			// any toggle changes its value.
			if(set_news){
				set_news=false;
				openNews.setBackgroundResource(R.drawable.icon_open);
				set.setIsopen(0);
			}else{
				set_news=true;
				openNews.setBackgroundResource(R.drawable.icon_close);
				set.setIsopen(1);
			}
			break;
		case R.id.tiezi_reply://发帖回复
			if(tiezi_reply){
				tiezi_reply=false;
				Rtiezi.setBackgroundResource(R.drawable.icon_open);
				set.setIspostbyreply(0);
			}else{
				tiezi_reply=true;
				Rtiezi.setBackgroundResource(R.drawable.icon_close);
				set.setIspostbyreply(1);
			}
			break;
		case R.id.huitie_reply://回帖回复
			if(huitie_reply){
				huitie_reply=false;
				Rhuitie.setBackgroundResource(R.drawable.icon_open);
				set.setIsreplybyreply(0);
			}else{
				huitie_reply=true;
				Rhuitie.setBackgroundResource(R.drawable.icon_close);
				set.setIsreplybyreply(1);
			}
			break;
		case R.id.comment_reply://留言回复
			if(comment_reply){
				comment_reply=false;
				Rcomment.setBackgroundResource(R.drawable.icon_open);
				set.setIscommentsbyreply(0);
			}else{
				comment_reply=true;
				Rcomment.setBackgroundResource(R.drawable.icon_close);
				set.setIscommentsbyreply(1);
			}
			break;
		case R.id.no_disturbing:
			// Same pattern as above: writing 0 shows the time row.
			if(no_disturbing){
				no_disturbing=false;
				disturbing.setBackgroundResource(R.drawable.icon_open);
				setTime.setVisibility(View.VISIBLE);
				set.setIsdisturb(0);
			}else{
				no_disturbing=true;
				disturbing.setBackgroundResource(R.drawable.icon_close);
				setTime.setVisibility(View.GONE);
				set.setIsdisturb(1);
			}
			
			break;
		case R.id.setting_time:
			// Saves, as both back paths do, then opens the time screen and finishes.
			saveSettings();
			Intent intent=new Intent(NewsSettingAct.this,SettingTimeAct.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}
