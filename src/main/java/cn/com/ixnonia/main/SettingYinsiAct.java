/*
 * Handles a four-digit privacy password typed into four single-character boxes, in a mode set by
 * the "type" extra and the stored "ok" flag. One shared TextWatcher stores each change under the
 * current box index, in pwd for modes 0 and 2 and in confirmPwd otherwise, then moves focus on.
 * After the fourth box it acts by mode: 0 switches to 1 and clears the boxes, 1 compares both
 * entries and returns "ok" and "oknum", 2 checks pwd against the stored number and opens
 * MainActivity, and 3 checks confirmPwd against it and returns "ok" false. Stored values come from
 * the "miai" preferences.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.view.D3View;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 隐私密码锁
 * 
 */
public class SettingYinsiAct extends D3Activity {

	@D3View(id = R.id.p1)
	private EditText p1;
	@D3View(id = R.id.p2)
	private EditText p2;
	@D3View(id = R.id.p3)
	private EditText p3;
	@D3View(id = R.id.p4)
	private EditText p4;
	@D3View(id = R.id.title)
	private TextView title;
	@D3View(id = R.id.top_back, click = "onclick")
	private ImageView back;
	@D3View(id = R.id.top_title)
	private TextView topTitile;

	/**
	 * Stays null until onCreate has bound the four boxes; addTextListener attaches nothing while
	 * it is null.
	 */
	private EditText[] views = null;
	/**
	 * Keyed by box index 0 to 3; a later change in the same box replaces its digit.
	 */
	private Map<Integer, String> pwd = new HashMap<Integer, String>();
	private Map<Integer, String> confirmPwd = new HashMap<Integer, String>();
	private boolean oldOk = false;
	private String oldNum = null;
	private int count = 0; // 计数器
	private int type = 0; // 0 第一次输入 1 再次输入 2 验证密码 3 关闭隐私保护
	/**
	 * One instance serves all four boxes and keys digits only by count, so the order of views
	 * decides which index each digit lands under.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setValue(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// With four boxes, count 0 to 2 only moves focus to the next box; the mode check runs
			// once count is 3.
			if (count < views.length - 1) {
				views[++count].requestFocus();
			} else {
				if (type == 0) { // 第一次输入
					type = 1;
					title.setText("请再次输入密码！");
					reset();
				} else if (type == 1) { // 第二次输入
					// An empty pwd means nothing was entered, so the match fails even though the
					// loop finds no difference.
					boolean ok = !pwd.isEmpty();
					StringBuilder num = new StringBuilder();
					for (int index : pwd.keySet()) {
						num.append(pwd.get(index));
						if (!pwd.get(index).equals(confirmPwd.get(index))) {
							ok = false;
						}
					}
					if (ok) {
						Intent in = new Intent();
						in.putExtra("ok", true);
						in.putExtra("oknum", num.toString());
						setResult(0, in);
						finish();
					} else {
						Common.showHintDialog(SettingYinsiAct.this, "两次密码输入不一致！");
						// On mismatch the mode stays 1 and pwd is kept, so only the second entry
						// is retyped, overwriting confirmPwd.
						count = 0;
						// Listeners come off first because setText("") would otherwise fire the
						// watcher, storing empty digits and advancing count.
						for (int i = 0; i < views.length; i++) {
							views[i].removeTextChangedListener(watcher);
						}
						for (int i = 0; i < views.length; i++) {
							views[i].setText("");
							views[i].clearFocus();
						}
						p1.requestFocus();
						addTextListener();
						return;
					}
					return;
				} else if (type == 2) {
					boolean ok = false;
					StringBuilder num = new StringBuilder();
					for (int index : pwd.keySet()) {
						num.append(pwd.get(index));
					}
					// A null oldNum, meaning nothing was stored, never equals the entered digits,
					// so the check fails.
					if (num.toString().equals(oldNum)) {
						ok = true;
					}
					if (ok) {
						Intent in2 = new Intent(SettingYinsiAct.this, MainActivity.class);
						startActivity(in2);
						SettingYinsiAct.this.finish();
					} else {
						Common.showHintDialog(SettingYinsiAct.this, "密码错误！");
						count = 0;
						for (int i = 0; i < views.length; i++) {
							views[i].removeTextChangedListener(watcher);
						}
						for (int i = 0; i < views.length; i++) {
							views[i].setText("");
							views[i].clearFocus();
						}
						p1.requestFocus();
						addTextListener();
					}
					return;
				} else if (type == 3) { // 关闭隐私保护前验证原密码
					boolean ok = false;
					StringBuilder num = new StringBuilder();
					for (int index : confirmPwd.keySet()) {
						num.append(confirmPwd.get(index));
					}
					if (num.toString().equals(oldNum)) {
						ok = true;
					}
					if (ok) {
						Intent in = new Intent();
						in.putExtra("ok", false);
						setResult(0, in);
						finish();
					} else {
						Common.showHintDialog(SettingYinsiAct.this, "两次密码输入不一致！");
						count = 0;
						for (int i = 0; i < views.length; i++) {
							views[i].removeTextChangedListener(watcher);
						}
						for (int i = 0; i < views.length; i++) {
							views[i].setText("");
							views[i].clearFocus();
						}
						p1.requestFocus();
						addTextListener();
						return;
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_yinsi);
		ExitManager.getInstance().addActivity(this);
		SharedPreferences share = this.getSharedPreferences("miai", MODE_PRIVATE);
		// A missing extra gives mode 0, a first entry.
		type = getIntent().getIntExtra("type", 0);
		if (type == 2) {
			topTitile.setText("确认密码");
		}
		share.edit();
		oldOk = share.getBoolean("ok", false);
		oldNum = share.getString("oknum", null);
		// With protection already on, any mode but 2 becomes 3, so reopening this screen asks for
		// the old number before turning protection off.
		if (oldOk && type != 2) {
			type = 3;
			topTitile.setText("关闭隐私保护");
		}

		// Built after setContentView so the bound fields are set; the watcher is attached only
		// from this point.
		views = new EditText[] { p1, p2, p3, p4 };
		addTextListener();
	}

	private void addTextListener() {
		if (this.views != null) {
			for (int i = 0; i < views.length; i++) {
				views[i].addTextChangedListener(watcher);
			}
		}
	}

	public void setValue(CharSequence s) {
		// Modes 1 and 3 fill confirmPwd, which is why mode 3 reads confirmPwd and mode 1 compares
		// it with pwd.
		if (type == 0 || type == 2) {
			pwd.put(count, s.toString());
		} else {
			confirmPwd.put(count, s.toString());
		}
	}

	public void reset() {
		// Called only from mode 0, so it sets mode 1 itself; clearing with the listener removed
		// keeps the empty text out of the maps.
		this.count = 0;
		type = 1;
		for (int i = 0; i < views.length; i++) {
			views[i].removeTextChangedListener(watcher);
		}
		for (int i = 0; i < views.length; i++) {
			views[i].setText("");
			views[i].clearFocus();
		}
		p1.requestFocus();
		addTextListener();
	}

	public void onclick(View v) {
		if (v == back) {
			StringBuilder num = new StringBuilder();
			// Leaving returns "ok" true with the digits only when both entries match; otherwise it
			// returns "ok" false, except when closing protection (type 3), where it returns no
			// data, so protection stays on.
			boolean ok = !pwd.isEmpty();
			for (int index : pwd.keySet()) {
				num.append(pwd.get(index));
				if (!pwd.get(index).equals(confirmPwd.get(index))) {
					ok = false;
				}
			}
			if (ok) {
				Intent in = new Intent();
				in.putExtra("ok", true);
				in.putExtra("oknum", num.toString());
				setResult(0, in);
			} else if (type != 3) {
				Intent in = new Intent();
				in.putExtra("ok", false);
				setResult(0, in);
			}
			finish();
		}
	}

}
