// Stand-in for the app's server: the shop endpoints (/interface/initHome, /productinterface/*) that
// util/HttpManagerShop calls.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ShopApi {

	static void register(final StandInServer s) {

		s.on("/interface/initHome.json", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject h : objects(s.arr("homes"))) {
				JSONObject o = new JSONObject(true);
				o.put("type", h.getIntValue("type"));
				o.put("images", s.img(h.getString("images")));
				o.put("value", h.getIntValue("value"));
				o.put("name", h.getString("name"));
				o.put("state", h.getIntValue("state"));
				list.add(o);
			}
			return StandInServer.ok("list", list);
		});

		// The sub-types of one of the six top types (7 to 12).
		s.on("/productinterface/queryTypes.json", r -> {
			int typeid = r.i("typeid", 0);
			JSONArray list = new JSONArray();
			for (JSONObject t : objects(s.arr("types"))) {
				if (t.getIntValue("parent") == typeid) {
					JSONObject o = new JSONObject(true);
					o.put("id", t.getIntValue("id"));
					o.put("name", t.getString("name"));
					o.put("images", s.img(t.getString("images")));
					list.add(o);
				}
			}
			return StandInServer.ok("list", list);
		});

		// orderType: 0 as listed, 1/2 sales high/low, 3/4 newest/oldest, 5/6 price low/high.
		s.on("/productinterface/queryProductList.json", r -> {
			int typeid = r.i("typeid", 0);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject p : objects(s.arr("products"))) {
				if (typeid == 0 || inType(s, p, typeid)) {
					found.add(p);
				}
			}
			Comparator<JSONObject> by = null;
			switch (r.i("orderType", 0)) {
			case 1:
				by = Comparator.comparingInt((JSONObject p) -> p.getIntValue("sales")).reversed();
				break;
			case 2:
				by = Comparator.comparingInt((JSONObject p) -> p.getIntValue("sales"));
				break;
			case 3:
				by = Comparator.comparing((JSONObject p) -> p.getString("createTime")).reversed();
				break;
			case 4:
				by = Comparator.comparing((JSONObject p) -> p.getString("createTime"));
				break;
			case 5:
				by = Comparator.comparingDouble((JSONObject p) -> p.getDoubleValue("saleprice"));
				break;
			case 6:
				by = Comparator.comparingDouble((JSONObject p) -> p.getDoubleValue("saleprice")).reversed();
				break;
			default:
				break;
			}
			if (by != null) {
				Collections.sort(found, by);
			}
			JSONArray all = new JSONArray();
			for (JSONObject p : found) {
				all.add(row(s, p));
			}
			return StandInServer.ok("page", StandInServer.page(all, r));
		});

		s.on("/productinterface/getProduct.json", r -> {
			JSONObject p = product(s, r.i("pid", 0));
			if (p == null) {
				return StandInServer.fail("商品不存在！");
			}
			JSONObject o = row(s, p);
			StringBuilder banner = new StringBuilder();
			for (String k : p.getJSONArray("banner").toJavaList(String.class)) {
				banner.append(s.img(k)).append(";");
			}
			o.put("banner", banner.toString());
			JSONArray ary = new JSONArray();
			for (String k : p.getJSONArray("details").toJavaList(String.class)) {
				ary.add(s.img(k));
			}
			for (int i = 0; i < ary.size() && i < 9; i++) {
				o.put("details" + (i + 1), ary.getString(i));
			}
			o.put("details", ary.isEmpty() ? "" : ary.getString(0));
			for (String k : new String[] { "security", "intro", "param", "privacy", "aftersale", "qa" }) {
				o.put(k, s.img(p.getString(k)));
			}
			// ProductInfoAct fills sixteen picture slots, one entry each; blank entries stay hidden.
			while (ary.size() < 16) {
				ary.add("");
			}
			int res = liked(s, r.i("uid", 0), p.getIntValue("id")) != null ? 1 : 0;
			return StandInServer.ok("product", o, "ary", ary, "res", res);
		});

		s.on("/productinterface/getSpecific.json", r -> {
			JSONObject p = product(s, r.i("pid", 0));
			if (p == null) {
				return StandInServer.fail("商品不存在！");
			}
			return StandInServer.ok("list", p.getJSONArray("specs"));
		});

		// A toggle: code "1" when the product is now in the favourites, "0" when it was just removed.
		// Refusals use code "2", which the client neither reads as added nor as removed.
		s.on("/productinterface/collectProduct.json", r -> {
			int uid = r.i("uid", 0);
			JSONObject p = product(s, r.i("pid", 0));
			if (s.user(uid) == null) {
				JSONObject o = StandInServer.fail("请先登录！");
				o.put("code", "2");
				return o;
			}
			if (p == null) {
				JSONObject o = StandInServer.fail("商品不存在！");
				o.put("code", "2");
				return o;
			}
			JSONObject c = liked(s, uid, p.getIntValue("id"));
			if (c != null) {
				s.arr("collects").remove(c);
				return StandInServer.ok("desc", "已取消收藏");
			}
			c = new JSONObject(true);
			c.put("id", s.nextId("collects"));
			c.put("uid", uid);
			c.put("pid", p.getIntValue("id"));
			s.arr("collects").add(c);
			JSONObject o = StandInServer.ok("desc", "收藏成功");
			o.put("code", "1");
			return o;
		});

		s.on("/productinterface/collectProductList.json", r -> {
			int uid = r.i("uid", 0);
			JSONArray all = new JSONArray();
			List<JSONObject> collects = objects(s.arr("collects"));
			for (int i = collects.size() - 1; i >= 0; i--) {
				JSONObject c = collects.get(i);
				JSONObject p = product(s, c.getIntValue("pid"));
				if (c.getIntValue("uid") == uid && p != null) {
					JSONObject o = new JSONObject(true);
					o.put("id", c.getIntValue("id"));
					o.put("productId", p.getIntValue("id"));
					o.put("name", p.getString("name"));
					o.put("images", s.img(p.getString("images")));
					o.put("sales", p.getIntValue("sales"));
					o.put("price", p.get("price"));
					o.put("saleprice", p.get("saleprice"));
					all.add(o);
				}
			}
			return StandInServer.ok("desc", "获取成功", "page", StandInServer.page(all, r));
		});

		// Others of the same top type (7 to 12) first, then the rest, each by sales.
		s.on("/productinterface/queryProductByRecom.json", r -> {
			int pid = r.i("pid", 0);
			JSONObject me = product(s, pid);
			List<Integer> mine = new ArrayList<Integer>();
			if (me != null) {
				for (int t : me.getJSONArray("types").toJavaList(Integer.class)) {
					JSONObject type = type(s, t);
					if (type != null && type.getIntValue("parent") >= 0) {
						mine.add(top(s, t));
					}
				}
			}
			List<JSONObject> same = new ArrayList<JSONObject>();
			List<JSONObject> rest = new ArrayList<JSONObject>();
			for (JSONObject p : objects(s.arr("products"))) {
				if (p.getIntValue("id") == pid) {
					continue;
				}
				boolean near = false;
				for (int t : p.getJSONArray("types").toJavaList(Integer.class)) {
					near |= mine.contains(top(s, t));
				}
				(near ? same : rest).add(p);
			}
			Comparator<JSONObject> bySales = Comparator.comparingInt((JSONObject p) -> p.getIntValue("sales")).reversed();
			Collections.sort(same, bySales);
			Collections.sort(rest, bySales);
			JSONArray all = new JSONArray();
			for (JSONObject p : same) {
				all.add(row(s, p));
			}
			for (JSONObject p : rest) {
				all.add(row(s, p));
			}
			return StandInServer.ok("desc", "获取成功", "page", StandInServer.page(all, r));
		});

		s.on("/productinterface/queryLike.json", r -> {
			String name = r.p("name") == null ? "" : r.p("name").trim().toLowerCase();
			JSONArray all = new JSONArray();
			for (JSONObject p : objects(s.arr("products"))) {
				if (p.getString("name").toLowerCase().contains(name)) {
					JSONObject o = new JSONObject(true);
					o.put("id", p.getIntValue("id"));
					o.put("images", s.img(p.getString("images")));
					o.put("name", p.getString("name"));
					o.put("sales", p.getIntValue("sales"));
					o.put("price", p.get("price"));
					o.put("saleprice", p.get("saleprice"));
					all.add(o);
				}
			}
			return StandInServer.ok("page", StandInServer.page(all, r));
		});

		// degree: 0 all, 1 非常满意, 2 基本满意, 3 不满意. The counts and rates cover all the product's
		// reviews; du is the share of 非常满意 and 基本满意 together.
		s.on("/productinterface/queryCommentList.json", r -> {
			int pid = r.i("pid", 0);
			int degree = r.i("degree", 0);
			int[] count = new int[4];
			JSONArray all = new JSONArray();
			List<JSONObject> reviews = objects(s.arr("reviews"));
			for (int i = reviews.size() - 1; i >= 0; i--) {
				JSONObject c = reviews.get(i);
				if (c.getIntValue("pid") != pid) {
					continue;
				}
				int d = c.getIntValue("degree");
				count[0]++;
				if (d >= 1 && d <= 3) {
					count[d]++;
				}
				if (degree == 0 || degree == d) {
					JSONObject u = s.user(c.getIntValue("uid"));
					JSONObject o = new JSONObject(true);
					o.put("id", c.getIntValue("id"));
					o.put("uid", c.getIntValue("uid"));
					o.put("name", u != null ? u.getString("name") : "");
					o.put("head", u != null ? s.img(u.getString("head")) : "");
					o.put("content", c.getString("content"));
					o.put("degree", d);
					o.put("createTime", c.getString("createTime"));
					o.put("sname", c.getString("sname") == null ? "" : c.getString("sname"));
					all.add(o);
				}
			}
			JSONObject page = StandInServer.page(all, r);
			page.put("zcount", count[0]);
			page.put("gcount", count[1]);
			page.put("vcount", count[2]);
			page.put("bcount", count[3]);
			page.put("good", percent(count[1], count[0]));
			page.put("very", percent(count[2], count[0]));
			page.put("bad", percent(count[3], count[0]));
			page.put("du", percent(count[1] + count[2], count[0]));
			return StandInServer.ok("page", page);
		});
	}

	/** A product as the lists read it (Product / list rows). */
	static JSONObject row(StandInServer s, JSONObject p) {
		JSONObject o = new JSONObject(true);
		o.put("id", p.getIntValue("id"));
		o.put("name", p.getString("name"));
		o.put("images", s.img(p.getString("images")));
		o.put("price", p.get("price"));
		o.put("saleprice", p.get("saleprice"));
		o.put("sales", p.getIntValue("sales"));
		o.put("pack", p.getIntValue("pack"));
		// ispack 1: the item ships free (counted apart in ComfimOrder's freight); pack 1: 不包邮.
		o.put("ispack", p.getIntValue("pack") == 1 ? 0 : 1);
		return o;
	}

	static JSONObject product(StandInServer s, int id) {
		for (JSONObject p : objects(s.arr("products"))) {
			if (p.getIntValue("id") == id) {
				return p;
			}
		}
		return null;
	}

	static JSONObject type(StandInServer s, int id) {
		for (JSONObject t : objects(s.arr("types"))) {
			if (t.getIntValue("id") == id) {
				return t;
			}
		}
		return null;
	}

	/** The top type (7 to 12) a type belongs to; a top or special type is its own. */
	private static int top(StandInServer s, int typeId) {
		JSONObject t = type(s, typeId);
		return t != null && t.getIntValue("parent") > 0 ? t.getIntValue("parent") : typeId;
	}

	/** Whether the product is in the type itself or in one of its sub-types. */
	private static boolean inType(StandInServer s, JSONObject p, int typeid) {
		for (int t : p.getJSONArray("types").toJavaList(Integer.class)) {
			if (t == typeid) {
				return true;
			}
			JSONObject type = type(s, t);
			if (type != null && type.getIntValue("parent") == typeid) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject liked(StandInServer s, int uid, int pid) {
		for (JSONObject c : objects(s.arr("collects"))) {
			if (c.getIntValue("uid") == uid && c.getIntValue("pid") == pid) {
				return c;
			}
		}
		return null;
	}

	private static int percent(int part, int total) {
		return total == 0 ? 0 : Math.round(part * 100f / total);
	}

	static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.size(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}
}
