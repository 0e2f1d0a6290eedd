/*
 * Holds every server endpoint as a public static string made of one base URL plus a path, so
 * network code reads a field instead of building an address. Paths are grouped by segment:
 * userinterface for login, registration, passwords and push settings; interface for home, post
 * images and version checks; productinterface for goods, likes, search and product comments;
 * orderinterface for orders, addresses and payment; and postinterface for communities, posts,
 * comments, friends and letters. All values are fixed when the class is first loaded.
 */
package cn.com.ixnonia.main.util;

/**
 * The fields are neither final nor private, so any caller may overwrite one. Each is built once by
 * concatenation during class initialisation, so changing basicUrl later leaves every built URL on
 * the old base, and each would have to be reassigned on its own. Some fields give the same string:
 * pay and payOrder, huiFu and huiFuPingLun, and chat and getDialogue. getTieZiInfo and
 * getCommentList differ only in their service segment.
 */
public class UrlUtil {
	 /**
	  * The base is read from a system property and falls back to the literal default when that
	  * property is not set. It has no trailing slash, so every path below starts with one.
	  */
	 public static String basicUrl = System.getProperty("miai.basicUrl", "https://203.0.113.10:8080/miai");
	// 登录
	public static String login = basicUrl + "/userinterface/userLogin.json";
	// 注册
	public static String register = basicUrl + "/userinterface/regist.json";
	// 修改用户信息
	public static String updateUser = basicUrl + "/userinterface/updateUser.json";
	// 修改密码
	public static String updatePwd = basicUrl + "/userinterface/updateUserPwd.json";
	// 获取验证码
	public static String getVerifyCode = basicUrl + "/userinterface/getCode.json";
	// 推送
	public static String setPush = basicUrl + "/userinterface/setPush.json";
	// 获取推送信息
	public static String getPushset = basicUrl + "/userinterface/getPushset.json";
	// 退出登录
	public static String userLogout = basicUrl + "/userinterface/userLogout.json";
	// 提交反馈意见
	public static String userBack = basicUrl + "/userinterface/userBack.json";
	// 软件升级
	public static String versionDetection = basicUrl + "/interface/versionDetection.json";
	
	
	// 首页
	public static String getHome = basicUrl + "/interface/initHome.json";
	// 获取一级商品列表
	public static String getProList = basicUrl + "/productinterface/queryProductList.json";
	// 获取二级商品列表
	public static String getTwoProList = basicUrl + "/productinterface/queryTypes.json";
	// 获取二级商品title列表
	public static String getTwoTitle = basicUrl+ "/productinterface/queryPtypes.json";
	// 获取商品详情
	public static String getProInfo = basicUrl + "/productinterface/getProduct.json";
	// 获取商品详情中具体信息
	public static String getSpecific = basicUrl + "/productinterface/getSpecific.json";
	// 获取商品加喜欢
	public static String addLike = basicUrl + "/productinterface/collectProduct.json";
	// 获取看了又看推荐列表
	public static String getRecommentList = basicUrl + "/productinterface/queryProductByRecom.json";
	// 搜索
	public static String getsearch = basicUrl + "/productinterface/queryLike.json";
	// 商品评论列表
	public static String getCommentList = basicUrl + "/productinterface/queryCommentList.json";
	// 提交订单
	public static String submitOrder = basicUrl + "/orderinterface/submitOrder.json";
	// 获取地址
	public static String getAddress = basicUrl + "/orderinterface/queryAddress.json";
	// 修改地址
	public static String updateAddress = basicUrl + "/orderinterface/updateAddress.json";
	// 取消订单
	public static String cancelOrder = basicUrl + "/orderinterface/cancelOrder.json";
	// 获取订单
	public static String getOrder = basicUrl + "/orderinterface/getOrder.json";
	// 删除订单
	public static String delOrder = basicUrl + "/orderinterface/delOrder.json";
	// 确认收货
	public static String shouhuo = basicUrl + "/orderinterface/endOrder.json";
	// 支付订单
	public static String payOrder = basicUrl + "/orderinterface/payOrder.json";
	// 订单列表
	public static String queryOrderList = basicUrl + "/orderinterface/queryOrderList.json";
	// 我喜欢的列表
	public static String collectProductList = basicUrl+ "/productinterface/collectProductList.json";
	// 评价
	public static String evaProduct = basicUrl + "/orderinterface/evaProduct.json";
	// 支付
	public static String pay = basicUrl + "/orderinterface/payOrder.json";
	// 微信支付
	public static String payWei = basicUrl + "/orderinterface/payOrderBywei.json";
	// 支付结果通知
	public static String paynotify = basicUrl + "/orderinterface/payOrderByzhi.json";

	// 获取圈子列表
	public static String getQuanziList = basicUrl + "/postinterface/queryCommunityList.json";
	// 获取首页图片列表
	public static String getPictureList = basicUrl + "/interface/initPost.json";
	// 获取今日觅事所需数据
	public static String getMishi = basicUrl + "/interface/remindUser.json";
	// 根据圈子获取滴信列表
	public static String getQuanZiInfo = basicUrl + "/postinterface/queryPostList.json";
	// 获取贴子详情信息
	public static String getTieZiInfo = basicUrl + "/postinterface/queryCommentList.json";
	// 获取二级评论信息
	public static String getTwoPingLun = basicUrl+ "/postinterface/queryCommentsByUser.json";
	// 发布滴信
	public static String releasePost = basicUrl + "/postinterface/releasePost.json";
	// 跟帖
	public static String gentie = basicUrl + "/postinterface/releaseComment.json";


	// 回复
	public static String huiFu = basicUrl + "/postinterface/replyComment.json";
	// 回复评论
	public static String huiFuPingLun = basicUrl+ "/postinterface/replyComment.json";

	// 删除滴信
	public static String deletePost = basicUrl + "/postinterface/deletePost.json";
	// 围观滴信
	public static String queryPostsByUser = basicUrl+ "/postinterface/queryPostsByUser.json";
	// 我的评论
	public static String queryCommentsByMe = basicUrl+ "/postinterface/queryCommentsByMe.json";
	// 点赞
	public static String dianZan = basicUrl+ "/postinterface/clickPraise.json";
	// 删除好友
	public static String deleteFriend = basicUrl + "/postinterface/deleteFriend.json";
	// 删除悄悄话
	public static String deleteLetter = basicUrl + "/postinterface/removeLetters.json";

	// 举报
	public static String jubao = basicUrl + "/postinterface/reportPost.json";
	// 其他人详情
	public static String otherJieMian = basicUrl + "/postinterface/queryUserHome.json";
	// 添加好友
	public static String AddFriend = basicUrl + "/postinterface/addFriend.json";
	// 回复列表
	public static String huifu =basicUrl+ "/postinterface/queryCommentsRepMe.json";
	// 相互聊天接口
	public static String chat = basicUrl + "/postinterface/getDialogue.json";
	// 发送悄悄话
	public static String sendInfo = basicUrl + "/postinterface/releaseLetter.json";

	// 好友列表
	public static String queryFriends = basicUrl + "/postinterface/queryFriends.json";
	// 与好友相互聊天列表
	public static String queryLetters = basicUrl + "/postinterface/queryLetters.json";
	
	/**
	 * Gives the same string as chat, because both add the getDialogue path to the same base;
	 * reassigning one does not change the other.
	 */
	public static String getDialogue = basicUrl + "/postinterface/getDialogue.json";
}
