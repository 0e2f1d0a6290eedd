package cn.com.ixnonia.main.view;

import android.widget.PopupWindow;

/**
 * The reply popup of TieInfoAct. TieInfoAct only declares a field of this type and dismisses it;
 * nothing builds one, so the class holds no more than PopupWindow gives.
 */
public class SelectPicPopupWindowGenTie extends PopupWindow {
}
