// Stand-in for the app's server: the address, order and payment endpoints (/orderinterface/*) that
// util/HttpManagerShop calls. Payment is a billing service: only payOrderByzhi (the payment notice,
// called by a test) marks an order paid.
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class OrderApi {

	// Order states: 0 未支付, 1 发货中, 2 已发货, 3 交易完成, 4 已取消, 5 已删除.
	// Pay types: 1 货到付款, 2 微信, 3 支付宝.

	static void register(final StandInServer s) {

		s.on("/orderinterface/queryAddress.json", r -> {
			JSONObject a = address(s, r.i("uid", 0));
			return StandInServer.ok("address", a);
		});

		// The user's one address, made or replaced.
		s.on("/orderinterface/updateAddress.json", r -> {
			int userId = r.i("userId", 0);
			if (s.user(userId) == null) {
				return StandInServer.fail("用户不存在！");
			}
			JSONObject a = address(s, userId);
			if (a == null) {
				a = new JSONObject(true);
				a.put("id", s.nextId("addresses"));
				a.put("userId", userId);
				s.arr("addresses").add(a);
			}
			for (String k : new String[] { "people", "phone", "region", "address" }) {
				a.put(k, r.p(k) == null ? "" : r.p(k));
			}
			return StandInServer.ok("desc", "保存成功", "address", a);
		});

		// items: "pid|saleprice|qty|specId;" repeated. The order's cost is the goods plus the freight (tip).
		s.on("/orderinterface/submitOrder.json", r -> {
			JSONObject user = s.user(r.i("userId", 0));
			if (user == null) {
				return StandInServer.fail("用户不存在！");
			}
			JSONObject a = null;
			for (JSONObject x : ShopApi.objects(s.arr("addresses"))) {
				if (x.getIntValue("id") == r.i("addressId", 0) && x.getIntValue("userId") == user.getIntValue("userId")) {
					a = x;
				}
			}
			if (a == null) {
				return StandInServer.fail("请填写收货地址！");
			}
			JSONArray items = new JSONArray();
			int amount = 0;
			for (String it : (r.p("items") == null ? "" : r.p("items")).split(";")) {
				String[] f = it.split("\\|");
				if (f.length < 3) {
					continue;
				}
				JSONObject p = ShopApi.product(s, Integer.parseInt(f[0].trim()));
				if (p == null) {
					return StandInServer.fail("商品不存在！");
				}
				int qty = Integer.parseInt(f[2].trim());
				BigDecimal price = new BigDecimal(f[1].trim());
				JSONObject spec = null;
				if (f.length > 3) {
					for (JSONObject sp : ShopApi.objects(p.getJSONArray("specs"))) {
						if (f[3].trim().equals(sp.getString("id"))) {
							spec = sp;
						}
					}
				}
				JSONObject item = new JSONObject(true);
				item.put("productId", p.getIntValue("id"));
				item.put("name", p.getString("name"));
				item.put("images", p.getString("images"));
				item.put("price", price);
				item.put("amount", qty);
				item.put("zprice", price.multiply(new BigDecimal(qty)));
				item.put("specId", spec != null ? spec.getIntValue("id") : null);
				item.put("sname", spec != null ? spec.getString("name") : "");
				items.add(item);
				amount += qty;
			}
			if (items.isEmpty()) {
				return StandInServer.fail("订单中没有商品！");
			}
			for (JSONObject it : ShopApi.objects(items)) {
				JSONObject p = ShopApi.product(s, it.getIntValue("productId"));
				p.put("sales", p.getIntValue("sales") + it.getIntValue("amount"));
			}
			int pay = r.i("pay", 1);
			BigDecimal cost = decimal(r.p("cost")).add(decimal(r.p("tip")));
			int id = s.nextId("orders");
			JSONObject o = new JSONObject(true);
			o.put("id", id);
			o.put("number", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", id % 1000));
			o.put("userId", user.getIntValue("userId"));
			o.put("date", UserApi.now());
			o.put("state", pay == 1 ? 1 : 0);
			o.put("pay", pay);
			o.put("cost", cost);
			o.put("tip", decimal(r.p("tip")));
			o.put("amount", amount);
			o.put("addressId", a.getIntValue("id"));
			o.put("people", a.getString("people"));
			o.put("phone", a.getString("phone"));
			o.put("address", a.getString("region") + a.getString("address"));
			o.put("message", r.p("message") == null ? "" : r.p("message"));
			o.put("items", items);
			s.arr("orders").add(o);
			return StandInServer.ok("desc", "订单提交成功！", "orderid", id);
		});

		// Newest first; a "state" parameter lists only that state, otherwise deleted orders are left out.
		s.on("/orderinterface/queryOrderList.json", r -> {
			int uid = r.i("uid", 0);
			int state = r.i("state", -1);
			JSONArray all = new JSONArray();
			List<JSONObject> orders = ShopApi.objects(s.arr("orders"));
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject o = orders.get(i);
				int st = o.getIntValue("state");
				if (o.getIntValue("userId") == uid && (state >= 0 ? st == state : st != 5)) {
					all.add(view(s, o));
				}
			}
			return StandInServer.ok("desc", "获取成功", "page", StandInServer.page(all, r));
		});

		s.on("/orderinterface/getOrder.json", r -> {
			JSONObject o = order(s, r.i("oid", 0));
			if (o == null) {
				return StandInServer.fail("订单不存在！");
			}
			JSONArray list = new JSONArray();
			for (JSONObject it : ShopApi.objects(o.getJSONArray("items"))) {
				JSONObject p = new JSONObject(true);
				p.put("productId", it.getString("productId"));
				p.put("images", s.img(it.getString("images")));
				p.put("name", it.getString("name"));
				p.put("zprice", it.get("zprice"));
				p.put("amount", it.getIntValue("amount"));
				p.put("sname", it.getString("sname"));
				list.add(p);
			}
			return StandInServer.ok("desc", "获取成功", "order", view(s, o), "list", list);
		});

		s.on("/orderinterface/cancelOrder.json", r -> {
			JSONObject o = order(s, r.i("oid", 0));
			if (o == null) {
				return StandInServer.fail("订单不存在！");
			}
			int st = o.getIntValue("state");
			if (st != 0 && st != 1) {
				return StandInServer.fail("该订单不能取消！");
			}
			o.put("state", 4);
			return StandInServer.ok("desc", "订单已取消");
		});

		s.on("/orderinterface/endOrder.json", r -> {
			JSONObject o = order(s, r.i("oid", 0));
			if (o == null || (r.p("uid") != null && r.i("uid", 0) != o.getIntValue("userId"))) {
				return StandInServer.fail("订单不存在！");
			}
			if (o.getIntValue("state") != 2) {
				return StandInServer.fail("该订单还未发货！");
			}
			o.put("state", 3);
			return StandInServer.ok("desc", "已确认收货");
		});

		s.on("/orderinterface/delOrder.json", r -> {
			JSONObject o = order(s, r.i("oid", 0));
			if (o == null) {
				return StandInServer.fail("订单不存在！");
			}
			int st = o.getIntValue("state");
			if (st != 3 && st != 4) {
				return StandInServer.fail("该订单不能删除！");
			}
			o.put("state", 5);
			return StandInServer.ok("desc", "订单已删除");
		});

		// The review of one product of a completed order; it then shows in the product's reviews.
		s.on("/orderinterface/evaProduct.json", r -> {
			JSONObject o = order(s, r.i("oid", 0));
			int pid = r.i("pid", 0);
			int uid = r.i("uid", 0);
			if (o == null || o.getIntValue("userId") != uid) {
				return StandInServer.fail("订单不存在！");
			}
			if (o.getIntValue("state") != 3) {
				return StandInServer.fail("交易完成后才能评价！");
			}
			JSONObject item = null;
			for (JSONObject it : ShopApi.objects(o.getJSONArray("items"))) {
				if (it.getIntValue("productId") == pid) {
					item = it;
				}
			}
			if (item == null) {
				return StandInServer.fail("订单中没有该商品！");
			}
			for (JSONObject c : ShopApi.objects(s.arr("reviews"))) {
				if (c.getIntValue("oid") == o.getIntValue("id") && c.getIntValue("pid") == pid) {
					return StandInServer.fail("您已评价过该商品！");
				}
			}
			String content = r.p("content");
			if (content == null || content.trim().length() == 0) {
				return StandInServer.fail("请输入评价内容！");
			}
			int degree = r.i("degree", 1);
			JSONObject c = new JSONObject(true);
			c.put("id", s.nextId("reviews"));
			c.put("pid", pid);
			c.put("oid", o.getIntValue("id"));
			c.put("uid", uid);
			c.put("content", content);
			c.put("degree", degree >= 1 && degree <= 3 ? degree : 1);
			c.put("createTime", UserApi.now());
			c.put("sname", item.getString("sname"));
			s.arr("reviews").add(c);
			return StandInServer.ok("desc", "评价成功");
		});

		// Alipay's order parameters for an unpaid order; paying itself happens outside.
		s.on("/orderinterface/payOrder.json", r -> {
			JSONObject o = unpaid(s, r.i("oid", 0));
			if (o == null) {
				return StandInServer.fail("订单不存在或已支付！");
			}
			return StandInServer.ok("out_trade_no", o.getString("number"), "subject", subject(o), "body", body(o),
					"fee", o.getBigDecimal("cost").toPlainString(), "notify_url", s.base() + "/orderinterface/payOrderByzhi.json",
					"orderid", o.getIntValue("id"));
		});

		// WeChat's order parameters; total_fee is in fen.
		s.on("/orderinterface/payOrderBywei.json", r -> {
			JSONObject o = unpaid(s, r.i("oid", 0));
			if (o == null) {
				return StandInServer.fail("订单不存在或已支付！");
			}
			return StandInServer.ok("notify_url", s.base() + "/orderinterface/payOrderByzhi.json", "out_trade_no",
					o.getString("number"), "body", body(o),
					"total_fee", o.getBigDecimal("cost").movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
		});

		// The payment notice (notify_url): by out_trade_no, marks the unpaid order paid (state 1).
		s.on("/orderinterface/payOrderByzhi.json", r -> {
			JSONObject o = null;
			for (JSONObject x : ShopApi.objects(s.arr("orders"))) {
				if (x.getString("number").equals(r.p("out_trade_no"))) {
					o = x;
				}
			}
			if (o == null) {
				return StandInServer.fail("订单不存在！");
			}
			// A provider's notice carries trade_status; only a finished trade is a payment.
			String status = r.p("trade_status");
			if (status != null && !status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED")) {
				return StandInServer.fail("订单未支付！");
			}
			if (o.getIntValue("state") == 0) {
				o.put("state", 1);
				return StandInServer.ok("desc", "支付成功");
			}
			if (o.getIntValue("state") == 1 || o.getIntValue("state") == 2 || o.getIntValue("state") == 3) {
				return StandInServer.ok("desc", "订单已支付");
			}
			return StandInServer.fail("订单已取消！");
		});
	}

	/** An order as OrderAddressView reads it (list rows and the detail screen). */
	private static JSONObject view(StandInServer s, JSONObject o) {
		JSONObject v = new JSONObject(true);
		v.put("id", o.getIntValue("id"));
		v.put("number", o.getString("number"));
		v.put("date", o.getString("date"));
		v.put("state", o.getIntValue("state"));
		v.put("pay", o.getIntValue("pay"));
		v.put("cost", o.get("cost"));
		v.put("amount", o.getIntValue("amount"));
		JSONArray items = o.getJSONArray("items");
		v.put("images", items.isEmpty() ? "" : s.img(items.getJSONObject(0).getString("images")));
		v.put("people", o.getString("people"));
		v.put("phone", o.getString("phone"));
		v.put("address", o.getString("address"));
		v.put("message", o.getString("message"));
		return v;
	}

	private static JSONObject order(StandInServer s, int id) {
		for (JSONObject o : ShopApi.objects(s.arr("orders"))) {
			if (o.getIntValue("id") == id) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject unpaid(StandInServer s, int id) {
		JSONObject o = order(s, id);
		return o != null && o.getIntValue("state") == 0 ? o : null;
	}

	private static JSONObject address(StandInServer s, int userId) {
		for (JSONObject a : ShopApi.objects(s.arr("addresses"))) {
			if (a.getIntValue("userId") == userId) {
				return a;
			}
		}
		return null;
	}

	private static String subject(JSONObject o) {
		JSONArray items = o.getJSONArray("items");
		String first = items.getJSONObject(0).getString("name");
		return items.size() > 1 ? first + "等" + o.getIntValue("amount") + "件商品" : first;
	}

	private static String body(JSONObject o) {
		StringBuilder b = new StringBuilder();
		for (JSONObject it : ShopApi.objects(o.getJSONArray("items"))) {
			if (b.length() > 0) {
				b.append("，");
			}
			b.append(it.getString("name")).append(" x").append(it.getIntValue("amount"));
		}
		return b.toString();
	}

	private static BigDecimal decimal(String v) {
		try {
			return v == null || v.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(v.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}
}
