/*
 * Registration screen. The check button reads the phone number and asks HttpManager to send a code
 * to it; submit runs validate and, if every check passes, calls register with phone, password and
 * the typed code. The result comes back to the handler, where message 0 means success.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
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
import cn.com.ixnonia.main.view.D3View;

/**
 * 注册
 */
public class RegisterAct extends D3Activity {
	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView topBack;
	@D3View(click = "onclick", id = R.id.submit)
	private Button submit;
	@D3View(click = "onclick", id = R.id.check_button)
	private Button check;
	@D3View(id = R.id.input_phone)
	private EditText phone;
	@D3View(id = R.id.input_pass)
	private EditText pass;
	@D3View(id = R.id.check_code)
	private EditText checkCode;
	/**
	 * Set both by the code button and by validate, so register always uses the phone text as it is
	 * at submit time.
	 */
	private String phoneStr;
	private String passWd;
	private HttpManager http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redister);
		ExitManager.getInstance().addActivity(this);
		http = new HttpManager(this, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 注册成功！
				// finish only marks this screen to close, so the following startActivity still
				// runs and opens UpdateUserInfoAct in its place.
				finish();
				RegisterAct.this.startActivity(new Intent(RegisterAct.this, UpdateUserInfoAct.class));
				break;
			}
		}
	};

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.submit: // 注册
			if (validate()) {
				http.register(phoneStr, passWd, checkCode.getText().toString());
			}
			break;
		case R.id.check_button:
			phoneStr = phone.getText().toString();
			if (StringUtil.isBlank(phoneStr)) {
				Common.showHintDialog(this, "请输入手机号！");
			} else {
				http.sendCode(phoneStr);
			}
			break;
		}
	}

	/**
	 * All three checks run without stopping early, so one tap can show several hint dialogs; true
	 * comes back only when every check passes.
	 */
	public boolean validate() {
		boolean isValidate = true;
		phoneStr = phone.getText().toString();
		passWd = pass.getText().toString();
		if (StringUtil.isBlank(phoneStr)) {
			Common.showHintDialog(this, "请输入手机号！");
			isValidate = false;
		}
		if (StringUtil.isBlank(passWd)) {
			Common.showHintDialog(this, "请输入密码！");
			isValidate = false;
		}
		// Only the phone and password are checked here; the verification code is sent as typed.
		if (!StringUtil.isNumeric(phoneStr)) {
			Common.showHintDialog(this, "请输入正确的手机号！");
			isValidate = false;
		}
		return isValidate;
	}

}
