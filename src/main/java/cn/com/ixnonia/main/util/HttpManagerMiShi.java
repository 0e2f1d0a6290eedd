/*
 * Wraps a set of server requests (lists, post and comment details, posting, replies, likes,
 * deletions, reports, friend and chat calls), each started by a public method that returns nothing
 * and reports back only through the Handler given to the constructor. Every public method first
 * calls netWork, then usually shows a loading indicator, builds a string-to-string parameter map
 * and passes it, a URL from UrlUtil and an IHandleBack callback to the RequestTask singleton. The
 * callback hides the indicator, parses the reply as a JSON object and treats a "code" of "0" as
 * success. On success it copies chosen fields, still as raw JSON text, into a Bundle on a Message
 * whose what value tells the receiver the outcome; failures mostly send what -1, sometimes with a
 * hint dialog. Several methods reuse the same what values, so the receiving Handler must know
 * which call it made in order to read the right bundle keys.
 */
package cn.com.ixnonia.main.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance binds one Context and one Handler for its whole life. Nothing here stops a second
 * call from starting before the first callback has run, and both would then post to the same
 * handler.
 */
public class HttpManagerMiShi {

	/**
	 * Used for the connectivity check, toasts, loading indicators, hint dialogs, the preferences
	 * write and as the first argument of every RequestTask call, so it must stay valid until the
	 * last callback has run.
	 */
	private Context ctx;
	/**
	 * Log tag for the single Log.i call in getQuanziList.
	 */
	private String tag = "";
	/**
	 * The only channel through which results leave this class. Each callback builds a new Message
	 * and queues it with sendMessage, so the receiver runs on the Handler's looper rather than
	 * inside the callback.
	 */
	private Handler handler;
	public boolean netConnection;
	public int mystate = 0;

	/**
	 * Both arguments are stored as given and are never checked for null; a null ctx fails in the
	 * first netWork call, and a null handler fails when the first result message is sent.
	 */
	public HttpManagerMiShi(Context ctx, Handler handler) {
		super();
		this.ctx = ctx;
		this.handler = handler;
	}

	/**
	 * Decides whether a request is made at all. It reports true whenever getActiveNetworkInfo
	 * returns any NetworkInfo, because the connected state of that network is never examined.
	 * Reading this information requires the ACCESS_NETWORK_STATE permission.
	 */
	private boolean netWork() {
		boolean connected = true;
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = manager.getActiveNetworkInfo();
		// No active network. The user sees a long toast here, so each offline call to any public
		// method raises its own toast besides whatever the caller does with the result.
		if (net == null) {
			connected = false;
			Toast.makeText(ctx, "无网络连接！", Toast.LENGTH_LONG).show();
		}
		return connected;
	}

	/**
	 * 秘社圈列表
	 */
	public void getQuanziList(String page) {
		// Loads one page of the list chosen by the page argument. It is one of only two methods
		// that tell the handler about being offline, using what 100.
		if (netWork()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", page);
			// The indicator is shown only after the network check passes, so an offline call never
			// leaves one open. Every callback below dismisses it first.
			Common.Loading(ctx, "正在加载");
			RequestTask.getInstance().PostBase(ctx, UrlUtil.getQuanziList, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							// Dismissing before any branching means the indicator closes on every
							// outcome: success, server error, malformed JSON or an empty reply.
							Common.cancelLoading();
							// A null or blank reply skips parsing and is treated the same as a
							// failed request: fixed hint dialog and what -1.
							if (StringUtil.isNotBlank(responseJSONStr)) {
								Log.i(tag, responseJSONStr);
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									// The code is compared as text. A numeric JSON value also
									// matches, because fastjson's getString returns the value's
									// toString: {"code":0} gives "0". A missing "code" gives null,
									// so "0".equals fails and the error branch runs.
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										// The "list" value is kept as raw JSON text, not parsed
										// here; the handler and anything reading the cached copy
										// must parse it themselves. A missing key yields null,
										// which is stored and sent as null.
										String info = jsonObject
												.getString("list");
										Message m = new Message();
										Bundle bun = new Bundle();
										bun.putString("list", info);
										// The raw list text is cached as "CommunityList" in the
										// private preferences file "miai". commit writes
										// synchronously before sendMessage, so code run on what 0
										// already reads the new value.
										SharedPreferences sp = ctx
												.getSharedPreferences("miai", Context.MODE_PRIVATE);
										SharedPreferences.Editor ed = sp.edit();
										ed.putString("CommunityList", info);
										ed.commit();
										m.what = 0;
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										// The server's "desc" text is shown as it is, and the
										// handler then gets what -1 with no bundle.
										Common.showHintDialog(ctx, msg, true);
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
								} catch (JSONException e) {
									// Reached when the body is not valid JSON; for example an HTML
									// error page returned with some status still arrives here as a
									// non-blank string and fails in parseObject.
									Common.showHintDialog(ctx, "加载失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "加载失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		} else {
			// Offline result for this method, sent with no bundle. Together with getPictureList
			// these are the only methods that send what 100.
			Message m = new Message();
			m.what = 100;
			handler.sendMessage(m);
		}
	}

	/**
	 * 随机图片列表
	 */
	public void getPictureList() {
		// Sends no parameters: the map argument to PostBase is null.
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			RequestTask.getInstance().PostBase(ctx, UrlUtil.getPictureList,
					null, new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										String info = jsonObject
												.getString("list");
										Message m = new Message();
										Bundle bun = new Bundle();
										// The bundle key "picture" differs from the JSON key
										// "list", so the receiver must read "picture" for this
										// call.
										bun.putString("picture", info);
										// Success uses what 2 here, while failures use -1 like the
										// other methods.
										m.what = 2;
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Common.showHintDialog(ctx, msg, true);
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "加载失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "加载失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		} else {
			Message m = new Message();
			m.what = 100;
			handler.sendMessage(m);
		}
	}

	/**
	 * 获取秘社相关信息
	 */
	public void getMiShiNews(String uid) {
		// Unlike the two methods above there is no offline branch: with no network only netWork's
		// toast appears and the handler receives nothing, so a caller waiting on a message for
		// this call waits indefinitely.
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			RequestTask.getInstance().PostBase(ctx, UrlUtil.getMishi, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										// Three top-level fields are forwarded as text under their
										// own names with what 3. Any of them missing arrives as
										// null in the bundle.
										String state = jsonObject.getString("state");
										String fris = jsonObject.getString("fris");
										String lets = jsonObject.getString("lets");
										Message m = new Message();
										Bundle bun = new Bundle();
										bun.putString("state", state);
										bun.putString("fris", fris);
										bun.putString("lets", lets);
										m.what = 3;
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Common.showHintDialog(ctx, msg, true);
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "加载失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "加载失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 获取秘社详情
	 */
	public void getQuanZiInfo(String cid, String type, String pageNum,
			String pageSize) {
		// Requests one page of details for cid. type, pageNum and pageSize are sent exactly as the
		// caller formats them; nothing here checks them for ranges.
		if (netWork()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cid", cid);
			map.put("type", type);
			map.put("pageNum", pageNum);
			map.put("pageSize", pageSize);
			Common.Loading(ctx, "正在加载");
			RequestTask.getInstance().PostBase(ctx, UrlUtil.getQuanZiInfo, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										String comm = jsonObject
												.getString("comm");
										String info = jsonObject
												.getString("tops");
										String page = jsonObject
												.getString("page");
										// "page" is itself a JSON object whose "list" field is
										// pulled out here. If its text is not valid JSON, the
										// JSONException is caught below like a malformed top-level
										// reply.
										String list = JSONObject.parseObject(page)
												.getString("list");
										Message m = new Message();
										Bundle bun = new Bundle();
										bun.putString("tops", info);
										bun.putString("list", list);
										bun.putString("comm", comm);
										// what 0 is also used for success by getQuanziList and
										// other methods, so the bundle keys "tops", "list" and
										// "comm" are what separate this reply for the receiver.
										m.what = 0;
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Common.showHintDialog(ctx, msg, true);
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "加载失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "加载失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 获取帖子详情
	 */
	public void getTieZiInfo(String pid, String type, String pageNum,
			String pageSize) {
		// Like getQuanZiInfo but keyed by pid. Here "page" is forwarded whole as raw text instead
		// of having its "list" extracted, so the receiver parses the page object itself.
		if (netWork()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("pid", pid);
			map.put("type", type);
			map.put("pageNum", pageNum);
			map.put("pageSize", pageSize);
			Common.Loading(ctx, "正在加载");
			RequestTask.getInstance().PostBase(ctx, UrlUtil.getTieZiInfo, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										String post = jsonObject
												.getString("post");
										String datalist = jsonObject
												.getString("datalist");
										String page = jsonObject
												.getString("page");
										Message m = new Message();
										Bundle bun = new Bundle();
										bun.putString("post", post);
										bun.putString("datalist", datalist);
										bun.putString("page", page);
										m.what = 0;
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Common.showHintDialog(ctx, msg, true);
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "加载失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "加载失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 获取评论二级
	 */
	public void getTwoPingLun(String pid, String uid, String cid) {
		// Sends pid, uid and cid together. On success the parent "comment" and its reply "list"
		// are forwarded as raw JSON text with what 0.
		if (netWork()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("pid", pid);
			map.put("uid", uid);
			map.put("cid", cid);
			Common.Loading(ctx, "正在加载");
			RequestTask.getInstance().PostBase(ctx, UrlUtil.getTwoPingLun, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										String comment = jsonObject
												.getString("comment");
										String list = jsonObject
												.getString("list");
										Message m = new Message();
										Bundle bun = new Bundle();
										bun.putString("comment", comment);
										bun.putString("list", list);
										m.what = 0;
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Common.showHintDialog(ctx, msg, true);
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "加载失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "加载失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 发布帖子
	 */
	public void publishTieZi(final Map<String, String> map, final Map<String, File> files) {
		// The only method that uploads files: it calls PostFileBase and passes files as the last
		// argument, where every other method passes null. The caller builds the whole parameter
		// map; nothing is added here.
		if (netWork()) {
			Common.Loading(ctx, "正在发帖");
			RequestTask.getInstance().PostFileBase(ctx, UrlUtil.releasePost,
					map, new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									// "desc" is read and discarded: a non-zero code sends what -1
									// with no dialog, so the receiver alone decides what the user
									// sees.
									jsonObject.getString("desc");
									if ("0".equals(code)) {
										// "inte" is forwarded as text under the same key. genTie
										// and huiFuPingLun forward the same field, under what 7
										// instead of 0.
										String inte = jsonObject
												.getString("inte");
										Message m = new Message();
										Bundle bun = new Bundle();
										bun.putString("inte", inte);
										m.setData(bun);
										m.what = 0;
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "发帖失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "发帖失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, files);
		}
	}

	/**
	 * 跟贴
	 */
	public void genTie(String postId, String content, String userId) {
		// content is placed in the map as the user typed it, while huiFuPingLun URL-encodes its
		// content before sending; any encoding here is left to RequestTask.
		if (netWork()) {
			Common.Loading(ctx, "正在回帖");
			Map<String, String> map = new HashMap<String, String>();
			map.put("postId", postId);
			map.put("content", content);
			map.put("userId", userId);
			RequestTask.getInstance().PostBase(ctx, UrlUtil.gentie, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										String inte = jsonObject
												.getString("inte");
										Bundle bun = new Bundle();
										bun.putString("inte", inte);
										Message m = new Message();
										m.setData(bun);
										// Success for both reply methods is what 7, with "inte" in
										// the bundle.
										m.what = 7;
										handler.sendMessage(m);
									} else {
										// In this error branch the message is queued before the
										// dialog is requested, the reverse of the order in most
										// other methods.
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
										Common.showHintDialog(ctx, msg, true);
									}
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "跟帖失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "跟帖失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 回复评论
	 */
	public void huiFuPingLun(String postId, String commId, String repId,
			String userId, String content) {
		if (netWork()) {
			Common.Loading(ctx, "正在回复");
			Map<String, String> map = new HashMap<String, String>();
			map.put("postId", postId);
			map.put("commId", commId);
			map.put("repId", repId);
			map.put("userId", userId);
			// The one-argument URLEncoder.encode form-encodes with the platform default charset;
			// for example "a b&c" becomes "a+b%26c". The server therefore receives encoded text
			// and must decode it.
			map.put("content", URLEncoder.encode(content));

			RequestTask.getInstance().PostBase(ctx, UrlUtil.huiFuPingLun, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										String inte = jsonObject
												.getString("inte");
										Bundle bun = new Bundle();
										bun.putString("inte", inte);
										Message m = new Message();
										m.setData(bun);
										m.what = 7;
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
										Common.showHintDialog(ctx, msg, true);
									}
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "回复失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "回复失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 删除帖子
	 */
	public void deletePost(String postId) {
		// Success is what 1 with no bundle; deleteFriend, deleteLetter and jubao use the same
		// value.
		if (netWork()) {
			Common.Loading(ctx, "正在删除");
			Map<String, String> map = new HashMap<String, String>();
			map.put("postId", postId);
			RequestTask.getInstance().PostBase(ctx, UrlUtil.deletePost, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 1;
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
									// Runs after either branch, so the server's "desc" is shown
									// whether the delete succeeded or failed. The message has
									// already been queued by then.
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "删除失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "删除失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 获取帖子列表（我的帖子）
	 */
	public void queryPostsByUser(Map<String, String> map) {
		// The caller supplies the full parameter map, so the keys and paging values are decided
		// outside this class. On success only the raw "page" text is sent, with what 0.
		if (netWork()) {
			Common.Loading(ctx, "正在加载");

			RequestTask.getInstance().PostBase(ctx, UrlUtil.queryPostsByUser,
					map, new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									// "desc" is read but discarded; a non-zero code sends what -1
									// with no dialog.
									jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 0;
										String info = jsonObject
												.getString("page");
										Bundle bun = new Bundle();
										bun.putString("page", info);
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "查询失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "查询失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 查询评论列表
	 */
	public void queryCommentsByMe(Map<String, String> map) {
		// Same flow as queryPostsByUser against a different URL: the caller-built map goes out,
		// "page" comes back under what 0, and a non-zero code gives a silent -1.
		if (netWork()) {
			Common.Loading(ctx, "正在查询");

			RequestTask.getInstance().PostBase(ctx, UrlUtil.queryCommentsByMe,
					map, new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 0;
										String info = jsonObject
												.getString("page");
										Bundle bun = new Bundle();
										bun.putString("page", info);
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "查询失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "查询失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 点赞
	 */
	public void getDianZan(String commId, String userId) {
		// No loading indicator is shown here, yet the callback still calls cancelLoading first,
		// just as the others do.
		if (netWork()) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("commId", commId);
			map.put("userId", userId);

			RequestTask.getInstance().PostBase(ctx, UrlUtil.dianZan, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									// Three outcomes instead of two: code "0" gives what 3, code
									// "1" gives what 4, and any other code gives what 5. For
									// example {"code":"2"} maps to 5. Malformed or blank replies
									// also use 5, so this method never sends -1.
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 3;
										handler.sendMessage(m);
									} else if ("1".equals(code)) {
										Message m = new Message();
										m.what = 4;
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = 5;
										handler.sendMessage(m);
									}

									// Shown for all three codes, after the message has been
									// queued.
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "点赞失败！", true);
									Message m = new Message();
									m.what = 5;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "点赞失败！", true);
								Message m = new Message();
								m.what = 5;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 查询好友列表（代聊列表）
	 */
	public void queryFriends(Map<String, String> map) {
		// Caller-built map; success forwards the raw "page" text with what 0. Unlike queryLetters,
		// the server's "desc" is shown after either branch.
		if (netWork()) {
			Common.Loading(ctx, "正在查询");

			RequestTask.getInstance().PostBase(ctx, UrlUtil.queryFriends, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 0;
										String info = jsonObject
												.getString("page");
										Bundle bun = new Bundle();
										bun.putString("page", info);
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "查询失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "查询失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 查询委托列表（代聊列表）
	 */
	public void queryLetters(Map<String, String> map) {
		// Same shape as queryFriends but with no server dialog: "desc" is discarded and only the
		// malformed or blank cases show a fixed hint.
		if (netWork()) {
			Common.Loading(ctx, "正在查询");

			RequestTask.getInstance().PostBase(ctx, UrlUtil.queryLetters, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										String info = jsonObject
												.getString("page");
										Bundle bun = new Bundle();
										bun.putString("page", info);
										m.setData(bun);
										m.what = 0;
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "查询失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "查询失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 查询对话列表
	 */
	public void getDialogue(Map<String, String> map) {
		// Returns the "list" field rather than "page", under the bundle key "list" with what 0,
		// and shows the server's "desc" after either branch.
		if (netWork()) {
			Common.Loading(ctx, "正在查询");

			RequestTask.getInstance().PostBase(ctx, UrlUtil.getDialogue, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 0;
										String info = jsonObject
												.getString("list");
										Bundle bun = new Bundle();
										bun.putString("list", info);
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "查询失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "查询失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 删除友情
	 */
	public void deleteFriend(String fid, String uid) {
		// Sends the friend id and the user id; success is what 1 with no bundle, and the server's
		// "desc" is then shown in every parsed case.
		if (netWork()) {
			Common.Loading(ctx, "正在删除");
			Map<String, String> map = new HashMap<String, String>();
			// deleteLetter uses the same "fid" key for its fid.
			map.put("fid", fid);
			map.put("uid", uid);
			RequestTask.getInstance().PostBase(ctx, UrlUtil.deleteFriend, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 1;
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "删除失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "删除失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 删除委托
	 */
	public void deleteLetter(String fid, String uid) {
		// Same request shape and result codes as deleteFriend against a different URL, so a screen
		// that issues both on one handler cannot tell their replies apart by what alone.
		if (netWork()) {
			Common.Loading(ctx, "正在删除");
			Map<String, String> map = new HashMap<String, String>();
			map.put("fid", fid);
			map.put("uid", uid);
			RequestTask.getInstance().PostBase(ctx, UrlUtil.deleteLetter, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 1;
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "删除失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "删除失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 举报
	 */
	public void jubao(String userId, String uid, String reason) {
		// Sends both ids and the reason text as given. Success is what 1, and the server's "desc"
		// is shown after either branch.
		if (netWork()) {
			Common.Loading(ctx, "正在举报");
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			map.put("uid", uid);
			map.put("reason", reason);
			RequestTask.getInstance().PostBase(ctx, UrlUtil.jubao, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 1;
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "举报失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "举报失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}

	/**
	 * 查看用户信息
	 */
	public void getUserJieMian(String uid, String pageNum, String pageSize) {
		// Success carries two raw JSON texts, "userinfo" and "page", under what 0; the server's
		// "desc" is shown afterwards in both branches.
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			map.put("pageNum", pageNum);
			map.put("pageSize", pageSize);
			RequestTask.getInstance().PostBase(ctx, UrlUtil.otherJieMian, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 0;
										String info = jsonObject
												.getString("userinfo");
										String page = jsonObject
												.getString("page");
										Bundle bun = new Bundle();
										bun.putString("userinfo", info);
										bun.putString("page", page);
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "加载失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "加载失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}
	
	/**
	 * 加好友
	 */
	public void AddFriend(String uid, String fid) {
		// Success uses what 2, unlike the deletes' 1, and the server's "desc" is shown afterwards
		// whatever the code.
		if (netWork()) {
			Common.Loading(ctx, "正在加好友");
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			map.put("fid", fid);
			RequestTask.getInstance().PostBase(ctx, UrlUtil.AddFriend, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 2;
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "加好友失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "加好友失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}
	
	/**
	 * 回复列表
	 */
	public void huiFu(String uid, String pageNum, String pageSize) {
		// Pages through replies for uid; success forwards the raw "page" text under what 0.
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			map.put("pageNum", pageNum);
			map.put("pageSize", pageSize);
			RequestTask.getInstance().PostBase(ctx, UrlUtil.huifu, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 0;
										String page = jsonObject
												.getString("page");
										Bundle bun = new Bundle();
										bun.putString("page", page);
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "加载失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "加载失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}
	
	/**
	 * 聊天列表
	 */
	public void getChatList(String publishLetterid, String receiveLetterid,
			String pageNum, String pageSize) {
		// Both letter ids are sent with the paging values as given; success forwards the raw
		// "page" text under what 0. Its fixed failure text differs from the other list loaders'.
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			Map<String, String> map = new HashMap<String, String>();
			map.put("publishLetterid", publishLetterid);
			map.put("receiveLetterid", receiveLetterid);
			map.put("pageNum", pageNum);
			map.put("pageSize", pageSize);
			RequestTask.getInstance().PostBase(ctx, UrlUtil.chat, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 0;
										String page = jsonObject
												.getString("page");
										Bundle bun = new Bundle();
										bun.putString("page", page);
										m.setData(bun);
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "加载列表失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "加载列表失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}
	
	/**
	 * 发送信息
	 */
	public void sendInfo(String publishLetterid, String content, String receiveLetterid) {
		// content is sent without the URL encoding applied in huiFuPingLun.
		if (netWork()) {
			Common.Loading(ctx, "正在发送");
			Map<String, String> map = new HashMap<String, String>();
			map.put("publishLetterid", publishLetterid);
			map.put("content", content);
			map.put("receiveLetterid", receiveLetterid);
			RequestTask.getInstance().PostBase(ctx, UrlUtil.sendInfo, map,
					new IHandleBack() {
						@Override
						public void iHandleBack(String responseJSONStr) {
							Common.cancelLoading();
							if (StringUtil.isNotBlank(responseJSONStr)) {
								try {
									JSONObject jsonObject = JSONObject
											.parseObject(responseJSONStr);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("desc");
									if ("0".equals(code)) {
										Message m = new Message();
										m.what = 2;
										// On success two hint dialogs are requested in turn: this
										// fixed one, then the server's "desc" after the branch.
										// The message with what 2 is queued between the two
										// requests.
										Common.showHintDialog(ctx, "发送成功", true);
										handler.sendMessage(m);
									} else {
										Message m = new Message();
										m.what = -1;
										handler.sendMessage(m);
									}
									Common.showHintDialog(ctx, msg, true);
								} catch (JSONException e) {
									Common.showHintDialog(ctx, "发送失败！", true);
									Message m = new Message();
									m.what = -1;
									handler.sendMessage(m);
								}
							} else {
								Common.showHintDialog(ctx, "发送失败！", true);
								Message m = new Message();
								m.what = -1;
								handler.sendMessage(m);
							}
						}

					}, null);
		}
	}
}
