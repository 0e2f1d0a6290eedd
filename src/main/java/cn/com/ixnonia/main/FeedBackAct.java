package cn.com.ixnonia.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.IHandleBack;
import cn.com.ixnonia.main.util.RequestTask;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.util.UrlUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈: posts the typed text, with the user's id when logged in, to UrlUtil.userBack and shows
 * the server's answer; the screen closes once the server accepts it.
 */
public class FeedBackAct extends D3Activity {

	@D3View(id = R.id.top_back, click = "onclick")
	private TextView back;
	@D3View(id = R.id.et_feed)
	private EditText content;
	@D3View(id = R.id.bt_feed, click = "onclick")
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ExitManager.getInstance().addActivity(this);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.bt_feed:
			String text = content.getText().toString();
			if (StringUtil.isBlank(text)) {
				Common.showHintDialog(this, "反馈内容不能为空！");
			} else {
				send(text);
			}
			break;
		}
	}

	private void send(String text) {
		Common.Loading(this, "正在提交");
		Map<String, String> map = new HashMap<String, String>();
		// Anonymous feedback is sent with an empty user id.
		map.put("userId", UserControll.user != null ? UserControll.user.getUserId() + "" : "");
		map.put("content", URLEncoder.encode(text));
		RequestTask.getInstance().PostBase(this, UrlUtil.userBack, map, new IHandleBack() {
			@Override
			public void iHandleBack(String responseJSONStr) {
				Common.cancelLoading();
				if (StringUtil.isNotBlank(responseJSONStr)) {
					try {
						JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
						Common.showHintDialog(FeedBackAct.this, jsonObject.getString("desc"), true);
						if ("0".equals(jsonObject.getString("code"))) {
							finish();
						}
					} catch (JSONException e) {
						Common.showHintDialog(FeedBackAct.this, "提交失败！", true);
					}
				} else {
					Common.showHintDialog(FeedBackAct.this, "提交失败！", true);
				}
			}
		}, null);
	}
}
