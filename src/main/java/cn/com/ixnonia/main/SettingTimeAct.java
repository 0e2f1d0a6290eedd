/*
 * Lets the user choose a start and an end time, shown as labelled text, then hands both to the
 * news settings screen. Annotated fields tie views to layout ids and send clicks on the back image
 * and both rows to onclick. The start and end rows each open Common.showTimeDialog, whose confirm
 * callback updates the matching field and label. Back starts NewsSettingAct with the current pair
 * and finishes.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.view.D3View;

/**
 * 
 * 设置时间
 * 
 */
public class SettingTimeAct extends D3Activity {

	@D3View(id = R.id.top_back, click = "onclick")
	private ImageView back;
	@D3View(id = R.id.start, click = "onclick")
	private RelativeLayout start;
	@D3View(id = R.id.end, click = "onclick")
	private RelativeLayout end;
	@D3View(id = R.id.start_text)
	private TextView startText;
	@D3View(id = R.id.end_text)
	private TextView endText;

	/**
	 * Defaults used when the caller passes no usable start or end extra; the picker callbacks
	 * overwrite them.
	 */
	private String startTime = "21:00";
	private String endTime = "07:00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_time);
		ExitManager.getInstance().addActivity(this);
		init();
	}

	public void init() {
		// Only an extra that passes StringUtil.isNotBlank replaces its default, so an intent
		// carrying only "end" still shows 21:00 as the start.
		if (StringUtil.isNotBlank(getIntent().getStringExtra("start")))
			startTime = getIntent().getStringExtra("start");
		if (StringUtil.isNotBlank(getIntent().getStringExtra("end")))
			endTime = getIntent().getStringExtra("end");

		startText.setText("从 " + startTime);
		endText.setText("到 " + endTime);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// Back sets no result; it opens a new NewsSettingAct carrying time1 and time2 plus the
			// tag and xx extras, then finishes this screen.
			Intent intent = new Intent(SettingTimeAct.this, NewsSettingAct.class);
			intent.putExtra("tag", "1");
			intent.putExtra("time1", startTime);
			intent.putExtra("time2", endTime);
			intent.putExtra("xx", true);
			startActivity(intent);
			finish();
			break;
		case R.id.start:
			setStart();
			break;
		case R.id.end:
			setEnd();
			break;

		default:
			break;
		}
	}

	public void setStart() {
		Common.showTimeDialog(this, new Common.OnSelectListener() {

			@Override
			public void onClickYes(String time) {
				// The field is updated along with the label so that a later back press sends the
				// chosen time rather than the one first shown.
				startTime = time;
				startText.setText("从 " + startTime);
			}
		});
	}

	public void setEnd() {
		Common.showTimeDialog(this, new Common.OnSelectListener() {

			@Override
			public void onClickYes(String time) {
				endTime = time;
				endText.setText("到 " + endTime);
			}
		});
	}

}
