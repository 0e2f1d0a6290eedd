/*
 * Holds shared constants; the Ok enum lists one name per operation, from login to updatePwd.
 */
package cn.com.ixnonia.main.util;

public class Constant {


	public static enum Ok {
		login,
		 register, 
		 updateUser,
		 queryTrips,
		 getDriverInfo,
		 send,
		 getOrder,
		 payState,
		 getCommentList, 
		 comment, 
		 getGoodsType, 
		 getAllTypes,
		 /**修改密码*/
		 updatePwd	 
	}
}
