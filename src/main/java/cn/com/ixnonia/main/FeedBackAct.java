/*
 * Feedback screen. The submit button checks the typed text for blankness and then passes it to
 * HttpManager.userBack with the current user's id, while the back label just closes the screen.
 * HttpManager is given this activity's handler, and any message code other than 0 is ignored
 * there.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManager;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;

/**
 * 意见反馈: posts the typed text, with the user's id when logged in, through HttpManager.userBack,
 * which shows the server's answer; the screen closes when the handler receives message 0.
 */
public class FeedBackAct extends D3Activity {

	/**
	 * Both clickable views route to onclick, which must stay public and take a single View for
	 * D3Activity's reflective lookup.
	 */
	@D3View(id = R.id.top_back, click = "onclick")
	private TextView back;
	@D3View(id = R.id.et_feed)
	private EditText content;
	@D3View(id = R.id.bt_feed, click = "onclick")
	private Button submit;

	private HttpManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ExitManager.getInstance().addActivity(this);
		// handler is already non-null here, because field initialisers run when the activity is
		// constructed, before onCreate.
		manager = new HttpManager(this, handler);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.bt_feed:
			String text = content.getText().toString();
			// Blank input never reaches the server; a hint dialog is shown instead.
			if (StringUtil.isBlank(text)) {
				Common.showHintDialog(this, "反馈内容不能为空！");
			} else {
				send(text);
			}
			break;
		}
	}

	private void send(String text) {
		// Anonymous feedback is sent with an empty user id.
		manager.userBack(UserControll.user != null ? UserControll.user.getUserId() + "" : "", text);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread, so finish() runs on the UI thread.
	 */
	private Handler handler = new Handler() {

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
