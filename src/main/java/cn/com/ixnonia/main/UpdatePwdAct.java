/*
 * Lets a logged-in user change their password. onclick handles the back and submit views. validate
 * reads the three text fields into older, newPass and newPass1 and shows a hint dialog for the
 * first check that fails. Only when every check passes and a user id is known does the click call
 * manager.updatePwd with that id and the three strings. The manager is built in onCreate with this
 * screen's handler, which finishes the activity on a message with what 0.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManager;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;

public class UpdatePwdAct  extends D3Activity{

	
	@D3View(id=R.id.older_pwd)
	private EditText olderPwd;
	
	@D3View(id=R.id.new_pwd)
	private EditText newPwd;
	
	@D3View(id=R.id.new_pwd1)
	private EditText  newPwd1;
	
	@D3View(id=R.id.top_back,click="onclick")
	private ImageView back;
	
	@D3View(id=R.id.submit,click="onclick")
	private Button submit;
	
	private String older;
	private String newPass;
	private String newPass1;
	
	private HttpManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd);
		ExitManager.getInstance().addActivity(this);
		manager=new HttpManager(this, handler);
		
	}
	
	public void onclick(View v){
		// back and submit are compared by reference with the clicked view, so a click matches at
		// most one of the two independent ifs.
		if(v == back){
			finish();
		}
	
		if(v == submit){
			if(validate() ==true){
				// Needs both the login flag and a non-null user id; otherwise a valid form is
				// silently not sent.
				if(UserControll.isLogin == true&& UserControll.user.getUserId()!=null){

					manager.updatePwd(UserControll.user.getUserId()+"", older, newPass, newPass1);
				}
			}
		}
	}
	
	//验证EdiText框
	public boolean validate(){
		// Checks run in order: old blank, new blank, confirm blank, confirm differs. With "a",
		// "b", "c" only the last check fails, and the strings stay in the fields for updatePwd.
		boolean valid = false;
		older = olderPwd.getText().toString();
		newPass = newPwd.getText().toString();
		newPass1 = newPwd1.getText().toString();
		if(StringUtil.isBlank(older)){
			Common.showHintDialog(this, "请填写原始密码！");
		}else if(StringUtil.isBlank(newPass)){
			Common.showHintDialog(this, "请填写新密码！");
		}else if(StringUtil.isBlank(newPass1)){
			Common.showHintDialog(this, "请填写确认新密码！");
		}else if(!newPass1.equals(newPass)){
			Common.showHintDialog(this, "确认密码错误！！");
		}else{
			valid = true;
		}
		
		return valid;
	}


	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 0:
				finish();
				break;
			}
		}
		
		
	}; 
	
}
