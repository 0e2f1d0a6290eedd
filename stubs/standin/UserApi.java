// Stand-in for the app's server: the account endpoints (/userinterface/*, /interface/versionDetection)
// that util/HttpManager calls.
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class UserApi {

	/** Points for the first login of a day. */
	static final int LOGIN_POINTS = 2;
	/** Points for the first time name, city and age are all filled in. */
	static final int PROFILE_POINTS = 10;

	private static final Random random = new Random();

	static void register(final StandInServer s) {

		s.on("/userinterface/getCode.json", r -> {
			String phone = r.p("phone");
			if (phone == null || phone.trim().length() == 0) {
				return StandInServer.fail("请输入手机号！");
			}
			// The SMS service is outside: the code is kept per phone and shown in desc instead.
			String code = String.format("%06d", random.nextInt(1000000));
			codes(s).put(phone.trim(), code);
			System.out.println("stand-in SMS to " + phone.trim() + ": " + code);
			return StandInServer.ok("desc", "验证码已发送：" + code);
		});

		s.on("/userinterface/regist.json", r -> {
			String phone = trim(r.p("phone"));
			String pwd = r.p("password");
			if (phone == null || phone.length() == 0 || pwd == null || pwd.length() == 0) {
				return StandInServer.fail("请输入手机号和密码！");
			}
			if (byPhone(s, phone) != null) {
				return StandInServer.fail("该手机号已注册！");
			}
			String sent = codes(s).getString(phone);
			if (sent == null) {
				return StandInServer.fail("请先获取验证码！");
			}
			if (!sent.equals(trim(r.p("checkCode")))) {
				return StandInServer.fail("验证码错误！");
			}
			codes(s).remove(phone);
			JSONObject u = new JSONObject(true);
			u.put("userId", s.nextId("users"));
			u.put("phone", phone);
			u.put("password", pwd);
			u.put("name", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
			u.put("head", "");
			u.put("gender", 1);
			u.put("age", null);
			u.put("height", "5");
			u.put("address", "");
			u.put("integral", 0);
			u.put("level", 1);
			u.put("touxian", title(s, 1));
			u.put("ban", false);
			u.put("lastLogin", today());
			JSONObject push = new JSONObject(true);
			push.put("isopen", 0);
			push.put("iscommentsbyreply", 0);
			push.put("isreplybyreply", 0);
			push.put("ispostbyreply", 0);
			push.put("isdisturb", 1);
			push.put("startTime", "21:00");
			push.put("endTime", "07:00");
			u.put("pushset", push);
			s.arr("users").add(u);
			return StandInServer.ok("desc", "注册成功！", "userinfo", info(s, u), "inte", "0");
		});

		s.on("/userinterface/userLogin.json", r -> {
			String phone = trim(r.p("phone"));
			String pwd = r.p("password");
			JSONObject u = phone == null ? null : byPhone(s, phone);
			if (u == null || pwd == null || !pwd.equals(u.getString("password"))) {
				return StandInServer.fail("手机号或密码错误！");
			}
			// userinfo carries the points before this login's award; the client adds inte itself.
			JSONObject info = info(s, u);
			int inte = 0;
			if (!today().equals(u.getString("lastLogin"))) {
				u.put("lastLogin", today());
				inte = LOGIN_POINTS;
				addIntegral(s, u, inte);
			}
			return StandInServer.ok("desc", "登录成功！", "userinfo", info, "inte", inte + "");
		});

		s.on("/userinterface/updateUser.json", r -> {
			JSONObject u = s.user(r.i("userId", 0));
			if (u == null) {
				return StandInServer.fail("用户不存在！");
			}
			for (String k : new String[] { "name", "height", "address" }) {
				if (r.p(k) != null) {
					u.put(k, r.p(k));
				}
			}
			for (String k : new String[] { "gender", "age" }) {
				if (r.p(k) != null && r.p(k).trim().length() > 0) {
					u.put(k, Integer.parseInt(r.p(k).trim()));
				}
			}
			String field = r.files.containsKey("files") ? "files" : (r.files.isEmpty() ? null : r.files.keySet().iterator().next());
			if (field != null && r.files.get(field).length > 0) {
				u.put("head", s.keep(r.files.get(field), r.fileNames.get(field)));
			}
			JSONObject info = info(s, u);
			int inte = 0;
			if (!u.getBooleanValue("profileDone") && notBlank(u.getString("name")) && notBlank(u.getString("address"))
					&& u.get("age") != null) {
				u.put("profileDone", true);
				inte = PROFILE_POINTS;
				addIntegral(s, u, inte);
			}
			return StandInServer.ok("desc", "修改成功！", "userinfo", info, "inte", inte + "");
		});

		s.on("/userinterface/updateUserPwd.json", r -> {
			JSONObject u = s.user(r.i("userId", 0));
			if (u == null) {
				return StandInServer.fail("用户不存在！");
			}
			String old = r.p("oldPwd");
			String news = r.p("newPwd");
			String news2 = r.p("newPwd2");
			if (old == null || !old.equals(u.getString("password"))) {
				return StandInServer.fail("原密码错误！");
			}
			if (news == null || news.length() == 0 || (news2 != null && !news2.equals(news))) {
				return StandInServer.fail("两次输入的新密码不一致！");
			}
			u.put("password", news);
			return StandInServer.ok("desc", "修改成功！");
		});

		s.on("/userinterface/getPushset.json", r -> {
			JSONObject u = s.user(r.i("userId", 0));
			if (u == null) {
				return StandInServer.fail("用户不存在！");
			}
			return StandInServer.ok("info", u.getJSONObject("pushset"));
		});

		s.on("/userinterface/setPush.json", r -> {
			JSONObject u = s.user(r.i("userId", 0));
			if (u == null) {
				return StandInServer.fail("用户不存在！");
			}
			JSONObject push = u.getJSONObject("pushset");
			for (String k : new String[] { "isopen", "ispostbyreply", "isreplybyreply", "iscommentsbyreply", "isdisturb" }) {
				if (r.p(k) != null && r.p(k).trim().length() > 0) {
					push.put(k, Integer.parseInt(r.p(k).trim()));
				}
			}
			for (String k : new String[] { "startTime", "endTime" }) {
				if (r.p(k) != null && r.p(k).length() > 0) {
					push.put(k, r.p(k));
				}
			}
			return StandInServer.ok("desc", "设置成功");
		});

		s.on("/userinterface/userLogout.json", r -> {
			JSONObject u = s.user(r.i("userId", 0));
			if (u == null) {
				return StandInServer.fail("用户不存在！");
			}
			return StandInServer.ok("desc", "已退出登录");
		});

		s.on("/userinterface/userBack.json", r -> {
			String content = r.p("content");
			if (content == null || content.trim().length() == 0) {
				return StandInServer.fail("请输入反馈内容！");
			}
			JSONObject f = new JSONObject(true);
			f.put("id", s.nextId("feedbacks"));
			f.put("userId", r.i("userId", 0));
			f.put("content", content);
			f.put("createTime", now());
			s.arr("feedbacks").add(f);
			return StandInServer.ok("desc", "感谢您的反馈！");
		});

		s.on("/interface/versionDetection.json", r -> {
			JSONObject app = s.db.getJSONObject("app");
			String have = r.p("version");
			if (have != null && compare(app.getString("version"), have) <= 0) {
				return StandInServer.fail("已是最新版本");
			}
			return StandInServer.ok("version", "发现新版本" + app.getString("version") + "\n" + app.getString("note"),
					"address", s.base() + "/app/" + app.getString("apk"));
		});
	}

	/** The user as the client's UserInfo reads it (no phone or password). */
	static JSONObject info(StandInServer s, JSONObject u) {
		JSONObject o = new JSONObject(true);
		o.put("userId", u.getIntValue("userId"));
		o.put("name", u.getString("name"));
		o.put("head", s.img(u.getString("head")));
		o.put("gender", u.getIntValue("gender"));
		o.put("age", u.getInteger("age"));
		o.put("height", u.getString("height") == null ? "5" : u.getString("height"));
		o.put("address", u.getString("address") == null ? "" : u.getString("address"));
		o.put("level", u.getIntValue("level"));
		o.put("integral", u.getIntValue("integral"));
		o.put("touxian", u.getString("touxian"));
		o.put("ban", u.getBooleanValue("ban"));
		return o;
	}

	/** Adds points; every 100 points is one level, whose title comes from data.json "titles". */
	static void addIntegral(StandInServer s, JSONObject u, int points) {
		int integral = u.getIntValue("integral") + points;
		u.put("integral", integral);
		int level = integral / 100 + 1;
		u.put("level", level);
		u.put("touxian", title(s, level));
	}

	static String title(StandInServer s, int level) {
		JSONArray titles = s.db.getJSONArray("titles");
		return titles.getString(Math.min(level, titles.size()) - 1);
	}

	static JSONObject byPhone(StandInServer s, String phone) {
		JSONArray users = s.arr("users");
		for (int i = 0; i < users.size(); i++) {
			if (phone.equals(users.getJSONObject(i).getString("phone"))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** Codes sent by getCode, per phone; kept in memory only. */
	private static JSONObject codes(StandInServer s) {
		JSONObject c = s.db.getJSONObject("smsCodes");
		if (c == null) {
			c = new JSONObject();
			s.db.put("smsCodes", c);
		}
		return c;
	}

	private static String trim(String v) {
		return v == null ? null : v.trim();
	}

	private static boolean notBlank(String v) {
		return v != null && v.trim().length() > 0;
	}

	/** Compares dotted versions number by number: "1.10" is newer than "1.9". */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0;
			int q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
