package cn.com.ixnonia.main.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.com.ixnonia.main.model.UserInfo;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * User account calls: login, registration, verification code, profile and password changes, push
 * settings, logout, the version check and feedback. Each method posts one request and answers
 * through the handler given to the constructor. As in HttpManagerShop the what codes are chosen per
 * method: 0 is a login, a registration, a profile update, a password change, the push settings, a
 * logout or a sent feedback depending on the caller; 1 is the version check and 2 a saved push
 * setting.
 */
public class HttpManager {

	private Context ctx;
	private Handler handler;
	private String tag = "";

	/**
	 * ctx is used for the connectivity check, toasts, loading and hint dialogs, the "miai"
	 * preferences and every request. handler receives every result message.
	 */
	public HttpManager(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.handler = handler;
	}

	/**
	 * Reports false only when there is no active network at all, with the same toast as the other
	 * managers.
	 */
	private boolean netWork() {
		boolean connected = true;
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connectivity.getActiveNetworkInfo();
		if (net == null) {
			connected = false;
			Toast.makeText(ctx, "无网络连接！", Toast.LENGTH_LONG).show();
		}
		return connected;
	}

	/**
	 * Keeps the signed-in user: the "userinfo" JSON becomes UserControll.user and is cached under
	 * "info" in the "miai" preferences together with the phone and password under "phone" and
	 * "pw", which Welcome reads back to restore or repeat the login.
	 */
	private void saveUser(String info, String phone, String pwd) {
		UserInfo user = JSONObject.parseObject(info, UserInfo.class);
		UserControll.user = user;
		UserControll.isLogin = true;
		SharedPreferences sp = ctx.getSharedPreferences("miai", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("phone", phone);
		ed.putString("pw", pwd);
		ed.putString("info", info);
		ed.commit();
	}

	/**
	 * 登录
	 */
	public void login(final String phone, final String pwd, final boolean show) {
		// show is false for Welcome's silent login: no loading or hint dialog is opened there,
		// since the splash screen closes on its own. The user is stored before what = 0 is sent,
		// so the receiver can already add "inte" to UserControll.user.
		if (netWork()) {
			if (show) {
				Common.Loading(ctx, "正在登录");
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", URLEncoder.encode(phone));
			map.put("password", URLEncoder.encode(pwd));
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.login, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					if (show) {
						Common.cancelLoading();
					}
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								saveUser(jsonObject.getString("userinfo"), phone, pwd);
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("inte", jsonObject.getString("inte"));
								m.what = 0;
								m.setData(bun);
								handler.sendMessage(m);
							} else if (show) {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							if (show) {
								Common.showHintDialog(ctx, "登录失败！", true);
							}
						}
					} else if (show) {
						Common.showHintDialog(ctx, "登录失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 注册
	 */
	public void register(final String phone, final String pwd, String checkCode) {
		// A registration also signs the user in, stored as login does, because the receiver goes
		// straight on to the profile screen, which reads UserControll.user.
		if (netWork()) {
			Common.Loading(ctx, "正在注册");
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", URLEncoder.encode(phone));
			map.put("password", URLEncoder.encode(pwd));
			map.put("checkCode", URLEncoder.encode(checkCode));
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.register, map, new IHandleBack() {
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
								saveUser(jsonObject.getString("userinfo"), phone, pwd);
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
								m.what = 0;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "注册失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "注册失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 获取验证码
	 */
	public void sendCode(String phone) {
		// Only desc is shown. No message is sent, because the caller's what = 0 means a finished
		// registration.
		if (netWork()) {
			Common.Loading(ctx, "正在发送");
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", URLEncoder.encode(phone));
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getVerifyCode, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String msg = jsonObject.getString("desc");
							Common.showHintDialog(ctx, msg, true);
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "获取验证码失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "获取验证码失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 修改密码
	 */
	public void updatePwd(String userId, String oldPwd, final String newPwd, String newPwd2) {
		// Success shows desc, stores the new password under "pw" for the silent login and sends
		// what = 0 with no data. A failure code shows desc and sends nothing.
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			map.put("oldPwd", URLEncoder.encode(oldPwd));
			map.put("newPwd", URLEncoder.encode(newPwd));
			map.put("newPwd2", URLEncoder.encode(newPwd2));
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.updatePwd, map, new IHandleBack() {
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
								SharedPreferences sp = ctx.getSharedPreferences("miai", Context.MODE_PRIVATE);
								SharedPreferences.Editor ed = sp.edit();
								ed.putString("pw", newPwd);
								ed.commit();
								Common.showHintDialog(ctx, msg, true);
								Message m = new Message();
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
	 * 修改用户信息
	 */
	public void updateInfo(Map<String, String> map, Map<String, Bitmap> files) {
		// files is never null here, so the request always goes out as a multipart upload, with the
		// avatar under "files" when one was picked. The text fields travel as UTF-8 parts and are
		// sent as given. Success sends what = 0 with the "userinfo" object and "inte" as JSON
		// strings; the receiver copies them into UserControll.user.
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.updateUser, map, new IHandleBack() {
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
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("userinfo", jsonObject.getString("userinfo"));
								bun.putString("inte", jsonObject.getString("inte"));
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
			}, files);
		}
	}

	/**
	 * 获取推送信息
	 */
	public void getPushset(String userId) {
		// Success sends what = 0 with the "info" object as a JSON string. Failure sends -1.
		if (netWork()) {
			Common.Loading(ctx, "正在加载");
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.getPushset, map, new IHandleBack() {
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
								String info = jsonObject.getString("info");
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("info", info);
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
	 * 推送设置
	 */
	public void setInfo(String userId, String isopen, String ispostbyreply, String isreplybyreply,
			String iscommentsbyreply, String isdisturb, String startTime, String endTime) {
		// Sent as the screen closes, so no loading dialog is opened. Success sends what = 2 with
		// no data. A failure code shows desc and sends nothing.
		if (netWork()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			map.put("isopen", isopen);
			map.put("ispostbyreply", ispostbyreply);
			map.put("isreplybyreply", isreplybyreply);
			map.put("iscommentsbyreply", iscommentsbyreply);
			map.put("isdisturb", isdisturb);
			map.put("startTime", startTime);
			map.put("endTime", endTime);
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.setPush, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("desc");
							if ("0".equals(code)) {
								Message m = new Message();
								m.what = 2;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "设置失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "设置失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 退出登录
	 */
	public void getTuiChu(String userId) {
		// Success shows desc and sends what = 0 with no data; the receiver clears UserControll and
		// the cached "info". A failure code shows desc and sends nothing.
		if (netWork()) {
			Common.Loading(ctx, "正在退出");
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.userLogout, map, new IHandleBack() {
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
								m.what = 0;
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "退出失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "退出失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 软件升级
	 */
	public void versionDetection(String type, String version) {
		// Success sends what = 1 with the "version" text and the download "address". Any other
		// code, such as "already up to date", only shows desc.
		if (netWork()) {
			Common.Loading(ctx, "正在检查");
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", type);
			map.put("version", version);
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.versionDetection, map, new IHandleBack() {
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
								Message m = new Message();
								Bundle bun = new Bundle();
								bun.putString("version", jsonObject.getString("version"));
								bun.putString("address", jsonObject.getString("address"));
								m.what = 1;
								m.setData(bun);
								handler.sendMessage(m);
							} else {
								Common.showHintDialog(ctx, msg, true);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "检查更新失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "检查更新失败！", true);
					}
				}
			}, null);
		}
	}

	/**
	 * 意见反馈
	 */
	public void userBack(String userId, String content) {
		// Success shows desc and sends what = 0 with no data; the receiver closes the screen. A
		// failure code shows desc and sends nothing.
		if (netWork()) {
			Common.Loading(ctx, "正在提交");
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			map.put("content", URLEncoder.encode(content));
			RequestTask.getInstance().PostBase(this.ctx, UrlUtil.userBack, map, new IHandleBack() {
				@Override
				public void iHandleBack(String responseJSONStr) {
					Common.cancelLoading();
					if (StringUtil.isNotBlank(responseJSONStr)) {
						Log.i(tag, responseJSONStr);
						try {
							JSONObject jsonObject = JSONObject.parseObject(responseJSONStr);
							Common.showHintDialog(ctx, jsonObject.getString("desc"), true);
							if ("0".equals(jsonObject.getString("code"))) {
								Message m = new Message();
								m.what = 0;
								handler.sendMessage(m);
							}
						} catch (JSONException e) {
							Common.showHintDialog(ctx, "提交失败！", true);
						}
					} else {
						Common.showHintDialog(ctx, "提交失败！", true);
					}
				}
			}, null);
		}
	}
}
