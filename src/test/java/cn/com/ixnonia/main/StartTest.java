/*
 * Drives the launch, login, registration and main-tab screens through a Host, then checks the top
 * activity, the current tab, intent extras, the "miai" preferences and the UserControll statics.
 * Each test writes preferences or statics first when it needs a particular launch path. It then
 * starts a screen, acts on views by id name or by button text, and asserts. Host.texts reads only
 * the topmost shown window, so allDialogTexts and collectTexts gather the text of every shown
 * window when messages may sit in more than one.
 */
package cn.com.ixnonia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.ixnonia.main.host.Host;
import cn.com.ixnonia.main.model.Home;
import cn.com.ixnonia.main.util.UserControll;

/** The start (Welcome, MainActivity, the shop's home page) and logging in and registering. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * A field initializer, and JUnit makes a new instance for each test, so every test gets a new
	 * Host with reset statics and an empty stack.
	 */
	private final Host host = new Host();

	/**
	 * The tests write here before a launch to choose its path and read here after a login; the
	 * writes use commit so they are stored before the activity starts.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("miai", Context.MODE_PRIVATE);
	}

	@Test
	public void splashLeadsToTheShopHomePageFromTheServer() {
		host.start(Welcome.class, null);
		// start settles only work that is due now; idleFor moves the main looper's clock 2100 ms
		// ahead, so anything Welcome posted with a delay up to that runs before the asserts.
		host.waitFor(2100);
		assertEquals(MainActivity.class, host.top().getClass());
		assertEquals(ShopAct.class, host.screen().getClass());
		// The xianshi view carries as its tag the Home item the home page received from the
		// server, so its name shows the page's data came from the server.
		Home flashSale = (Home) host.view("xianshi").getTag();
		assertEquals("限时抢购", flashSale.getName());
	}

	@Test
	public void privacyLockIsAskedForAtLaunch() {
		// With ok true and an oknum stored, the launch ends on SettingYinsiAct with type 2 instead
		// of the shop.
		prefs().edit().putBoolean("ok", true).putString("oknum", "1234").commit();
		host.start(Welcome.class, null);
		host.waitFor(2100);
		assertEquals(SettingYinsiAct.class, host.top().getClass());
		assertEquals(2, host.top().getIntent().getIntExtra("type", 0));
	}

	@Test
	public void loginStoresWhatTheNextLaunchRestores() {
		host.start(LoginAct.class, null);
		host.type("input_phone", "13800000001");
		host.type("input_pass", "123456");
		host.tap("submit");
		assertTrue(host.texts().contains("登陆成功"));
		host.press("确认");
		// Pressing the dialog's button finishes LoginAct; it was the only entry, so follow leaves
		// the stack empty.
		assertTrue(host.stack.isEmpty());
		assertEquals("13800000001", prefs().getString("phone", null));
		assertEquals("123456", prefs().getString("pw", null));

		// the next launch: cached info is restored without the network
		UserControll.user = null;
		// Both statics are cleared, so isLogin and the user id checked after this start can only
		// come from what Welcome restores.
		UserControll.isLogin = false;
		host.start(Welcome.class, null);
		assertTrue(UserControll.isLogin);
		assertEquals(Integer.valueOf(1), UserControll.user.getUserId());
	}

	@Test
	public void launchLogsInAgainWithTheStoredPhoneAndPassword() {
		// No waitFor is needed here: start's settle waits while the login request is in the
		// AsyncTask executor, so isLogin is already set when start returns.
		prefs().edit().putString("phone", "13800000002").putString("pw", "123456").commit();
		host.start(Welcome.class, null);
		assertTrue(UserControll.isLogin);
		assertEquals(Integer.valueOf(2), UserControll.user.getUserId());
	}

	@Test
	public void loginRefusesWhatTheCodeChecks() {
		host.start(LoginAct.class, null);
		// Submitting empty fields; allDialogTexts joins the texts of every shown window, so both
		// messages are found wherever they show.
		host.tap("submit");
		String shown = allDialogTexts();
		assertTrue(shown.contains("请输入手机号！"));
		assertTrue(shown.contains("请输入密码！"));
		// Each case pushes a new LoginAct with empty fields over the previous one, which stays
		// below with anything it showed.
		host.start(LoginAct.class, null);
		host.type("input_phone", "1380000abc1");
		host.type("input_pass", "123456");
		host.tap("submit");
		assertTrue(host.texts().contains("请输入正确的手机号！"));
		host.start(LoginAct.class, null);
		host.type("input_phone", "13800000001");
		host.type("input_pass", "wrong");
		host.tap("submit");
		// The wrong password shows only as isLogin staying false; the Host constructor set it
		// false, so any true would come from this attempt.
		assertTrue(!UserControll.isLogin);
	}

	/**
	 * Windows are read oldest first and only shown ones are walked, so texts of lower dialogs are
	 * included.
	 */
	private String allDialogTexts() {
		StringBuilder sb = new StringBuilder();
		for (View w : Host.windows()) {
			if (w.isShown()) {
				collectTexts(w, sb);
			}
		}
		return sb.toString();
	}

	/**
	 * Depth-first over all children, visible or not, each TextView's text on its own line; unlike
	 * Host.collect it also enters the laid-out children of lists.
	 */
	private static void collectTexts(View v, StringBuilder sb) {
		if (v instanceof android.widget.TextView) {
			sb.append(((android.widget.TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collectTexts(((android.view.ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void loginOpensRegistrationAndOffersTheCallForAForgottenPassword() {
		host.start(LoginAct.class, null);
		host.tap("register");
		assertEquals(RegisterAct.class, host.top().getClass());
		// back finishes RegisterAct and follow resumes LoginAct, so find_pass can be tapped next.
		host.back();
		host.tap("find_pass");
		host.press("现在拨打");
		// The call intent is read from the application's shadow, where the started activity intent
		// is recorded.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void registerWithTheSmsCodeThenEditTheProfile() {
		host.start(RegisterAct.class, null);
		// With no phone typed the code button only shows an error dialog, which is confirmed away
		// before the phone is typed.
		host.tap("check_button");
		assertTrue(host.texts().contains("请输入手机号！"));
		host.press("确认");
		host.type("input_phone", "13600000077");
		host.tap("check_button");
		host.press("确认");
		host.type("input_pass", "abc123");
		host.tap("submit");
		assertTrue(host.texts().contains("验证码错误！")); // the code not yet typed
		host.press("确认");
		// The code is the one the server keeps for this phone under smsCodes in its db.
		host.type("check_code", Host.server.db.getJSONObject("smsCodes").getString("13600000077"));
		host.tap("submit");
		// Registration lands on UpdateUserInfoAct already logged in, and the new user id exists on
		// the server.
		assertEquals(UpdateUserInfoAct.class, host.top().getClass());
		assertTrue(UserControll.isLogin);
		assertNotNull(Host.server.user(UserControll.user.getUserId()));

		// the same phone again is refused by the server
		host.start(RegisterAct.class, null);
		host.type("input_phone", "13600000077");
		host.type("input_pass", "abc123");
		host.tap("submit");
		assertEquals(RegisterAct.class, host.top().getClass());
	}

	@Test
	public void tabsSwitchAndBackTwiceExits() {
		host.start(MainActivity.class, null);
		host.tap("bar_type");
		// The bar_ taps switch MainActivity's current tab: screen() reports that child while top()
		// stays MainActivity.
		assertEquals(FenLeiAct.class, host.screen().getClass());
		host.tap("bar_mishi");
		assertEquals(MiShiAct.class, host.screen().getClass());
		host.tap("bar_car");
		assertEquals(ShopCarAct.class, host.screen().getClass());
		host.tap("bar_my");
		assertEquals(MainMeAct.class, host.screen().getClass());
		host.tap("bar_index");
		assertEquals(ShopAct.class, host.screen().getClass());

		host.back();
		assertEquals("请在按一次返回退出", host.toast());
		// Only the second back runs under AccountTest.NoExit; the finally puts the previous
		// manager back whatever back throws, and the caught SecurityException's message is what
		// the assert compares.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new AccountTest.NoExit());
		String exit = null;
		try {
			host.back();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals("exit 0", exit);
		// The exception stops back before its settle, so the finishing MainActivity is still the
		// top entry for this assert.
		assertTrue(host.top().isFinishing());
	}

	@Test
	public void extrasWithoutAPushMessageShowTheShop() {
		// An extra other than the push key leaves MainActivity on the shop tab.
		host.start(MainActivity.class, new Intent().putExtra("from", "launcher"));
		assertEquals(ShopAct.class, host.screen().getClass());
	}

	@Test
	public void theMeFlagOpensTheMeTab() {
		// The statics are set before start so MainActivity sees them as it starts; with tag naming
		// another tab, showMeTab still opens MainMeAct.
		MainActivity.tag = "分类";
		MainActivity.showMeTab = true;
		host.start(MainActivity.class, null);
		assertEquals(MainMeAct.class, host.screen().getClass());
	}

	@Test
	public void aPushedProductOpensItsPage() {
		// The push extra is a JSON string; with code 1 the asserts show ProductInfoAct opened with
		// value 4 as its pid.
		Intent push = new Intent().putExtra("cn.jpush.android.EXTRA", "{\"code\":1,\"value\":4,\"name\":\"\"}");
		host.start(MainActivity.class, push);
		assertEquals(ProductInfoAct.class, host.top().getClass());
		assertEquals(4, host.top().getIntent().getIntExtra("pid", 0));
	}

	@Test
	public void shopHomeRetriesWhenOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the home page shows reupload; the network is given back before
		// the tap, after which the button is gone and the tiles carry their data.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.start(MainActivity.class, null);
		shadowOf(cm).setActiveNetworkInfo(online);
		host.tap("reupload");
		assertEquals(View.GONE, ((View) host.screen().findViewById(R.id.reupload)).getVisibility());
		assertNotNull(host.view("xianshi").getTag());
	}

	@Test
	public void homeTilesOpenTheFlashSaleListsAndProducts() {
		host.start(MainActivity.class, null);
		// Each tile pushes its own screen and back returns to MainActivity so the next tile can be
		// found; top_me instead switches the tab in place.
		host.tap("xianshi");
		assertEquals(XianshiActivity.class, host.top().getClass());
		assertEquals(1, host.top().getIntent().getIntExtra("feiLeiId", 0));
		host.back();
		host.tap("xinpin");
		assertEquals(ProductListOneline.class, host.top().getClass());
		assertEquals("新品上架", host.top().getIntent().getStringExtra("title"));
		host.back();
		host.tap("remai1");
		assertEquals(ProductInfoAct.class, host.top().getClass());
		host.back();
		host.tap("quanzi1");
		assertEquals(QuanZiInfoAct.class, host.top().getClass());
		host.back();
		host.tap("fenlei1");
		assertEquals(ProductList.class, host.top().getClass());
		host.back();
		host.tap("top_me");
		assertEquals(MainActivity.class, host.top().getClass());
		assertEquals(MainMeAct.class, host.screen().getClass());
	}
}
