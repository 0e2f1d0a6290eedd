/*
 * Login screen: validate reads and checks the phone and password fields, and submit passes them to
 * HttpManager.login with this handler. On message 0 the handler marks UserControll as logged in.
 * When the reply carries "inte", it shows a dialog, adds any nonzero points to the user, and
 * finishes on confirm. Find-password offers to call a phone number, and register opens
 * RegisterAct.
 */
package cn.com.ixnonia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class LoginAct extends D3Activity {

	@D3View(id=R.id.input_phone)
	private EditText phone;
	@D3View(id=R.id.input_pass)
	private EditText pass;
	@D3View( click="onclick" ,id=R.id.top_back)
	private ImageView topBack;
	@D3View( click="onclick" ,id=R.id.submit)
	private Button submit;
	@D3View( click="onclick" ,id=R.id.register)
	private Button register;
	@D3View( click="onclick" ,id=R.id.find_pass)
	private Button findPwd;
	private String phoneStr;
	private String passWd;
	private HttpManager http;
	/**
	 * Only message 0 is handled; any other code leaves the screen unchanged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Set before "inte" is checked, so a reply without "inte" still logs the user in,
				// but shows no dialog and leaves this screen open.
				UserControll.isLogin = true;
				String inte  = msg.getData().getString("inte");
				if(inte!=null){
					AlertDialog.Builder bu = new AlertDialog.Builder(LoginAct.this);
					if( !inte.equals("0") ){
						bu.setTitle("提示信息").setMessage("登陆成功，您的积分增加"+inte+"分！");
						// The value is parsed with Integer.parseInt, so a non-numeric "inte"
						// throws NumberFormatException after isLogin is already true.
						UserControll.user.setIntegral(UserControll.user.getIntegral()+Integer.parseInt(inte));
					}else{
						bu.setTitle("提示信息").setMessage("登陆成功！");
					}
					bu.setPositiveButton("确认", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
								LoginAct.this.finish();
						}
					});
					
					AlertDialog dialog =bu.create();
					dialog.show();
				}
				
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ExitManager.getInstance().addActivity(this);
		http = new HttpManager(this,handler);
		((EditText)findViewById(R.id.input_phone)).getText().toString();
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			this.finish();
			break;
		case R.id.submit:
			if(validate()){
				http.login(phoneStr, passWd, true);
			}
			break;
		case R.id.find_pass:
			Common.showUserDefinedDialog(this, "温馨提示"
					, "亲，请拨打客户电话找回密码？"
					, "现在拨打"
					, "稍后拨打"
					, new Common.OnClickYesListener() {
						@Override
						public void onClickYes() {
					     // ACTION_CALL places the call directly without opening the dialer, which
					     // needs the CALL_PHONE permission.
					     startActivity(new Intent(Intent.ACTION_CALL , Uri.parse("tel:4000000000")));
						}
					});
			break;
		case R.id.register:
			startActivity(new Intent(this ,RegisterAct.class));
			break;
		}
	}
	/**
	 * All three checks run even after one fails, so, for example, an empty phone and an empty
	 * password show two hint dialogs. It also stores phoneStr and passWd, which the submit branch
	 * then passes to login.
	 */
	public boolean validate(){
		boolean isValidate = true;
		phoneStr=phone.getText().toString();
		passWd=pass.getText().toString();
		if(StringUtil.isBlank(phoneStr)){
			Common.showHintDialog(this, "请输入手机号！");
			isValidate=false;
		}
		if(StringUtil.isBlank(passWd)){
			Common.showHintDialog(this, "请输入密码！");
			isValidate=false;
		}
		if(! StringUtil.isNumeric(phoneStr) ){
			Common.showHintDialog(this, "请输入正确的手机号！");
			isValidate=false;
		}
		return isValidate;
	}
	
	
}
