/*
 * Holds the process-wide login flag and the current user, read by other classes.
 */
package cn.com.ixnonia.main.util;

import cn.com.ixnonia.main.model.UserInfo;

public class UserControll {
	/**
	 * 判断是否登陆过，保存用户信息
	 */
	public static UserInfo user=null;
	public  static Boolean isLogin=false;
}
