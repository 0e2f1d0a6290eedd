/*
 * Bottom popup that offers the two picture sources to a caller-supplied listener. The listener
 * tells the buttons apart by view id, while cancelling and touches in the dimmed area above the
 * panel only dismiss the window.
 */
package cn.com.ixnonia.photo;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.com.ixnonia.main.R;

/**
 * 选择图片弹出框: "拍照" (btn_take_photo) and "从相册选择" (btn_pick_photo) go to itemsOnClick;
 * "取消" closes the window.
 */
public class SelectPicPopupWindow extends PopupWindow {

	/**
	 * Root of the inflated alert_dialog layout; the touch listener reads pop_layout's position
	 * from it.
	 */
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's own root size is dropped and the window size
		// set below applies instead.
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		mMenuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// A focusable popup takes key input while shown, so the back key reaches the window.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// A release above pop_layout, in the dimmed area, closes the window.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is measured in pop_layout's parent, while y is in mMenuView's
				// coordinates, so the test matches the dimmed area when that parent is mMenuView.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch on the root is consumed, whichever action it is, so none reaches
				// views behind the window.
				return true;
			}
		});
	}
}
