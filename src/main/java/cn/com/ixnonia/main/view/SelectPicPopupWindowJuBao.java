/*
 * Bottom sheet inflated from pop_jubao, with four reason entries, a cancel button and a dimmed
 * backdrop. All four reasons share one listener, which either reports or prompts for login and
 * then always forwards the click to the caller's listener. Cancel and a tap above the sheet only
 * dismiss.
 */
package cn.com.ixnonia.main.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.ixnonia.main.LoginAct;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;

/**
 * 举报弹出框. Tapping a reason reports user uid with that reason's text through
 * HttpManagerMiShi.jubao (which shows the server's answer), then hands the click to itemsOnClick,
 * which closes the window. Without a logged-in user it asks for a login instead of reporting.
 */
public class SelectPicPopupWindowJuBao extends PopupWindow {

	private View mMenuView;

	/**
	 * type is the kind of thing reported; every caller reports a user ("1"), and jubao sends no
	 * type.
	 */
	public SelectPicPopupWindowJuBao(final Activity context,
			final OnClickListener itemsOnClick, String type, final String uid) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_jubao, null);
		// The clicked view is cast to TextView, so seqing, saorao, xielou and other must be
		// TextViews in pop_jubao. The text each one shows is what gets sent as the reason.
		OnClickListener reason = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserControll.user == null) {
					Common.isLogin(context, LoginAct.class);
				} else {
					// The handler only receives what 1 / -1; jubao shows the reply itself.
					new HttpManagerMiShi(context, new Handler()).jubao(
							UserControll.user.getUserId() + "", uid,
							((TextView) v).getText().toString());
				}
				// Runs in both branches, so the caller's listener also sees clicks made while
				// logged out.
				itemsOnClick.onClick(v);
			}
		};
		mMenuView.findViewById(R.id.seqing).setOnClickListener(reason);
		mMenuView.findViewById(R.id.saorao).setOnClickListener(reason);
		mMenuView.findViewById(R.id.xielou).setOnClickListener(reason);
		mMenuView.findViewById(R.id.other).setOnClickListener(reason);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable so the window receives key events such as Back.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// A release above pop_layout, in the dimmed area, closes the window.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout and the event's y are both measured in mMenuView's
				// coordinates, so y < height means the touch ended above the sheet.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch that reaches mMenuView itself is consumed, including the down event
				// that the release check depends on.
				return true;
			}
		});
	}
}
