/*
 * Drives the shop screens through Host against the in-process server Host.server, asserting what
 * each screen shows and opens. Each test opens a screen with Host.start or openFenLei, taps views,
 * lets replies arrive with host.settle, then reads rows through fresh adapter views. Host.server
 * and its db are shared by every test and the server locks on db, so tests that add rows, redirect
 * a UrlUtil address, change the network or move the clock edit under that lock and restore it in
 * finally. Screen statics that carry over between tests are reset in setUp.
 */
package cn.com.ixnonia.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixnonia.main.host.Host;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.UrlUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miloisbadboy.view.PullToRefreshView;

import standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Shop browsing against the stand-in server: the category tab, product lists, the product page
 * with its spec popup, reviews, recommendations, search and favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {

	/**
	 * Product names in the server data, checked in list order; the other prices and sales asserted
	 * below belong to these rows, for example P4, P5 and P6 cost 39.0, 35.0 and 42.0.
	 */
	private static final String P1 = "蕾丝性感睡裙", P2 = "冰丝吊带睡衣", P3 = "薄款连裤丝袜",
			P4 = "超薄安全套12只装", P5 = "螺纹颗粒安全套10只装", P6 = "持久型安全套10只装";

	/**
	 * A fresh Host for each test, while Host.server and its db stay shared across tests.
	 */
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		// The screens keep these in static fields; each test starts from the defaults.
		FenLeiAct.tabIndex = 1;
		FenLeiAct.tabCode = "7";
		ProductList.uiType = true;
	}

	// ------------------------------------------------------------------ helpers

	private Intent extras(Object... kv) {
		// Reads kv as key/value pairs, so an odd length throws on kv[n + 1]. An Integer value
		// becomes an int extra and any other value is cast to String, so extras("feiLeiId", 8,
		// "title", "安全套") gives an int feiLeiId of 8 and a String title.
		Intent i = new Intent();
		for (int n = 0; n < kv.length; n += 2) {
			if (kv[n + 1] instanceof Integer) {
				i.putExtra((String) kv[n], (Integer) kv[n + 1]);
			} else {
				i.putExtra((String) kv[n], (String) kv[n + 1]);
			}
		}
		return i;
	}

	/** The data rows of a list, without XListView's header and footer. */
	private ListAdapter data(String listId) {
		// XListView wraps its adapter in a HeaderViewListAdapter, so unwrapping keeps counts and
		// positions to data rows only; 20 products read as 20, not 22.
		ListAdapter a = (ListAdapter) ((AdapterView<?>) host.view(listId)).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of one view in each data row. */
	private List<String> col(String listId, int textId) {
		// Each row is bound anew through getView with no convertView, so this reads what the
		// adapter would draw for that position, not a view already on screen.
		AdapterView<?> list = host.view(listId);
		ListAdapter a = data(listId);
		List<String> out = new ArrayList<String>();
		for (int n = 0; n < a.getCount(); n++) {
			out.add(((TextView) a.getView(n, null, list).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** Taps a view of a row (or the row itself when viewId is 0), as the row's own listener binds it. */
	private void tapIn(String listId, int n, int viewId) {
		// The row is built fresh, so the click reaches whatever listener getView set on it;
		// host.settle then lets the started screen or reply arrive.
		AdapterView<?> list = host.view(listId);
		View row = data(listId).getView(n, null, list);
		(viewId == 0 ? row : row.findViewById(viewId)).performClick();
		host.settle();
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/**
	 * Compares drawables by the resource id they were created from, which Robolectric's shadow
	 * records.
	 */
	private int bg(String id) {
		return shadowOf(host.view(id).getBackground()).getCreatedFromResId();
	}

	private int src(String id) {
		return shadowOf(((ImageView) host.view(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Looks in host.screen(), the tab screen, which can differ from host.top() when a tab runs
	 * inside MainActivity.
	 */
	private int shown(int id) {
		return host.screen().findViewById(id).getVisibility();
	}

	private void openFenLei() {
		// The category screen is reached through MainActivity and its bar_type tab, as a user
		// would.
		host.start(MainActivity.class, null);
		host.tap("bar_type");
		assertTrue(host.screen() instanceof FenLeiAct);
	}

	private void assertProductPage(String name) {
		assertTrue(host.top() instanceof ProductInfoAct);
		assertEquals(name, text("pro_info"));
	}

	private JSONObject collect(int uid, int pid) {
		// Reads the server's favourites directly, so a like is checked where it is stored, not
		// only by the icon; null means user uid has no favourite for pid.
		JSONArray all = Host.server.db.getJSONArray("collects");
		for (int i = 0; i < all.size(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getIntValue("uid") == uid && c.getIntValue("pid") == pid) {
				return c;
			}
		}
		return null;
	}

	/** Sets the default time zone so the device clock reads the given hour. */
	private TimeZone clockAt(int hour) {
		// TimeZone.setDefault is JVM-wide, so the caller must restore the returned zone in finally
		// or later tests read a moved clock.
		TimeZone old = TimeZone.getDefault();
		// Offset from UTC that puts the local hour at hour, folded into -11..12. At 20:00 UTC with
		// hour 14: (14 - 20) % 24 is -6, +24 is 18, % 24 is 18, and 18 > 12 gives -6, so
		// GMT-06:00.
		int off = ((hour - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
		if (off > 12) {
			off -= 24;
		}
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off)));
		return old;
	}

	/** n copies of 超薄安全套12只装 (category 8) named 超薄1..超薄n, the k-th priced 100 + k; removed by the caller. */
	private List<Object> addProducts(int n) {
		// Category 8 then holds the 3 shipped rows plus n; with n = 22 that is 25, a full page of
		// 20 and a second page of 5.
		JSONArray products = Host.server.db.getJSONArray("products");
		List<Object> added = new ArrayList<Object>();
		// The server locks on db while answering, so holding it keeps a request from reading a
		// half-extended list.
		synchronized (Host.server.db) {
			for (int k = 1; k <= n; k++) {
				// Round-trip through JSON makes a deep copy of the row at index 3, so the edits
				// below leave that row untouched. Ids start at 1001 and prices run 101 to 100 + n,
				// above every shipped price.
				JSONObject p = JSONObject.parseObject(products.getJSONObject(3).toJSONString());
				p.put("id", 1000 + k);
				p.put("name", "超薄" + k);
				p.put("saleprice", 100 + k);
				products.add(p);
				added.add(p);
			}
		}
		return added;
	}

	private void remove(String kind, List<Object> added) {
		synchronized (Host.server.db) {
			// removeAll matches by equals, so only the JSONObject rows this test added go, and
			// other tests see the data they expect.
			Host.server.db.getJSONArray(kind).removeAll(added);
		}
	}

	// ------------------------------------------------------------------ FenLeiAct

	@Test
	public void categoryTabShowsItsSubCategories() {
		// The default tab from setUp (tabIndex 1, tabCode 7) lists 性感内衣, 睡衣睡裙 and 丝袜, and only
		// neiyi shows its on background.
		openFenLei();
		assertEquals(asList("性感内衣", "睡衣睡裙", "丝袜"), col("fenlei_list", R.id.textview1));
		assertEquals(R.drawable.neiyi_on, bg("neiyi"));

		host.tap("tt");
		assertEquals(asList("超薄", "螺纹颗粒", "持久型"), col("fenlei_list", R.id.textview1));
		assertEquals(R.drawable.tt_on, bg("tt"));
		assertEquals(R.drawable.neiyi, bg("neiyi"));
	}

	@Test
	public void subCategoryOpensItsProducts() {
		openFenLei();
		// Row 1 is 睡衣睡裙; its img1 opens ProductList with that title and the two products of that
		// sub-category.
		tapIn("fenlei_list", 1, R.id.img1);
		assertTrue(host.top() instanceof ProductList);
		assertEquals("睡衣睡裙", text("top_title"));
		assertEquals(asList(P1, P2), col("list2", R.id.pro_name));
	}

	@Test
	public void searchShowsMatchingProductsAndOpensOne() {
		openFenLei();
		// serach is the search field's id as the layout names it.
		host.type("serach", "安全套");
		host.tap("searchImage");
		assertTrue(host.top() instanceof SearchActivity);
		assertEquals("安全套", text("top_title"));
		// The three matches come in falling monthly sales: 1520, 640, 420.
		assertEquals(asList(P4, P5, P6), col("xlist", R.id.textView4));
		assertEquals(asList("月销量：1520", "月销量：640", "月销量：420"), col("xlist", R.id.textView1));

		// viewId 0 clicks the row itself, so opening a result rests on the row's own listener.
		tapIn("xlist", 1, 0);
		assertProductPage(P5);
	}

	@Test
	public void emptySearchIsRefused() {
		openFenLei();
		host.type("serach", "");
		host.tap("searchImage");
		assertEquals("不能为空", host.toast());
		// The category tab lives inside MainActivity, so top() staying MainActivity shows no
		// search screen was started.
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void meOpensTheMeTab() {
		openFenLei();
		android.app.Activity first = host.top();
		host.tap("top_me");
		assertEquals("我", MainActivity.tag);
		assertTrue(host.top() instanceof MainActivity);
		// A new MainActivity is started for the me tab instead of switching the one already open.
		assertNotSame(first, host.top());
	}

	@Test
	public void offlineShowsRetryAndRetryReloads() {
		openFenLei();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		try {
			// No active network; the finally restores it so the reload below and later tests are
			// online.
			shadowOf(cm).setActiveNetworkInfo(null);
			host.tap("man");
			assertEquals(View.VISIBLE, shown(R.id.noWifi));
			assertEquals(View.VISIBLE, shown(R.id.reupload));
			// The retry layout replaces l3 while offline.
			assertEquals(View.GONE, shown(R.id.l3));
		} finally {
			shadowOf(cm).setActiveNetworkInfo(online);
		}
		// Online again, reupload fetches the man tab's two sub-categories.
		host.tap("reupload");
		assertEquals(View.GONE, shown(R.id.noWifi));
		assertEquals(asList("男士护理", "男士内裤"), col("fenlei_list", R.id.textview1));
	}

	/** A tab or sort tapped, the grid still shows its rows until the reply: they draw and open what they show. */
	@Test
	public void gridsKeepTheirRowsUntilTheNewListArrives() {
		openFenLei();
		AdapterView<?> grid = host.view("fenlei_list");
		// The view for row 1 (睡衣睡裙) is held before the tab changes, to be clicked while the tt
		// reply is still pending.
		View shown = grid.getChildAt(1).findViewById(R.id.img1);
		// performClick without settle: the tt reply has not come, so the grid still holds the old
		// rows.
		host.view("tt").performClick();
		shown.performClick();
		host.settle();
		// The old row opens what it showed, 睡衣睡裙, not a tt sub-category.
		assertEquals("睡衣睡裙", text("top_title"));

		host.start(ProductList.class, extras("feiLeiId", 8, "title", "安全套"));
		host.view("img_price").performClick();
		// Before settle the old order stays; after it the price order 35, 39, 42 gives P5, P4, P6.
		assertEquals(asList(P4, P5, P6), col("list2", R.id.pro_name));
		host.settle();
		assertEquals(asList(P5, P4, P6), col("list2", R.id.pro_name));
	}

	// ------------------------------------------------------------------ ProductList

	@Test
	public void productListShowsGridThenList() {
		host.start(ProductList.class, extras("feiLeiId", 8, "title", "安全套"));
		assertEquals("安全套", text("top_title"));
		assertEquals(asList(P4, P5, P6), col("list2", R.id.pro_name));
		assertEquals(asList("￥39.0", "￥35.0", "￥42.0"), col("list2", R.id.pro_price));

		// top_type switches from the grid list2 to the list view list; its icon becomes table and
		// list2 hides.
		host.tap("top_type");
		assertEquals(R.drawable.table, src("top_type"));
		assertEquals(View.GONE, shown(R.id.list2));
		assertEquals(asList(P4, P5, P6), col("list", R.id.pro_name));
		assertEquals(asList("1520盒", "640盒", "420盒"), col("list", R.id.pro_num));
	}

	@Test
	public void productListOpensAProductFromGridAndList() {
		host.start(ProductList.class, extras("feiLeiId", 8, "title", "安全套"));
		// Row 2 of the grid is P6; after back, row 1 of the list is P5, so each layout opens its
		// own row's product.
		tapIn("list2", 2, R.id.linearlayout1);
		assertProductPage(P6);
		host.back();
		host.tap("top_type");
		tapIn("list", 1, R.id.layout1);
		assertProductPage(P5);
	}

	@Test
	public void sortOrdersFollowTheSortButtons() {
		host.start(ProductList.class, extras("feiLeiId", 8, "title", "安全套"));
		// First price tap sorts low to high (35, 39, 42); the second reverses it. The chosen
		// sort's icon lights and the others go gray.
		host.tap("img_price");
		assertEquals(asList(P5, P4, P6), col("list2", R.id.pro_name));
		assertEquals(R.drawable.price, src("img_price"));
		assertEquals(R.drawable.zonghe_gray, src("img_zh"));
		host.tap("img_price");
		assertEquals(asList(P6, P4, P5), col("list2", R.id.pro_name));

		// Sales sort starts high to low (1520, 640, 420) and its second tap reverses it.
		host.tap("img_xl");
		assertEquals(asList(P4, P5, P6), col("list2", R.id.pro_name));
		assertEquals(R.drawable.price_gray, src("img_price"));
		host.tap("img_xl");
		assertEquals(asList(P6, P5, P4), col("list2", R.id.pro_name));

		// Time sort also flips on the second tap, here from P5, P4, P6 to P6, P4, P5.
		host.tap("img_time");
		assertEquals(asList(P5, P4, P6), col("list2", R.id.pro_name));
		assertEquals(R.drawable.time_zi, src("img_time"));
		host.tap("img_time");
		assertEquals(asList(P6, P4, P5), col("list2", R.id.pro_name));

		// img_zh returns to the default order P4, P5, P6.
		host.tap("img_zh");
		assertEquals(asList(P4, P5, P6), col("list2", R.id.pro_name));
		assertEquals(R.drawable.zonghe, src("img_zh"));
	}

	@Test
	public void pagingAppendsPagesAndRefreshStartsAgain() {
		// 25 rows in category 8, so a page of 20 and then 5 more.
		List<Object> added = addProducts(22);
		try {
			ProductList screen = (ProductList) host.start(ProductList.class, extras("feiLeiId", 8, "title", "安全套"));
			assertEquals(20, data("list2").getCount());
			PullToRefreshView pull = host.view("main_pull_refresh_view");
			// Footer refresh appends the second page, 20 + 5 = 25; a third call finds none, toasts
			// 没有商品了 and keeps 25.
			screen.onFooterRefresh(pull);
			host.settle();
			assertEquals(25, data("list2").getCount());
			screen.onFooterRefresh(pull);
			host.settle();
			assertEquals("没有商品了", host.toast());
			assertEquals(25, data("list2").getCount());
			// Header refresh drops the appended rows and loads the first page again.
			screen.onHeaderRefresh(pull);
			host.settle();
			assertEquals(20, data("list2").getCount());

			host.tap("top_type");
			// The list view pages the same way through onLoadMore and onRefresh.
			screen.onLoadMore();
			host.settle();
			assertEquals(25, data("list").getCount());
			screen.onRefresh();
			host.settle();
			assertEquals(20, data("list").getCount());
		} finally {
			remove("products", added);
		}
	}

	@Test
	public void loadMoreKeepsTheChosenSort() {
		// Price high to low over 25 rows: 超薄22 (122) down to 超薄1 (101) fill positions 0 to 21,
		// then P6 (42), P4 (39), P5 (35).
		List<Object> added = addProducts(22);
		try {
			ProductList screen = (ProductList) host.start(ProductList.class, extras("feiLeiId", 8, "title", "安全套"));
			host.tap("img_price");
			host.tap("img_price"); // price high to low
			screen.onFooterRefresh((PullToRefreshView) host.view("main_pull_refresh_view"));
			host.settle();
			// Positions 20 to 24 come from the second page, so it was fetched with the same sort,
			// not the default order.
			assertEquals(asList("超薄2", "超薄1", P6, P4, P5), col("list2", R.id.pro_name).subList(20, 25));
		} finally {
			remove("products", added);
		}
	}

	@Test
	public void failedGridRefreshClosesItsHeader() {
		host.start(ProductList.class, extras("feiLeiId", 8, "title", "安全套"));
		// the list request answered with a refusal
		Host.server.on("/productinterface/refused.json", r -> StandInServer.fail("加载失败"));
		String url = UrlUtil.getProList;
		// UrlUtil.getProList is a static address, so every list request goes to the refusing path
		// until the finally restores it.
		UrlUtil.getProList = Host.server.base() + "/productinterface/refused.json";
		try {
			host.pull("list2", true);
			// Dismisses the dialog raised for the refusal.
			host.press("确认");
		} finally {
			UrlUtil.getProList = url;
		}
		// Child 0 of the pull view is its header; GONE means the refresh header closed after the
		// failure.
		assertEquals(View.GONE, ((ViewGroup) host.view("main_pull_refresh_view")).getChildAt(0).getVisibility());
	}

	@Test
	public void aListLoadsAgainAfterAnErrorReply() {
		host.start(ProductList.class, extras("feiLeiId", 8, "title", "安全套"));
		String url = UrlUtil.getProList;
		// the server has no such path and answers 404
		UrlUtil.getProList = Host.server.base() + "/productinterface/missing.json";
		try {
			host.pull("list2", true);
		} finally {
			UrlUtil.getProList = url;
		}
		// With the address restored, a sort tap must load again, so the error reply left no load
		// stuck.
		host.view("img_price").performClick();
		host.settle();
		assertEquals(asList(P5, P4, P6), col("list2", R.id.pro_name));
	}

	// ------------------------------------------------------------------ ProductListOneline, XianshiActivity, RecommendAct

	@Test
	public void themedListShowsItsProductsAndOpensOne() {
		// feiLeiId 2 is the 新品上架 list, five products across categories.
		host.start(ProductListOneline.class, extras("feiLeiId", 2, "title", "新品上架"));
		assertEquals("新品上架", text("top_title"));
		assertEquals(asList(P2, P5, "男士莫代尔内裤", "迷你按摩器", "情侣礼盒"), col("list", R.id.pro_name));
		tapIn("list", 0, R.id.layout1);
		assertProductPage(P2);
	}

	@Test
	public void loadMoreIsRefusedUnderTwentyRows() {
		ProductListOneline oneline = (ProductListOneline) host.start(ProductListOneline.class,
				extras("feiLeiId", 2, "title", "新品上架"));
		// With 5 rows, fewer than a page of 20, load more toasts 没有更多数据 and the count stays 5.
		oneline.onLoadMore();
		host.settle();
		assertEquals("没有更多数据", host.toast());
		assertEquals(5, data("list").getCount());

		// Recommendations for pid 1 hold 14 rows, also under a page.
		RecommendAct recommend = (RecommendAct) host.start(RecommendAct.class, extras("pid", 1));
		host.press("确认");
		recommend.onLoadMore();
		host.settle();
		assertEquals("没有更多数据", host.toast());
		assertEquals(14, data("list").getCount());
	}

	@Test
	public void aFullPageLoadsTheNextPage() {
		List<Object> added = addProducts(22);
		try {
			ProductListOneline oneline = (ProductListOneline) host.start(ProductListOneline.class,
					extras("feiLeiId", 8, "title", "安全套"));
			// ProductListOneline replaces its rows with the next page: page 1 is P4, P5, P6, 超薄1
			// to 超薄17, so page 2 is 超薄18 to 超薄22.
			oneline.onLoadMore();
			host.settle();
			assertEquals(asList("超薄18", "超薄19", "超薄20", "超薄21", "超薄22"), col("list", R.id.pro_name));

			XianshiActivity xianshi = (XianshiActivity) host.start(XianshiActivity.class, extras("feiLeiId", 8, "title", "安全套"));
			// XianshiActivity also shows only the 5 rows of the second page.
			xianshi.onLoadMore();
			host.settle();
			assertEquals(5, data("list").getCount());

			RecommendAct recommend = (RecommendAct) host.start(RecommendAct.class, extras("pid", 1));
			host.press("确认");
			// 14 + 22 = 36 recommendations, so the second page holds 36 - 20 = 16.
			recommend.onLoadMore();
			host.settle();
			host.press("确认");
			assertEquals(16, data("list").getCount());
		} finally {
			remove("products", added);
		}
	}

	@Test
	public void flashSaleOpensTheProductOnceTheSaleIsOpen() {
		// The device clock reads 14:00, when the sale is open.
		TimeZone old = clockAt(14);
		try {
			host.start(XianshiActivity.class, extras("feiLeiId", 1, "title", "限时抢购"));
			assertEquals(asList(P1, P3, "女士蕾丝内裤", "角色扮演服饰"), col("list", R.id.pro_name));
			assertEquals(asList("￥99.0", "￥19.9", "￥39.0", "￥129.0"), col("list", R.id.saleprice));
			// Row 1's buy view opens P3's product page.
			tapIn("list", 1, R.id.buy);
			assertProductPage(P3);
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void flashSaleBuyBeforeTenIsRefused() {
		// The device clock reads 8:00, before the sale opens.
		TimeZone old = clockAt(8);
		try {
			host.start(XianshiActivity.class, extras("feiLeiId", 1, "title", "限时抢购"));
			AdapterView<?> list = host.view("list");
			View row = data("list").getView(0, null, list);
			// Before opening the buy view carries the qianggou_not background, and tapping it only
			// toasts.
			assertEquals(R.drawable.qianggou_not, shadowOf(row.findViewById(R.id.buy).getBackground()).getCreatedFromResId());
			tapIn("list", 0, R.id.buy);
			assertEquals("抢购还未开始！", host.toast());
			assertTrue(host.top() instanceof XianshiActivity);
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void recommendationsListNearProductsFirstAndOpenOne() {
		host.start(RecommendAct.class, extras("pid", 1));
		host.press("确认");
		List<String> names = col("list", R.id.pro_name);
		// P3 and P2 lead the list, and P1, the product asked about, is left out.
		assertEquals(asList(P3, P2), names.subList(0, 2));
		assertFalse(names.contains(P1));
		tapIn("list", 0, R.id.linearlayout1);
		assertProductPage(P3);
	}

	// ------------------------------------------------------------------ MyLikeAct

	@Test
	public void favouritesListMineAndOpenOne() {
		// User 1's only favourite is P2 at 79.0.
		host.login(1);
		MyLikeAct screen = (MyLikeAct) host.start(MyLikeAct.class, null);
		host.press("确认");
		assertEquals("我的收藏", text("top_title"));
		assertEquals(asList(P2), col("list", R.id.textView4));
		assertEquals(asList("￥79.0"), col("list", R.id.textView2));
		// Refresh reloads instead of appending, so the single favourite is not doubled.
		screen.onRefresh();
		host.settle();
		host.press("确认");
		assertEquals(1, data("list").getCount());

		tapIn("list", 0, 0);
		assertProductPage(P2);
	}

	@Test
	public void recycledFavouriteRowShowsAndOpensItsOwnProduct() {
		host.login(1);
		// A second favourite for user 1, P3 by pid, held until the finally removes it.
		JSONObject c = new JSONObject();
		c.put("id", 900);
		c.put("uid", 1);
		c.put("pid", 3);
		synchronized (Host.server.db) {
			Host.server.db.getJSONArray("collects").add(c);
		}
		try {
			host.start(MyLikeAct.class, null);
			host.press("确认");
			AdapterView<?> list = host.view("list");
			// The view built for row 0 is passed as convertView for row 1; the recycled view must
			// show and open row 1's P2, not row 0's product.
			View row = data("list").getView(1, data("list").getView(0, null, list), list);
			assertEquals(P2, ((TextView) row.findViewById(R.id.textView4)).getText().toString());
			row.performClick();
			host.settle();
			assertProductPage(P2);
		} finally {
			remove("collects", asList((Object) c));
		}
	}

	@Test
	public void noFavouritesIsSaid() {
		// User 2 has no favourites in the server data.
		host.login(2);
		host.start(MyLikeAct.class, null);
		assertEquals("没有收藏", host.toast());
	}

	// ------------------------------------------------------------------ ShopAct

	@Test
	public void shopPageFillsTheSlotsItHasEntriesFor() {
		JSONArray homes = Host.server.db.getJSONArray("homes");
		Object last;
		synchronized (Host.server.db) {
			// Removing index 15 leaves the home page one entry short in the 热卖 slots; the finally
			// puts it back at the same index.
			last = homes.remove(15); // the third 热卖 (type 6) entry
		}
		try {
			host.start(MainActivity.class, null);
			assertTrue(host.screen() instanceof ShopAct);
			assertNotNull(host.screen().findViewById(R.id.remai2).getTag());
			// Slots with an entry get a tag and the one without stays untagged, while other slots
			// such as fenlei6 still fill.
			assertEquals(null, host.screen().findViewById(R.id.remai3).getTag());
			assertNotNull(host.screen().findViewById(R.id.fenlei6).getTag());
		} finally {
			synchronized (Host.server.db) {
				homes.add(15, last);
			}
		}
	}

	@Test
	public void shopCountdownEndsWithTheScreen() {
		host.start(MainActivity.class, null);
		TextView day = (TextView) host.screen().findViewById(R.id.day);
		// The screen closes before the countdown text is blanked.
		host.top().finish();
		host.settle();
		day.setText("");
		// A second of main looper time would tick the countdown; the text staying blank shows the
		// ticking stopped with the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("", day.getText().toString());
	}

	// ------------------------------------------------------------------ ProductInfoAct

	@Test
	public void productPageShowsTheProduct() {
		host.start(ProductInfoAct.class, extras("pid", 1));
		assertEquals(P1, text("pro_info"));
		assertEquals("￥99.0", text("pro_price"));
		assertEquals("320人购买", text("pro_num"));
		assertEquals("包邮", text("pro_baoyou"));
		assertEquals(R.drawable.like_down, bg("top_like"));
		// four detail pictures: their slots are made square at the screen width, the rest stay
		int width = host.top().getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width, host.top().findViewById(R.id.img4).getLayoutParams().height);
		assertFalse(width == host.top().findViewById(R.id.img5).getLayoutParams().height);

		// pid 5 is not free shipping, so its shipping content hides.
		host.start(ProductInfoAct.class, extras("pid", 5));
		assertEquals("不包邮", text("pro_baoyou"));
		assertEquals(View.GONE, host.top().findViewById(R.id.baoyou_content).getVisibility());
	}

	@Test
	public void likeTogglesTheFavourite() {
		host.login(1);
		host.start(ProductInfoAct.class, extras("pid", 1));
		// A like shows 收藏成功 in a dialog, lights the icon and adds the server record.
		host.tap("top_like");
		assertTrue(host.texts().contains("收藏成功"));
		host.press("确认");
		assertEquals(R.drawable.like_on, bg("top_like"));
		assertNotNull(collect(1, 1));

		// opened again, the page knows the product is liked
		host.start(ProductInfoAct.class, extras("pid", 1));
		assertEquals(R.drawable.like_on, bg("top_like"));
		host.tap("top_like");
		assertTrue(host.texts().contains("已取消收藏"));
		host.press("确认");
		assertEquals(R.drawable.like_down, bg("top_like"));
		assertEquals(null, collect(1, 1));
	}

	@Test
	public void likeWhenLoggedOutLogsInFirst() {
		host.start(ProductInfoAct.class, extras("pid", 3));
		// Logged out, the like opens LoginAct; after login the flow returns to the same product
		// page.
		host.tap("top_like");
		assertTrue(host.top() instanceof LoginAct);
		host.type("input_phone", "13800000001");
		host.type("input_pass", "123456");
		host.tap("submit");
		host.press("确认");
		assertProductPage(P3);
		try {
			host.tap("top_like");
			host.press("确认");
			assertEquals(R.drawable.like_on, bg("top_like"));
			assertNotNull(collect(1, 3));
		} finally {
			synchronized (Host.server.db) {
				// Removes the favourite the login flow created, so user 1 keeps only P2 for other
				// tests.
				Host.server.db.getJSONArray("collects").remove(collect(1, 3));
			}
		}
	}

	@Test
	public void shareHandsTheProductToTheShareStandIn() {
		host.start(ProductInfoAct.class, extras("pid", 1));
		host.view("share").performClick();
		// Share starts a chooser wrapping an ACTION_SEND intent with the product name as subject
		// and its share address ending the text.
		Intent chooser = shadowOf(host.top()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(P1, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/product/shareProduct?id=1"));
	}

	@Test
	public void productPageTapsBeforeTheProductArrivesWait() {
		host.login(1);
		ProductInfoAct act;
		// the stand-in answers nothing while the test holds its store
		synchronized (Host.server.db) {
			act = Robolectric.buildActivity(ProductInfoAct.class, extras("pid", 1)).setup().get();
			for (int id : new int[] { R.id.share, R.id.top_like, R.id.btn_buy, R.id.btn_cart }) {
				// Share, like, buy and cart are tapped with no product loaded.
				act.findViewById(id).performClick();
			}
		}
		host.settle();
		assertEquals(P1, ((TextView) act.findViewById(R.id.pro_info)).getText().toString());
		// Once the product arrives its name shows, and the like tapped before it added no
		// favourite.
		assertEquals(null, collect(1, 1));
	}

	@Test
	public void buyNowTakesTheChosenSpecToConfirmOrder() {
		host.login(1);
		host.start(ProductInfoAct.class, extras("pid", 1));
		// The first buy tap opens the spec popup, preselecting 黑色 M.
		host.tap("btn_buy");
		assertEquals("请选择：黑色 M", text("pro_guige"));
		assertEquals("红色 L", text("guige_4"));
		// guige_2 is 黑色 L; its border marks it chosen and the heading follows.
		host.tap("guige_2");
		assertEquals("请选择：黑色 L", text("pro_guige"));
		assertEquals(R.drawable.zise_border_white, bg("guige_2"));
		host.tap("add");
		assertEquals("2", text("num"));
		// With a spec chosen, the second buy tap opens ComfimOrder.
		host.tap("btn_buy");
		assertTrue(host.top() instanceof ComfimOrder);
		// ComfimOrder empties the buy-now list, yet submits what it read from it
		assertTrue(ExitManager.getInstance().getList().isEmpty());
		JSONObject pro = Host.server.arr("products").getJSONObject(0);
		int sales = pro.getIntValue("sales");
		JSONArray orders = Host.server.arr("orders");
		// Index of the order submit will add, as orders grows at its end.
		int n = orders.size();
		try {
			host.tap("submit");
			JSONObject item = orders.getJSONObject(n).getJSONArray("items").getJSONObject(0);
			assertEquals(P1 + " 黑色 L x2", item.getString("name") + " " + item.getString("sname") + " x" + item.getIntValue("amount"));
		} finally {
			synchronized (Host.server.db) {
				// Submit raises the product's sales; restoring it keeps counts such as 320人购买
				// right for later tests.
				pro.put("sales", sales); // as the other tests read it
			}
		}
	}

	@Test
	public void quantityBelowOneIsRefused() {
		host.start(ProductInfoAct.class, extras("pid", 1));
		host.tap("btn_buy");
		// At quantity 1, jian refuses with a dialog and the count stays 1.
		host.tap("jian");
		assertTrue(host.texts().contains("请至少选择一件！"));
		host.press("确认");
		assertEquals("1", text("num"));
	}

	@Test
	public void addToCartCountsAndOpensTheCart() {
		host.start(ProductInfoAct.class, extras("pid", 1));
		host.tap("cart");
		// An empty cart says 购物车还没有商品！ and stays on the product page.
		assertTrue(host.texts().contains("购物车还没有商品！"));
		host.press("确认");

		// btn_cart opens the spec popup; btn_buy in it confirms the add and the badge shows 1.
		host.tap("btn_cart");
		host.tap("btn_buy");
		assertEquals("1", text("cartSize"));
		assertEquals(1, ExitManager.getInstance().getCartCount());

		host.tap("cart");
		assertEquals("购物车", MainActivity.tag);
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void reviewsAndRecommendationsOpenForThisProduct() {
		host.start(ProductInfoAct.class, extras("pid", 1));
		// clear_img1 opens this product's four reviews; img_recomment opens its recommendations,
		// P3 first.
		host.tap("clear_img1");
		assertTrue(host.top() instanceof ProductCommentListAct);
		assertEquals("4", text("all_Num"));
		host.back();
		host.tap("img_recomment");
		assertTrue(host.top() instanceof RecommendAct);
		host.press("确认");
		assertEquals(P3, col("list", R.id.pro_name).get(0));
	}

	// ------------------------------------------------------------------ ProductCommentListAct, PubInfoAct

	@Test
	public void reviewsShowRatingsCountsAndRows() {
		host.start(ProductCommentListAct.class, extras("pid", 1));
		// Of 4 reviews, 2 非常, 1 满意 and 1 一般: good_number is (2 + 1) / 4 = 75%, good_score 2 / 4 =
		// 50%, each of the others 1 / 4 = 25%.
		assertEquals("75%", text("good_number"));
		assertEquals("50%", text("good_score"));
		assertEquals("25%", text("zhong_score"));
		assertEquals("25%", text("cha_score"));
		assertEquals(50, ((ProgressBar) host.view("good")).getProgress());
		assertEquals(asList("4", "2", "1", "1"),
				asList(text("all_Num"), text("feichang_num"), text("manyi_num"), text("yiban_num")));
		assertEquals(asList("物流有点慢", "尺码偏小一点", "颜色和图片一样，很满意", "面料很舒服，做工不错"),
				col("list", R.id.content));

		((ProductCommentListAct) host.top()).onRefresh();
		host.settle();
		// Refresh reloads the same 4 rows instead of adding them again.
		assertEquals(4, data("list").getCount());
	}

	@Test
	public void reviewsLoadTheirNextPage() {
		JSONArray reviews = Host.server.db.getJSONArray("reviews");
		List<Object> added = new ArrayList<Object>();
		synchronized (Host.server.db) {
			// 4 + 11 = 15 reviews for pid 1, more than the page of 10.
			for (int n = 1; n <= 11; n++) {
				JSONObject r = JSONObject.parseObject(reviews.getJSONObject(0).toJSONString());
				r.put("id", 1000 + n);
				reviews.add(r);
				added.add(r);
			}
		}
		try {
			host.start(ProductCommentListAct.class, extras("pid", 1));
			assertEquals(10, data("list").getCount());
			// Position 11 follows the ten loaded rows; tapping it loads the remaining 5.
			host.item("list", 11); // 查看更多
			assertEquals(15, data("list").getCount());
		} finally {
			remove("reviews", added);
		}
	}

	@Test
	public void ratingFiltersShowOnlyThatRating() {
		host.start(ProductCommentListAct.class, extras("pid", 1));
		Context ctx = host.top();
		// Each filter shows only its rating's reviews and marks its title in juse with its
		// indicator, while all turns black and hides its own.
		host.tap("feichang");
		assertEquals(asList("颜色和图片一样，很满意", "面料很舒服，做工不错"), col("list", R.id.content));
		assertEquals(ctx.getResources().getColor(R.color.juse), ((TextView) host.view("feichang_title")).getCurrentTextColor());
		assertEquals(ctx.getResources().getColor(R.color.black), ((TextView) host.view("all_title")).getCurrentTextColor());
		assertEquals(View.VISIBLE, shown(R.id.feichang_img));
		assertEquals(View.GONE, shown(R.id.all_img));

		host.tap("manyi");
		assertEquals(asList("尺码偏小一点"), col("list", R.id.content));
		host.tap("yiban");
		assertEquals(asList("物流有点慢"), col("list", R.id.content));
		// all returns to every review, 4 rows.
		host.tap("all");
		assertEquals(4, data("list").getCount());
	}

	@Test
	public void pubInfoShowsTheDetailPictures() {
		host.start(PubInfoAct.class, extras("pid", 1));
		// security, intro, param, details, privacy, aftersale and qa
		assertEquals(7, ((android.view.ViewGroup) host.top().findViewById(R.id.info)).getChildCount());
	}
}
