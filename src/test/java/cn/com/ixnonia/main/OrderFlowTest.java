package cn.com.ixnonia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.com.ixnonia.main.host.Host;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.paydemo.PayActivity;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.zhifu.PayDemoActivity;
import standin.pay.PayStandIn;

/**
 * The cart, confirming and submitting an order, the delivery address, my orders and their states,
 * payment (the stand-in answers unpaid) and reviews, against the stand-in server. Every test logs in
 * a user of its own, so the orders and the address it sees are its own.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

	/**
	 * A new host for each test.
	 */
	private Host host;
	/**
	 * Set by login and used by order, address and lastOrder to find this test's own records.
	 */
	private int uid;
	/** The products' sales and the reviews as they were, put back after each test for the other tests. */
	private String sales;
	/**
	 * How many reviews there were before the test; tearDown trims back to this count.
	 */
	private int reviews;

	@Before
	public void setUp() {
		host = new Host();
		// The same lock every helper holds while touching the store.
		synchronized (Host.server.db) {
			// Kept as a JSON string, so later changes to the products cannot alter the snapshot.
			sales = Host.server.arr("products").toJSONString();
			reviews = Host.server.arr("reviews").size();
		}
	}

	@After
	public void tearDown() {
		synchronized (Host.server.db) {
			JSONArray before = JSONArray.parseArray(sales);
			// Copies only "sales" back, index by index, so it relies on the products keeping their
			// order and count.
			for (int i = 0; i < before.size(); i++) {
				Host.server.arr("products").getJSONObject(i).put("sales", before.getJSONObject(i).get("sales"));
			}
			JSONArray r = Host.server.arr("reviews");
			// New reviews are taken off from the end, which holds as long as they were appended.
			while (r.size() > reviews) {
				r.remove(r.size() - 1);
			}
		}
	}

	// ------------------------------------------------------------------ cart (ShopCarAct)

	@Test
	public void cartShowsItsProductsAndTicksOne() throws Exception {
		// Product 1 with quantity 2; the returned Product is the same object held in the cart.
		Product pro = toCart(1, 2);
		toCart(3, 1);
		openCart();
		List<String> rows = host.rows("shop_list");
		assertEquals(2, rows.size());
		// Row 0 is the first product put in the cart; "| 2 |" is its quantity between neighbouring
		// texts.
		assertTrue(rows.get(0), rows.get(0).startsWith("蕾丝性感睡裙") && rows.get(0).contains("| 2 |"));
		// the spec is shown by its name, as the confirm-order screen shows it
		assertTrue(rows.get(0), rows.get(0).contains("规格： | " + pro.getSpecifiName() + " |"));
		assertEquals("￥0.0", text("pro_cost"));
		tapInRow("shop_list", 0, R.id.checkBox);
		// 99 × 2, only the ticked product counts
		assertEquals("￥198.0", text("pro_cost"));
	}

	@Test
	public void cartTicksAll() throws Exception {
		toCart(1, 1);
		toCart(3, 2);
		openCart();
		// The top-level checkBox ticks every item, and the order list holds exactly the ticked
		// ones.
		host.tap("checkBox");
		assertEquals(2, ExitManager.getInstance().getOrderList().size());
		// The expected text is built with the same float sum, so its digits match what the screen
		// prints.
		assertEquals("￥" + (99f + 19.9f * 2), text("pro_cost"));
		host.tap("checkBox");
		assertEquals(0, ExitManager.getInstance().getOrderList().size());
		assertEquals("￥0.0", text("pro_cost"));
	}

	@Test
	public void cartEditsQuantitiesButNotBelowOne() throws Exception {
		Product pro = toCart(3, 1);
		openCart();
		// editor switches the rows into edit mode, where minus and add show.
		host.tap("editor");
		// At quantity 1, minus only shows the dialog and leaves the quantity as it is.
		tapInRow("shop_list", 0, R.id.minus);
		assertTrue(host.texts().contains("商品数量不能小于1！"));
		host.press("确认");
		tapInRow("shop_list", 0, R.id.add);
		// add raises the sales field of the cart's Product, which is the object toCart returned.
		assertEquals(2, pro.getSales().intValue());
		assertTrue(host.rows("shop_list").get(0), host.rows("shop_list").get(0).contains("| 2 |"));
	}

	@Test
	public void cartDeletesTheTickedOnly() throws Exception {
		toCart(1, 1);
		toCart(3, 1);
		openCart();
		host.tap("editor");
		// With nothing ticked, del only shows a dialog.
		host.tap("del");
		assertTrue(host.texts().contains("请选择要删除的商品！"));
		host.press("确认");
		tapInRow("shop_list", 1, R.id.checkBox);
		// The del label counts the ticked items: 1 here.
		assertEquals("删除（1）", text("del"));
		host.tap("del");
		assertEquals(1, ExitManager.getInstance().getCartCount());
		assertEquals("蕾丝性感睡裙", ExitManager.getInstance().getCarList().get(0).getName());
		assertEquals(1, host.rows("shop_list").size());
	}

	@Test
	public void cartChecksOutTheTickedAfterLogin() throws Exception {
		toCart(1, 1);
		toCart(3, 2);
		openCart();
		// Without a login, check-out opens LoginAct; after back and a login the same button checks
		// out.
		host.tap("jssubmit");
		assertEquals(LoginAct.class, host.top().getClass());
		host.back();
		login(true);
		host.tap("jssubmit");
		assertTrue(host.texts().contains("请选择要结算的商品！"));
		host.press("确认");
		tapInRow("shop_list", 1, R.id.checkBox);
		host.tap("jssubmit");
		assertEquals(ComfimOrder.class, host.top().getClass());
		// type 1 tells ComfimOrder the items come from the cart.
		assertEquals(1, host.top().getIntent().getIntExtra("type", -1));
		String shown = pageTexts();
		// pageTexts reads only the activity's own page, so just product 3, the ticked one, may
		// show.
		assertTrue(shown, shown.contains("薄款连裤丝袜") && !shown.contains("蕾丝性感睡裙"));
	}

	@Test
	public void emptyCartGoesShopping() {
		openCart();
		// btn_guangguang sets MainActivity.tag to "商城", making the main screen show ShopAct.
		host.tap("btn_guangguang");
		assertEquals("商城", MainActivity.tag);
		assertEquals(MainActivity.class, host.top().getClass());
		assertEquals(ShopAct.class, host.screen().getClass());
	}

	// ------------------------------------------------------------------ confirm order (ComfimOrder)

	@Test
	public void confirmShowsTheSavedAddressAndTheItems() throws Exception {
		login(true);
		toCart(3, 2);
		tick(3);
		// Only product 3 is ticked; confirmTicked also presses 确认 on the notice shown while the
		// address loads.
		confirmTicked();
		assertEquals("李四", text("name"));
		assertEquals("13912345678", text("phone"));
		assertEquals("上海市浦东新区世纪大道100号", text("dizhi"));
		// The first pro_num in the item list shows "x" and the quantity.
		assertEquals("x2", ((TextView) host.top().findViewById(R.id.list).findViewById(R.id.pro_num)).getText().toString());
	}

	@Test
	public void confirmEditsTheAddress() throws Exception {
		login(true);
		toCart(3, 1);
		tick(3);
		confirmTicked();
		host.tap("dizhi_layout");
		assertEquals(AddAddressAct.class, host.top().getClass());
		assertEquals("李四", text("shop_name"));
		// The form opens prefilled; after saving, ComfimOrder shows the new name and region plus
		// street, and the server's address has changed.
		host.type("shop_name", "王五");
		host.type("shop_address", "张江路1号");
		host.tap("send");
		assertEquals(ComfimOrder.class, host.top().getClass());
		assertEquals("王五", text("name"));
		assertEquals("上海市浦东新区张江路1号", text("dizhi"));
		assertEquals("王五", address(uid).getString("people"));
	}

	@Test
	public void addAddressRefusesEachMissingOrWrongField() throws Exception {
		login(false);
		Intent in = new Intent();
		// The string "null" as the address extra opens an empty form for a new address.
		in.putExtra("address", "null");
		host.start(AddAddressAct.class, in);
		// Each step fills one field more and expects the next error: a phone of "1234" is refused
		// as wrong, 13700001111 passes.
		String[][] steps = { { null, null, "收货人不能为空！" }, { "shop_name", "赵六", "手机号不能为空！" },
				{ "shop_phone", "1234", "请输入正确的手机号！" }, { "shop_phone", "13700001111", "省市区不能为空！" },
				{ "shop_city", "广州市天河区", "详细地址不能为空！" } };
		for (String[] s : steps) {
			if (s[0] != null) {
				host.type(s[0], s[1]);
			}
			host.tap("send");
			assertTrue(s[2], host.texts().contains(s[2]));
			host.press("确认");
		}
		host.type("shop_address", "体育西路2号");
		host.tap("send");
		// The form must have closed after the last field was filled.
		assertTrue(host.top() == null || !(host.top() instanceof AddAddressAct));
		assertEquals("13700001111", address(uid).getString("phone"));
	}

	@Test
	public void shipAddressOpensAndGoesBack() {
		// Needs no login: opening and going back leaves no activity.
		host.start(ShipAddressAct.class, null);
		host.back();
		assertTrue(host.top() == null);
	}

	@Test
	public void confirmSubmitsTheOrder() throws Exception {
		login(true);
		toCart(1, 1);
		toCart(3, 2);
		// Product 1 stays unticked, so the order must hold only product 3, twice.
		tick(3);
		confirmTicked();
		host.type("message", "周末送");
		host.tap("submit");
		assertEquals(OrderRemindAct.class, host.top().getClass());
		assertEquals("订单提交成功！", ((TextView) host.top().findViewById(R.id.message)).getText().toString());
		JSONObject o = lastOrder(uid);
		assertEquals(String.valueOf(o.getIntValue("id")), host.top().getIntent().getStringExtra("orderid"));
		JSONArray items = o.getJSONArray("items");
		assertEquals(1, items.size());
		assertEquals(3, items.getJSONObject(0).getIntValue("productId"));
		assertEquals(2, items.getJSONObject(0).getIntValue("amount"));
		assertEquals("周末送", o.getString("message"));
		assertEquals(1, o.getIntValue("state")); // cash on delivery: 发货中 at once
	}

	@Test
	public void confirmRefusesAnIncompleteAddress() throws Exception {
		login(false);
		toCart(3, 1);
		confirmTicked();
		// With no saved address, add_address shows and submit is refused with a toast.
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.add_address).getVisibility());
		host.tap("submit");
		assertEquals("请将收货地址填写完整！", host.toast());
		assertEquals(ComfimOrder.class, host.top().getClass());
		assertEquals(null, lastOrder(uid));
	}

	// ------------------------------------------------------------------ after submitting (OrderRemindAct)

	@Test
	public void remindPaysNowAndThePaymentStaysUnpaid() throws Exception {
		login(true);
		// An unpaid order with pay 3, which opens PayDemoActivity.
		int oid = order(0, 3);
		remind(oid, 3);
		host.tap("btn_pay");
		assertEquals(PayDemoActivity.class, host.top().getClass());
		assertEquals("薄款连裤丝袜", text("product_subject"));
		// The price shows the order's cost with toPlainString, without exponent notation.
		assertEquals("￥" + orderDb(oid).getBigDecimal("cost").toPlainString(), text("product_price"));
		host.tap("pay");
		assertEquals("支付未完成", host.toast());
		assertEquals(0, orderDb(oid).getIntValue("state"));
	}

	@Test
	public void remindGoesBackToTheShop() throws Exception {
		login(true);
		// pay 1, cash on delivery, hides btn_pay.
		remind(order(1, 1), 1);
		assertEquals(View.GONE, host.top().findViewById(R.id.btn_pay).getVisibility());
		host.tap("btn_back");
		assertEquals(MainActivity.class, host.top().getClass());
		assertEquals(ShopAct.class, host.screen().getClass());
	}

	@Test
	public void remindShowsTheOrder() throws Exception {
		login(true);
		int oid = order(1, 1);
		remind(oid, 1);
		host.tap("btn_info");
		assertEquals(OrderInfoAct.class, host.top().getClass());
		assertEquals(orderDb(oid).getString("number"), text("order_id"));
	}

	// ------------------------------------------------------------------ my orders (MyOrderAct, OrderInfoAct)

	@Test
	public void myOrdersListsPagesAndOpensOne() throws Exception {
		login(true);
		for (int i = 0; i < 21; i++) {
			order(1, 1);
		}
		// Made last, so it is row 0 of the newest-first list.
		int newest = order(0, 2);
		MyOrderAct act = (MyOrderAct) host.start(MyOrderAct.class, null);
		assertEquals("我的订单", text("top_title"));
		assertEquals(20, rows("list").size());
		assertTrue(rows("list").get(0).contains(orderDb(newest).getString("number")));
		// onLoadMore is called directly rather than through the footer.
		act.onLoadMore();
		host.settle();
		assertEquals(22, rows("list").size());
		rowClick("list", 0);
		assertEquals(OrderInfoAct.class, host.top().getClass());
		assertEquals(newest, host.top().getIntent().getIntExtra("orderid", -1));
		assertEquals("未支付", text("state"));
	}

	@Test
	public void myOrdersLoadMoreShowsTheNewPage() throws Exception {
		login(true);
		for (int i = 0; i < 21; i++) {
			order(1, 1);
		}
		MyOrderAct act = (MyOrderAct) host.start(MyOrderAct.class, null);
		act.onLoadMore();
		host.settle();
		// scrolled to where page 2 begins (row 20 of the list, its header row counted), not the top
		assertEquals(20, ((AdapterView<?>) host.view("list")).getFirstVisiblePosition());
	}

	@Test
	public void myOrdersSaysWhenThereAreNone() {
		login(true);
		host.start(MyOrderAct.class, null);
		assertEquals("没有订单", host.toast());
		assertEquals(0, rows("list").size());
	}

	@Test
	public void orderInfoPaysByWechatAndStaysUnpaid() throws Exception {
		login(true);
		int oid = order(0, 2);
		openOrder(oid);
		host.tap("order_btn");
		assertEquals(PayActivity.class, host.top().getClass());
		// The order helper always orders product 3 twice, hence " x2".
		assertEquals("薄款连裤丝袜 x2", text("body"));
		// setScale(2) gives the two decimals shown: 39.8 becomes 39.80.
		assertEquals("￥" + orderDb(oid).getBigDecimal("cost").setScale(2).toPlainString(), text("fee"));
		host.tap("appay_btn");
		assertEquals("支付未完成", host.toast());
		assertEquals(0, orderDb(oid).getIntValue("state"));
	}

	@Test
	public void orderInfoPaysByAlipay() throws Exception {
		login(true);
		// pay 3 opens PayDemoActivity, while pay 2 opened PayActivity above.
		openOrder(order(0, 3));
		host.tap("order_btn");
		assertEquals(PayDemoActivity.class, host.top().getClass());
	}

	@Test
	public void orderInfoCancelsAnUnpaidOrder() throws Exception {
		login(true);
		int oid = order(0, 3);
		openOrder(oid);
		host.tap("quxiaoorder");
		// Cancelling sets state 4 and closes the page.
		assertEquals(4, orderDb(oid).getIntValue("state"));
		assertFalse(host.top() instanceof OrderInfoAct);
	}

	@Test
	public void orderInfoConfirmsReceipt() throws Exception {
		login(true);
		int oid = order(2, 1);
		openOrder(oid);
		assertEquals("确认收货", text("order_btn"));
		host.tap("order_btn");
		// State 2 becomes 3 and the same button turns into delete.
		assertEquals(3, orderDb(oid).getIntValue("state"));
		assertEquals("交易完成", text("state"));
		assertEquals("删除订单", text("order_btn"));
	}

	@Test
	public void orderInfoDeletesAFinishedOrder() throws Exception {
		login(true);
		int oid = order(3, 1);
		openOrder(oid);
		host.tap("order_btn");
		// Deleting sets state 5, and such an order no longer shows in my orders.
		assertEquals(5, orderDb(oid).getIntValue("state"));
		assertFalse(host.top() instanceof OrderInfoAct);
		host.start(MyOrderAct.class, null);
		assertEquals(0, rows("list").size());
	}

	@Test
	public void reviewOfABoughtProductShowsInItsReviews() throws Exception {
		login(true);
		int oid = order(3, 1);
		openOrder(oid);
		// The product row's button opens the review form.
		rowButton(0);
		assertEquals(CommentProAct.class, host.top().getClass());
		host.tap("satisfaction");
		host.type("et_feed", "很合身，颜色正");
		host.tap("bt_feed");
		assertFalse(host.top() instanceof CommentProAct);
		// The review is read back through the server's comment-list endpoint for product 3, page
		// 1, degree 2, where it is expected first.
		JSONObject page = post("/productinterface/queryCommentList.json", "pid=3&pageNum=1&degree=2").getJSONObject("page");
		assertEquals("很合身，颜色正", page.getJSONArray("list").getJSONObject(0).getString("content"));
	}

	@Test
	public void reviewRefusesAnEmptyText() throws Exception {
		login(true);
		openOrder(order(3, 1));
		rowButton(0);
		host.tap("bt_feed");
		assertTrue(host.texts().contains("请输入评价内容！"));
		host.press("确认");
		assertEquals(CommentProAct.class, host.top().getClass());
	}

	// ------------------------------------------------------------------ rules

	/**
	 * Freight: ￥7 under the method's limit (cash 128, online 99), not counting free-shipping items;
	 * the order keeps the chosen payment.
	 */
	@Test
	public void freightFollowsThePaymentAndTheFreeShippingItems() throws Exception {
		login(true);
		// Freight: products 12 and 5 make 88 + 35 = 123, under the cash limit of 128, so ￥7 is
		// added, giving 130; online payment's limit is 99, so 123 ships free.
		toCart(12, 1); // 88, ships at a cost
		toCart(5, 1); // 35, ships at a cost
		toCart(1, 1); // 99, ships free
		tick(1);
		confirmTicked();
		assertEquals("￥0", text("yunfei"));
		assertEquals("￥99.0", text("total_cost"));
		// tick toggles, so this unticks product 1 before ticking 12 and 5.
		tick(1);
		tick(12);
		tick(5);
		confirmTicked();
		assertEquals("￥123.0", text("cost"));
		assertEquals("￥7", text("yunfei"));
		assertEquals("￥130.0", text("total_cost"));
		host.tap("apliy");
		assertEquals("￥0", text("yunfei"));
		assertEquals("￥123.0", text("total_cost"));
		host.tap("hdfk");
		assertEquals("￥130.0", text("total_cost"));
		host.tap("webchat");
		assertEquals("￥123.0", text("total_cost"));
		host.tap("submit");
		// webchat was chosen last, so the order stores pay 2.
		assertEquals(2, lastOrder(uid).getIntValue("pay"));
	}

	/** What each order state shows and allows; only the payment notice (a test's own call) pays. */
	@Test
	public void orderStatesShowTheirActions() throws Exception {
		login(true);
		String[][] shown = { { "未支付", "立即支付" }, { "发货中", null }, { "已发货", "确认收货" }, { "交易完成", "删除订单" },
				{ "已取消", "删除订单" } };
		// One new order per state, 0 to 4, each opened in turn.
		for (int st = 0; st <= 4; st++) {
			openOrder(order(st, 3));
			assertEquals(shown[st][0], text("state"));
			View btn = host.top().findViewById(R.id.order_btn);
			assertEquals(shown[st][1] == null ? View.GONE : View.VISIBLE, btn.getVisibility());
			if (shown[st][1] != null) {
				assertEquals(shown[st][1], ((TextView) btn).getText().toString());
			}
			assertEquals(st == 0 ? View.VISIBLE : View.GONE, host.top().findViewById(R.id.quxiaoorder).getVisibility());
		}
		int oid = order(0, 3);
		openOrder(oid);
		host.tap("order_btn");
		Intent pay = host.top().getIntent();
		// markPaid notifies the server at the order's notify_url for its trade number, which sets
		// the order to state 1.
		PayStandIn.markPaid(pay.getStringExtra("notify_url"), pay.getStringExtra("out_trade_no"));
		assertEquals(1, orderDb(oid).getIntValue("state"));
		host.tap("pay");
		assertEquals("已支付", text("pay"));
	}

	// ------------------------------------------------------------------ helpers

	/** A new user of the stand-in (a copy of seeded user 1), logged in. */
	private void login(boolean withAddress) {
		// Each call makes a fresh user, so orders and addresses never mix between tests.
		uid = Host.newUser(1).getIntValue("userId");
		synchronized (Host.server.db) {
			// The address goes straight into the store, with the values the confirm tests then
			// expect on screen.
			if (withAddress) {
				JSONObject a = new JSONObject(true);
				a.put("id", Host.server.nextId("addresses"));
				a.put("userId", uid);
				a.put("people", "李四");
				a.put("phone", "13912345678");
				a.put("region", "上海市浦东新区");
				a.put("address", "世纪大道100号");
				Host.server.arr("addresses").add(a);
			}
		}
		host.login(uid);
	}

	/** Puts a product in the cart as SelectPicPopupWindow does: the server's product, its first spec, the quantity. */
	private Product toCart(int pid, int qty) throws Exception {
		// The product and its first spec come from the server; sales holds the cart quantity and
		// the product's hashCode is its cart key.
		Product pro = JSONObject.parseObject(post("/productinterface/getProduct.json", "pid=" + pid + "&uid=0").getString("product"),
				Product.class);
		JSONObject spec = post("/productinterface/getSpecific.json", "pid=" + pid).getJSONArray("list").getJSONObject(0);
		pro.setSpecifi(spec.getString("id"));
		pro.setSpecifiName(spec.getString("name"));
		pro.setSales(qty);
		ExitManager.getInstance().addCart(pro.hashCode(), pro);
		return pro;
	}

	private void tick(int pid) {
		for (Product p : ExitManager.getInstance().getCarList()) {
			if (p.getId() == pid) {
				// Toggles, so calling tick twice for one product unticks it.
				p.setCheck(!p.isCheck());
			}
		}
	}

	private void openCart() {
		// The tag picks the cart tab before MainActivity starts.
		MainActivity.tag = "购物车";
		host.start(MainActivity.class, null);
		assertEquals(ShopCarAct.class, host.screen().getClass());
	}

	/** ShopCarAct's check-out: ComfimOrder with the ticked cart items; closes the address request's notice. */
	private void confirmTicked() {
		Intent in = new Intent();
		in.putExtra("type", 1);
		host.start(ComfimOrder.class, in);
		host.press("确认");
	}

	/** An order of the logged-in user (薄款连裤丝袜 x2) submitted as ComfimOrder does, then put in the given state. */
	private int order(int state, int pay) throws Exception {
		JSONObject a = address(uid);
		if (a == null) {
			// A user without an address gets one through the server's update endpoint, since
			// submitting needs an addressId.
			a = post("/orderinterface/updateAddress.json", "userId=" + uid + "&people=a&phone=13900000000&region=r&address=d")
					.getJSONObject("address");
		}
		// Always product 3 at 19.9, two of them, cost 39.8; the answer carries the new order's id.
		JSONObject r = post("/orderinterface/submitOrder.json", "cost=39.8&userId=" + uid + "&pay=" + pay + "&tip=7&addressId="
				+ a.getIntValue("id") + "&message=&items=3|19.9|2|7;");
		int oid = r.getIntValue("orderid");
		synchronized (Host.server.db) {
			// Changes the live record in the store, as orderDb returns it, not a copy.
			orderDb(oid).put("state", state);
		}
		return oid;
	}

	private void openOrder(int oid) {
		Intent in = new Intent();
		in.putExtra("orderid", oid);
		host.start(OrderInfoAct.class, in);
	}

	private void remind(int oid, int payType) {
		Intent in = new Intent();
		in.putExtra("orderid", String.valueOf(oid));
		in.putExtra("payType", payType);
		in.putExtra("message", "订单提交成功！");
		host.start(OrderRemindAct.class, in);
	}

	private JSONObject orderDb(int oid) {
		synchronized (Host.server.db) {
			for (Object o : Host.server.arr("orders")) {
				if (((JSONObject) o).getIntValue("id") == oid) {
					return (JSONObject) o;
				}
			}
		}
		return null;
	}

	/**
	 * The last match in array order, so the most recent order of that user, or null if there is
	 * none.
	 */
	private JSONObject lastOrder(int userId) {
		JSONObject last = null;
		synchronized (Host.server.db) {
			for (Object o : Host.server.arr("orders")) {
				if (((JSONObject) o).getIntValue("userId") == userId) {
					last = (JSONObject) o;
				}
			}
		}
		return last;
	}

	private JSONObject address(int userId) {
		synchronized (Host.server.db) {
			for (Object o : Host.server.arr("addresses")) {
				if (((JSONObject) o).getIntValue("userId") == userId) {
					return (JSONObject) o;
				}
			}
		}
		return null;
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** All texts of the top activity's page (not a dialog above it). */
	private String pageTexts() {
		StringBuilder sb = new StringBuilder();
		collect(host.top().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			// Every TextView, visible or not, each followed by a line break.
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Taps a view inside row n of a list, as the row's own listener gets it. */
	private void tapInRow(String list, int n, int viewId) {
		AdapterView<?> lv = host.view(list);
		// A fresh row at raw position n, with no header offset.
		View row = ((ListAdapter) lv.getAdapter()).getView(n, null, lv);
		row.findViewById(viewId).performClick();
		host.settle();
	}

	/** Taps row n itself (rows with their own click listener). */
	private void rowClick(String list, int n) {
		AdapterView<?> lv = host.view(list);
		// rowsOf unwraps the header adapter, so n counts only the list's own rows.
		rowsOf(lv).getView(n, null, lv).performClick();
		host.settle();
	}

	/** The list's own rows, without an XListView's header and footer. */
	private static ListAdapter rowsOf(AdapterView<?> lv) {
		ListAdapter a = (ListAdapter) lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private List<String> rows(String list) {
		AdapterView<?> lv = host.view(list);
		List<String> out = new ArrayList<String>();
		if (lv.getAdapter() == null) {
			return out;
		}
		for (String r : Host.rows(lv)) {
			out.add(r);
		}
		// Host.rows includes any header rows; the sublist keeps just the list's own rows.
		int header = lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getHeadersCount() : 0;
		return out.subList(header, header + rowsOf(lv).getCount());
	}

	/** The product row's button on OrderInfoAct (评价商品). */
	private void rowButton(int n) {
		AdapterView<?> lv = (AdapterView<?>) host.top().findViewById(R.id.list);
		View row = ((ListAdapter) lv.getAdapter()).getView(n, null, lv);
		row.findViewById(R.id.btn).performClick();
		host.settle();
	}

	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server.base() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bos);
		}
		return JSONObject.parseObject(bos.toString("UTF-8"));
	}
}
