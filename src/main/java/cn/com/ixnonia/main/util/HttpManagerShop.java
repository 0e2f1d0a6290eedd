/*
 * Wraps the shop's server calls for the UI. Each public method checks connectivity, usually opens
 * a loading indicator, and posts a parameter map through the RequestTask singleton to a UrlUtil
 * endpoint. The JSON reply is parsed in an IHandleBack callback. A reply with "code" equal to "0"
 * is a success: chosen fields are copied as strings into a Bundle on a Message sent to the Handler
 * given at construction, and `what` tells the caller which result arrived. Other codes and
 * unreadable replies show a hint dialog. Every call shares one context and one handler, so results
 * from overlapping calls reach the same handler.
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpManagerShop {

	/**
	 * Used for the connectivity lookup, toasts and hint dialogs, and passed to every PostBase
	 * call, so it must stay valid until the last callback has run.
	 */
	private Context ctx;
	/**
	 * Receives every result Message. A caller that drives several methods with one handler must
	 * tell results apart by `what`, and some values repeat: 3 comes from addLike, getSearch and
	 * cancelOrder, and 0 from many methods.
	 */
	private Handler handler;
	private String tag = "";
	public int mystate = 0;
	public boolean netConnection;
	private SharedPreferences sp;

	public HttpManagerShop(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.handler = handler;
	}

	/**
	 * Gate called first by every public method; a false result means no request is made.
	 */
	private boolean netWork() {
		// The cast relies on CONNECTIVITY_SERVICE returning a ConnectivityManager, and it needs
		// ctx to be non-null.
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connectivity.getActiveNetworkInfo();
		// Offline means getActiveNetworkInfo returned null; any non-null NetworkInfo yields true
		// whatever its connection state.
		if (net == null) {
			// This toast is the only feedback when offline
			// for every method except getIndex and FenLei, which also send what = 100.
			Toast.makeText(ctx, "无网络连接！", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;

	}

	/**
	 * 首页加载
	 */
	public void getIndex() {
		// Home-page load. It opens no loading indicator itself, but the callback still calls
		// cancelLoading.
		if (netWork()) {
			// The params map is null because the home request carries no parameters.
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getHome, null, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					// cancelLoading runs before any branch, so the indicator closes on success,
					// error codes, empty bodies and parse failures alike.
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							// A body that is not valid JSON throws JSONException here, which the
							// catch below turns into the failure dialog plus what = -1.
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							// Comparing with the literal on the left is null-safe: a reply without
							// "code" yields null and falls into the error branch instead of
							// throwing.
							if ("0".equals(code)) {
								// The list is passed on as JSON text, so the handler has to parse
								// it into objects itself.
								String info = jsonObject.getString("list");
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("list", info);
								m.what = 0;
								m.setData(bun);
								handler.sendMessage(m);
							} else {
								// Shows the server's "desc" text, then also sends what = -1 so the
								// handler learns of the failure as well as the user.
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
			// Offline path: besides the toast from netWork, the handler gets what = 100, a value
			// no online branch uses.
			Message m = new Message();
			m.what = 100;
			handler.sendMessage(m);
		}
	}

	/**
	 * 商品列表加载
	 */
	public void getProList(Map<String, String> map) {
		// Paged product list. The caller builds the whole parameter map, so its keys must match
		// what the getProList endpoint expects.
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getProList, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								// The "page" field is forwarded under the same key "page", unlike
								// several methods below that rename it.
								String info = jsonObject.getString("page");
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("page", info);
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
	 * 商品详细信息加载
	 */
	public void getProInfo(int id, int uid) {
		// Product detail. The two ints become decimal strings, e.g. id 42 and uid 7 give pid "42"
		// and uid "7".
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			Map<String, String> map = new HashMap<String, String>();
			map.put("pid", id + "");
			map.put("uid", uid + "");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getProInfo, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								String info = jsonObject.getString("product");
								Message m = new Message();
								Bundle bun = new Bundle();
								// The "product" field is stored under the key "object", so the
								// handler must read "object", not "product".
								bun.putString("object", info);
								bun.putString("ary", jsonObject.getString("ary"));
								// getIntValue gives 0 when "res" is absent or null, so the handler
								// cannot tell a missing value from a real 0.
								bun.putInt("res", jsonObject.getIntValue("res"));
								m.what = 0;
								m.setData(bun);
								handler.sendMessage(m);
							} else {
								// Unlike getIndex, failures here only show a dialog; no message
								// reaches the handler.
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "获取商品信息失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "获取商品信息失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 分类
	 */
	public void FenLei(String typeid) {
		// Category listing, keyed by the typeid string. It follows the getIndex pattern, with what
		// = -1 on failure and what = 100 when offline.
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			Map<String, String> map = new HashMap<String, String>();
			// typeid is put into the map as given, with no null or blank check.
			map.put("typeid", typeid);
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getTwoProList, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								String info = jsonObject.getString("list");
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("list", info);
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
		} else {
			Message m = new Message();
			m.what = 100;
			handler.sendMessage(m);
		}
	}

	/**
	 * 评论列表加载
	 */
	public void getCommentList(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getCommentList, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								// The comment page arrives as "page" but is stored under "list"
								// with what = 1, letting it share a handler with other
								// detail-screen results.
								String info = jsonObject.getString("page");
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("list", info);
								m.what = 1;
								m.setData(bun);
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "获取评价列表失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "获取评价列表失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 收藏
	 */
	public void addLike(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.addLike, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							// Two success-like codes are handled: "0" sends what = 3 and "1" sends
							// what = 6, both after showing desc. Any other code, or a missing one,
							// gives no dialog and no message.
							if ("0".equals(code)) {
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								m.what = 3;
								handler.sendMessage(m);
							}
							// A separate if rather than else-if; code cannot equal both "0" and
							// "1", so only one branch ever runs.
							if ("1".equals(code)) {
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								m.what = 6;
								handler.sendMessage(m);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "收藏失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "收藏失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 推荐列表加载
	 */
	public void getRecommentList(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getRecommentList, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								String info = jsonObject.getString("page");
								// The desc dialog is shown even on success, before the list is
								// forwarded with what = 2.
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("list", info);
								m.what = 2;
								m.setData(bun);
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "获取推荐列表失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "获取推荐列表失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * Search with paging. pageNum and pageSize are passed as the caller's strings, e.g. "1" and
	 * "10", without validation.
	 */
	public void getSearch(String name, String pageNum, String pageSize) {
		if (netWork()) {
			Common.Loading(ctx, "正在搜索");
			Map<String, String> map = new HashMap<String, String>();
			// The one-argument URLEncoder.encode uses the platform default charset and turns
			// spaces into "+", so "red tea" is sent as "red+tea".
			map.put("name", URLEncoder.encode(name));
			map.put("pageNum", pageNum);
			map.put("pageSize", pageSize);
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getsearch, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								String info = jsonObject.getString("page");
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("list", info);
								// Results are stored under "list" with what = 3.
								m.what = 3;
								m.setData(bun);
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "获取搜索列表失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "获取搜索列表失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 规格列表加载
	 */
	public void getSpecific(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getSpecific, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								// The spec list is forwarded under "list" with what = 4.
								String info = jsonObject.getString("list");
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("list", info);
								m.what = 4;
								m.setData(bun);
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "获取规格列表失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "获取规格列表失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 提交订单
	 */
	public void submitOrder(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.submitOrder, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							// Only code "0" is handled: the order id is passed on as text under
							// "orderid" with what = 0. Any other code ends the callback with no
							// dialog and no message.
							if ("0".equals(code)) {
								String info = jsonObject.getString("orderid");
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("orderid", info);
								m.what = 0;
								m.setData(bun);
								handler.sendMessage(m);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "提交订单失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "提交订单失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 取消订单
	 */
	public void cancelOrder(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.cancelOrder, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								// A successful cancel is reported with what = 3 and no Bundle.
								m.what = 3;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "取消订单失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "取消订单失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 删除订单
	 */
	public void delOrder(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.delOrder, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								// A successful delete is reported with what = 6 and no Bundle.
								m.what = 6;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "删除订单失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "删除订单失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 确认收货
	 */
	public void querenshouhuo(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.shouhuo, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						// Logs under its own fixed tag rather than the tag field.
						Log.d("miao", responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								// A confirmed receipt is reported with what = 4 and no Bundle.
								m.what = 4;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "确认收货失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "确认收货失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 支付订单
	 */
	public void payOrder(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.payOrder, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								jsonObject.getInteger("orderid").intValue();
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								// what = 5 carries no Bundle; the handler only learns that payment
								// was accepted.
								m.what = 5;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "订单支付失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "订单支付失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 获取单独订单信息
	 */
	public void getOrderInfo(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getOrder, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								// Both the order object and its item list are forwarded as JSON
								// text under "order" and "list" with what = 1.
								String info = jsonObject.getString("order");
								String list = jsonObject.getString("list");
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("order", info);
								bun.putString("list", list);
								m.setData(bun);
								// Setting `what` after setData makes no difference; both are read
								// only when the handler runs.
								m.what = 1;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "获取订单失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "获取订单失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 获取订单列表
	 */
	public void getOrderList(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.queryOrderList, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								String info = jsonObject.getString("page");
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								Bundle bun = new Bundle();
								// The order page is stored under "order" with what = 1.
								// getLikeList uses the same key and value, so a handler shared by
								// both cannot tell them apart.
								bun.putString("order", info);
								m.setData(bun);
								m.what = 1;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "获取订单列表失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "获取订单列表失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 获取收藏列表
	 */
	public void getLikeList(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.collectProductList, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								String info = jsonObject.getString("page");
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								Bundle bun = new Bundle();
								// The collection page goes under the key "order" with what = 1,
								// matching getOrderList.
								bun.putString("order", info);
								m.setData(bun);
								m.what = 1;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "获取收藏列表失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "获取收藏列表失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 获取地址
	 */
	public void getAddress(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getAddress, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								// The address is forwarded as JSON text under "address" with what
								// = 1, after the desc dialog.
								String info = jsonObject.getString("address");
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("address", info);
								m.setData(bun);
								m.what = 1;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "获取地址失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "获取地址失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 修改地址
	 */
	public void updateAddress(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.updateAddress, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								// The updated address comes back under "address" with what = 0,
								// which distinguishes it from getAddress's what = 1 on a shared
								// handler.
								String info = jsonObject.getString("address");
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("address", info);
								m.what = 0;
								m.setData(bun);
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "修改失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "修改失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 评价商品
	 */
	public void evaProduct(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.evaProduct, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								// A successful review is reported with what = 0 and no Bundle.
								m.what = 0;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "修改失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "修改失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 支付
	 */
	public void pay(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.pay, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							// Five payment fields are copied as strings for the handler, which
							// builds the payment request from them. A field missing from the reply
							// becomes null in the Bundle.
							if ("0".equals(code)) {
								String out_trade_no = jsonObject.getString("out_trade_no");
								String subject = jsonObject.getString("subject");
								String body = jsonObject.getString("body");
								// fee stays as the server's text, e.g. "0.01", so no
								// floating-point rounding happens here.
								String fee = jsonObject.getString("fee");
								String notify_url = jsonObject.getString("notify_url");
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("out_trade_no", out_trade_no);
								bun.putString("subject", subject);
								bun.putString("body", body);
								bun.putString("fee", fee);
								bun.putString("notify_url", notify_url);
								m.setData(bun);
								m.what = 0;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "支付失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "支付失败！", true);
					}
				}
			}, null);
		}
	}

	// 调微信接口
	public void payWei(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.payWei, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							// Four fields are forwarded for this payment path; the amount arrives
							// as "total_fee", not "fee" as in pay.
							if ("0".equals(code)) {
								String notify_url = jsonObject.getString("notify_url");
								String out_trade_no = jsonObject.getString("out_trade_no");
								String body = jsonObject.getString("body");
								String total_fee = jsonObject.getString("total_fee");
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("notify_url", notify_url);
								bun.putString("out_trade_no", out_trade_no);
								bun.putString("body", body);
								bun.putString("total_fee", total_fee);
								m.setData(bun);
								m.what = 0;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "支付失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "支付失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 支付回调
	 */
	public void payNotify(Map<String, String> map) {
		if (netWork()) {
			Common.Loading(ctx, "稍等。。。。。。");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.paynotify, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							Log.d("00-----------------00", code);
							String msg = jsonObject.getString("desc");
							// On success the handler gets what = 8 with an empty Bundle and the
							// desc dialog is shown; the message is sent before the dialog is
							// opened.
							if ("0".equals(code)) {
								Message m = new Message();
								Bundle bun = new Bundle();
								m.setData(bun);
								// 8 is used by no other method here, so a handler that shares
								// other calls can recognise the payment-notify result.
								m.what = 8;
								handler.sendMessage(m);
								Common.showHintDialog(ctx, msg, true);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "支付失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "支付失败！", true);
					}
				}
			}, null);
		}
	}

}
