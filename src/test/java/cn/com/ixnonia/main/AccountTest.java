/*
 * Robolectric tests that drive the account screens through Host: it starts activities, taps views
 * by id name, types text, presses dialog buttons and reads toasts and dialog texts. Server data is
 * read and changed through Host.server and its db, and local state through the "miai" preferences,
 * whose keys "info", "ok" and "oknum" hold the login and the privacy pin. Started intents are
 * taken one at a time from the application's shadow queue, so each getNextStartedActivity call
 * consumes the oldest and the order of assertions matters.
 */
package cn.com.ixnonia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ixnonia.main.host.Host;
import cn.com.ixnonia.main.util.UserControll;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.util.Map;

import standin.StandInServer;

/**
 * The "me" tab, profile, password, privacy lock, push settings, update and feedback screens,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Host host;

	@Before
	public void setUp() {
		// Host.server is reached statically, so anything a test writes there is not cleared by
		// this setUp; hence the fresh user per test.
		host = new Host();
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * A fresh account on the stand-in (a copy of seeded user 3 under a new id and phone, password
	 * 654321, profile points not yet given), logged in, so the seeded users stay as they are for
	 * other tests.
	 */
	private JSONObject loginNewUser() {
		JSONObject u = Host.newUser(3);
		host.login(u.getIntValue("userId"));
		return u;
	}

	private MainMeAct meTab() {
		// The static tag picks the tab MainActivity opens on, so it must be set before start.
		MainActivity.tag = "我";
		host.start(MainActivity.class, null);
		return (MainMeAct) host.screen();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("miai", Context.MODE_PRIVATE);
	}

	/** Intents the app started (also those no screen of the app answers). */
	private static ShadowApplication started() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** The drawable a view's background was made from (icon_open / icon_close). */
	private static int background(View v) {
		// Backgrounds are compared by the resource id they were made from, not by pixels.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private void pin(String digits) {
		for (int i = 0; i < 4; i++) {
			// Fills p1 to p4 with one character each; the string needs at least four characters.
			host.type("p" + (i + 1), digits.substring(i, i + 1));
		}
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private void setTime(int hour, int minute) {
		// The latest dialog is the time picker opened by the tap just before this call.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/** Lets a download thread (not an AsyncTask) finish while the main looper runs. */
	private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s; on timeout it returns quietly and the caller's
		// assertions report the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			host.settle();
		}
	}

	// ------------------------------------------------------------------ MainMeAct

	@Test
	public void meTabLoggedOutAsksForLoginAndOpensLoginAndRegister() {
		meTab();
		host.tap("login");
		assertTrue(host.top() instanceof LoginAct);
		host.back();
		host.tap("register");
		assertTrue(host.top() instanceof RegisterAct);
		host.back();
		// Each of these entries shows the login prompt when logged out; back returns to the tab
		// for the next id.
		for (String id : new String[] { "order", "collect", "update_User", "set_news" }) {
			host.tap(id);
			assertTrue(host.texts().contains("您还没有登录，是否现在登录？"));
			host.press("登录");
			assertTrue(host.top() instanceof LoginAct);
			host.back();
		}
	}

	@Test
	public void meTabLoggedInShowsTheUserAndOpensOrdersFavouritesAndProfile() {
		JSONObject u = loginNewUser();
		meTab();
		assertEquals(u.getString("name"), text("userName"));
		// Level and score are checked against the user the login filled in, so the tab shows the
		// loaded user.
		assertEquals("" + UserControll.user.getLevel(), text("level"));
		assertEquals("" + UserControll.user.getIntegral(), text("score"));
		host.tap("order");
		assertTrue(host.top() instanceof MyOrderAct);
		host.tap("top_back");
		host.tap("collect");
		assertTrue(host.top() instanceof MyLikeAct);
		host.tap("top_back");
		host.tap("update_User");
		assertTrue(host.top() instanceof UpdateUserInfoAct);
	}

	@Test
	public void logoutClearsTheLoginAndTheStoredInfo() {
		loginNewUser();
		meTab();
		// Login writes "info", so checking it first shows that logout is what removes it.
		assertNotNull(prefs().getString("info", null));
		host.tap("loginOut");
		assertTrue(host.texts().contains("已退出登录"));
		assertNull(UserControll.user);
		assertFalse(UserControll.isLogin);
		assertNull(prefs().getString("info", null));
		host.press("确认");
		assertEquals(View.VISIBLE, host.screen().findViewById(R.id.no_login).getVisibility());
		assertEquals(View.GONE, host.screen().findViewById(R.id.userInfo).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void updateCheckShowsTheServersVersionAndOpensItsApkAddress() {
		meTab();
		host.tap("set_update");
		assertTrue(host.texts().contains("发现新版本1.2"));
		for (String id : new String[] { "down", "cancel" }) { // each button as wide as its words
			Button b = host.view(id);
			// The label is measured with the button's own paint, and the space inside the padding
			// must hold it.
			assertTrue(id, b.getWidth() - b.getTotalPaddingLeft() - b.getTotalPaddingRight() >= b.getPaint().measureText(b.getText().toString()));
		}
		host.press("立即更新");
		Intent view = started().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Host.server.base() + "/app/miai.apk", view.getData().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anUpdateReplyWithoutAnAddressShowsTheInvalidAddressToast() throws Exception {
		String path = "/interface/versionDetection.json";
		// Reflection reads the private apis map to keep the real handler; the key carries the
		// "/miai" prefix, while on() is given the bare path.
		Field apis = StandInServer.class.getDeclaredField("apis");
		apis.setAccessible(true);
		StandInServer.Api real = ((Map<String, StandInServer.Api>) apis.get(Host.server)).get("/miai" + path);
		// This reply carries a version but no download address.
		Host.server.on(path, r -> StandInServer.ok("version", "发现新版本1.2"));
		try {
			meTab();
			host.tap("set_update");
			host.press("立即更新");
		} finally {
			// Restored in finally, so later tests get the real version reply even if a step above
			// throws.
			Host.server.on(path, real);
		}
		assertEquals("apk地址无效", host.toast());
		assertNull(started().getNextStartedActivity());
	}

	@Test
	public void feedbackHelpAndCustomerService() {
		JSONObject u = loginNewUser();
		meTab();
		host.tap("fankui");
		host.tap("bt_feed");
		assertTrue(host.texts().contains("反馈内容不能为空！"));
		host.press("确认");
		host.type("et_feed", "希望多一些圈子");
		host.tap("bt_feed");
		// The feedback just sent is the last entry of the feedbacks array.
		JSONObject f = Host.server.db.getJSONArray("feedbacks").getJSONObject(Host.server.db.getJSONArray("feedbacks").size() - 1);
		assertEquals("希望多一些圈子", f.getString("content"));
		assertEquals(u.getIntValue("userId"), f.getIntValue("userId"));
		assertTrue(host.top() instanceof MainActivity);

		host.tap("help");
		assertTrue(host.top() instanceof RegisterAct);
		host.back();
		host.tap("call");
		Intent call = started().getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getData().toString());
	}

	// ------------------------------------------------------------------ privacy lock

	@Test
	public void privacyLockTurnsOnWithAPinTypedTwiceAndOffWithThatPin() {
		meTab();
		host.tap("yinsi");
		assertTrue(host.top() instanceof SettingYinsiAct);
		pin("1234");
		// The first four digits only store a candidate; the title then asks for them again.
		assertEquals("请再次输入密码！", text("title"));
		pin("1234");
		assertTrue(host.show(), host.top() instanceof MainActivity);
		assertTrue(prefs().getBoolean("ok", false));
		assertEquals("1234", prefs().getString("oknum", null));
		// The tab's switch follows the saved "ok" flag.
		assertEquals(R.drawable.icon_open, background(host.screen().findViewById(R.id.yinsi)));

		host.tap("yinsi");
		// With the lock on, the same screen opens in close mode and takes the stored pin.
		assertEquals("关闭隐私保护", text("top_title"));
		pin("1234");
		assertTrue(host.top() instanceof MainActivity);
		assertFalse(prefs().getBoolean("ok", true));
		assertEquals(R.drawable.icon_close, background(host.screen().findViewById(R.id.yinsi)));
	}

	@Test
	public void leavingTheCloseScreenWithoutThePinKeepsTheLockOn() {
		// commit writes at once, so the screen reads the lock as on when it starts.
		prefs().edit().putBoolean("ok", true).putString("oknum", "1234").commit();
		meTab();
		host.tap("yinsi");
		// Both ways out, top_back and the system back, are checked to leave the lock on.
		host.tap("top_back");
		assertTrue(prefs().getBoolean("ok", false));
		host.tap("yinsi");
		host.back();
		assertTrue(prefs().getBoolean("ok", false));
		assertEquals(R.drawable.icon_open, background(host.screen().findViewById(R.id.yinsi)));
	}

	@Test
	public void wrongPinsGetTheirHints() {
		host.start(SettingYinsiAct.class, null);
		pin("1234");
		pin("4321");
		assertTrue(host.texts().contains("两次密码输入不一致！"));
		host.press("确认");
		// A mismatch empties the digit fields so the pin can be typed again.
		assertEquals("", text("p1"));

		prefs().edit().putBoolean("ok", true).putString("oknum", "1234").commit();
		host.start(SettingYinsiAct.class, null);
		pin("9999");
		assertTrue(host.texts().contains("两次密码输入不一致！"));
		host.press("确认");
		assertTrue(host.top() instanceof SettingYinsiAct);

		// A type of 2 opens the screen in a mode that checks the typed pin against "oknum" and
		// reports a wrong pin differently.
		host.start(SettingYinsiAct.class, new Intent().putExtra("type", 2));
		pin("9999");
		assertTrue(host.texts().contains("密码错误！"));
	}

	@Test
	public void thePinSetOnTheMeTabUnlocksTheAppAtLaunch() {
		meTab();
		host.tap("yinsi");
		pin("2580");
		pin("2580");

		host.start(Welcome.class, null);
		host.waitFor(2000);
		assertTrue(host.show(), host.top() instanceof SettingYinsiAct);
		// The pin set on the tab is in prefs, so a new launch through Welcome lands on the lock
		// screen in confirm mode.
		assertEquals("确认密码", text("top_title"));
		pin("2580");
		assertTrue(host.top() instanceof MainActivity);
	}

	// ------------------------------------------------------------------ push settings

	@Test
	public void pushSettingsToggleAndSaveOnBack() {
		JSONObject u = loginNewUser();
		meTab();
		host.tap("set_news");
		assertTrue(host.top() instanceof NewsSettingAct);
		// A new user's quiet hours start shown closed.
		assertEquals(R.drawable.icon_close, background(host.view("no_disturbing")));
		// Each toggle's flag follows the loaded 0, so one tap writes 1.
		String[] toggles = { "set_news", "tiezi_reply", "huitie_reply", "comment_reply" };
		for (String id : toggles) {
			host.tap(id);
			assertEquals(R.drawable.icon_close, background(host.view(id)));
		}
		host.tap("no_disturbing");
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.setting_time).getVisibility());
		host.tap("top_back");
		assertEquals("设置成功", host.toast());
		JSONObject push = Host.server.user(u.getIntValue("userId")).getJSONObject("pushset");
		// The four toggles shown closed are saved as 1, while no_disturbing shown open is saved as
		// isdisturb 0; the times are the ones loaded, since none was chosen.
		assertEquals(JSON.parseObject("{\"isopen\":1,\"iscommentsbyreply\":1,\"isreplybyreply\":1,\"ispostbyreply\":1,"
				+ "\"isdisturb\":0,\"startTime\":\"21:00\",\"endTime\":\"07:00\"}"), push);

		// opened again, the screen shows what was saved
		host.tap("set_news");
		for (String id : toggles) {
			assertEquals(R.drawable.icon_close, background(host.view(id)));
		}
		assertEquals(R.drawable.icon_open, background(host.view("no_disturbing")));
		assertEquals("21:00", text("time1"));
		assertEquals("07:00", text("time2"));
	}

	@Test
	public void quietHoursAreChosenOnTheTimeScreenAndSavedWithTheSettings() {
		JSONObject u = loginNewUser();
		host.start(NewsSettingAct.class, null);
		host.tap("no_disturbing");
		host.tap("setting_time");
		assertTrue(host.top() instanceof SettingTimeAct);
		host.tap("start");
		// The start label is tapped first so that setTime acts on that label's picker.
		setTime(22, 30);
		host.tap("end");
		setTime(6, 15);
		assertEquals("从 22:30", text("start_text"));
		// Labels carry the 从/到 prefix and two-digit hours, e.g. 6 becomes 06.
		assertEquals("到 06:15", text("end_text"));
		host.tap("top_back");
		assertTrue(host.top() instanceof NewsSettingAct);
		assertEquals("22:30", text("time1"));
		assertEquals("06:15", text("time2"));
		// Leaving by back saves as well as top_back does.
		host.back();
		JSONObject push = Host.server.user(u.getIntValue("userId")).getJSONObject("pushset");
		assertEquals(0, push.getIntValue("isdisturb"));
		assertEquals("22:30", push.getString("startTime"));
		assertEquals("06:15", push.getString("endTime"));
	}

	@Test
	public void togglesAreKeptAcrossTheTimeScreen() {
		JSONObject u = loginNewUser();
		host.start(NewsSettingAct.class, null);
		host.tap("tiezi_reply");
		host.tap("no_disturbing");
		host.tap("setting_time");
		host.tap("top_back");
		assertEquals(R.drawable.icon_close, background(host.view("tiezi_reply")));
		// The second tap turns quiet hours off, which is saved as isdisturb 1.
		host.tap("no_disturbing"); // quiet hours turned off again
		host.back();
		JSONObject push = Host.server.user(u.getIntValue("userId")).getJSONObject("pushset");
		// The toggle changed before visiting the time screen is still 1 after the round trip.
		assertEquals(1, push.getIntValue("ispostbyreply"));
		assertEquals(1, push.getIntValue("isdisturb"));
	}

	@Test
	public void pushSettingsOpenedOfflineCloseOnBack() {
		loginNewUser();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.start(NewsSettingAct.class, null);
		host.tap("set_news");
		host.back();
		// Back closed the settings screen and nothing else is left on the host's stack.
		assertTrue(host.stack.isEmpty());
	}

	// ------------------------------------------------------------------ profile and password

	@Test
	public void profileIsSavedWithANewAvatarFromTheAlbum() throws Exception {
		JSONObject u = loginNewUser();
		Activity act = host.start(UpdateUserInfoAct.class, null);
		assertEquals(u.getString("name"), text("update_nickName"));
		host.type("update_nickName", "新名字");
		host.type("update_city", "杭州");
		host.type("age", "30");
		host.tap("radioButton1");
		((Spinner) host.view("update_sg")).setSelection(2);
		host.settle();

		host.tap("update_avater");
		host.press("相册");
		Intent pick = started().getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result goes to the screen's onActivityResult; settle runs what it posts, which
		// starts the crop.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		host.settle();
		Intent crop = started().getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop asks for 150 px output, so the test returns a 150x150 bitmap under "data".
		assertEquals(150, crop.getIntExtra("outputX", 0));
		Bitmap face = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.RED);
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		host.settle();

		host.tap("submit");
		assertTrue(host.show(), host.texts().contains("修改成功,您的积分增加10分！"));
		JSONObject saved = Host.server.user(u.getIntValue("userId"));
		assertEquals("新名字", saved.getString("name"));
		assertEquals("杭州", saved.getString("address"));
		assertEquals(30, saved.getIntValue("age"));
		// radioButton1 is saved as gender 1.
		assertEquals(1, saved.getIntValue("gender"));
		assertEquals("3", saved.getString("height"));
		// Fetching the saved head address shows the avatar was uploaded and is served back.
		HttpURLConnection c = (HttpURLConnection) new URL(saved.getString("head")).openConnection();
		try (InputStream in = c.getInputStream()) {
			assertEquals(200, c.getResponseCode());
			assertTrue(in.readAllBytes().length > 0);
		}
		// The logged-in user is updated locally as well as on the server.
		assertEquals("新名字", UserControll.user.getName());
		host.press("确认");
		assertFalse(host.top() instanceof UpdateUserInfoAct);
	}

	@Test
	public void avatarFromTheCameraGoesThroughTheCrop() {
		loginNewUser();
		Activity act = host.start(UpdateUserInfoAct.class, null);
		host.tap("update_avater");
		host.press("拍照");
		Intent capture = started().getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A camera result has no data intent; the photo is at the EXTRA_OUTPUT address, which the
		// crop must then open.
		shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null);
		host.settle();
		Intent crop = started().getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
	}

	@Test
	public void profileIsSavedWithTheAgeLeftEmpty() {
		JSONObject u = loginNewUser();
		host.start(UpdateUserInfoAct.class, null);
		host.type("update_nickName", "新名字");
		host.type("age", "");
		host.tap("submit");
		JSONObject saved = Host.server.user(u.getIntValue("userId"));
		assertEquals("新名字", saved.getString("name"));
		// An empty age field leaves the stored age as it was.
		assertEquals(u.getIntValue("age"), saved.getIntValue("age"));
	}

	@Test
	public void emptyNicknameIsRefused() {
		JSONObject u = loginNewUser();
		host.start(UpdateUserInfoAct.class, null);
		host.type("update_nickName", "");
		host.tap("submit");
		assertEquals("昵称不能为空!", host.toast());
		// The refusal happens before any request, so the server keeps the old name.
		assertEquals(u.getString("name"), Host.server.user(u.getIntValue("userId")).getString("name"));
	}

	@Test
	public void passwordIsChangedFromTheProfileScreen() {
		JSONObject u = loginNewUser();
		host.start(UpdateUserInfoAct.class, null);
		host.tap("update_pwd");
		assertTrue(host.top() instanceof UpdatePwdAct);
		// 654321 is the password given to every user made by loginNewUser.
		host.type("older_pwd", "654321");
		host.type("new_pwd", "abc123");
		host.type("new_pwd1", "abc123");
		host.tap("submit");
		assertEquals("abc123", Host.server.user(u.getIntValue("userId")).getString("password"));
		assertTrue(host.top() instanceof UpdateUserInfoAct);
	}

	@Test
	public void passwordChecks() {
		JSONObject u = loginNewUser();
		host.start(UpdatePwdAct.class, null);
		// Each row fills all three fields and names the one message expected; only the last row
		// passes the local checks and reaches the server with a wrong old password.
		String[][] cases = {
				{ "", "abc123", "abc123", "请填写原始密码！" },
				{ "654321", "", "abc123", "请填写新密码！" },
				{ "654321", "abc123", "", "请填写确认新密码！" },
				{ "654321", "abc123", "abc124", "确认密码错误！！" },
				{ "000000", "abc123", "abc123", "原密码错误！" } };
		for (String[] c : cases) {
			host.type("older_pwd", c[0]);
			host.type("new_pwd", c[1]);
			host.type("new_pwd1", c[2]);
			host.tap("submit");
			assertTrue(c[3], host.texts().contains(c[3]));
			// Each message is a dialog that must be closed before the next round types again.
			host.press("确认");
		}
		// No case may change the password.
		assertEquals("654321", Host.server.user(u.getIntValue("userId")).getString("password"));
		assertTrue(host.top() instanceof UpdatePwdAct);
	}

	// ------------------------------------------------------------------ SettingAct

	@Test
	public void settingsOpenPushSettingsAndLogOut() {
		loginNewUser();
		host.start(SettingAct.class, null);
		host.tap("set_news");
		assertTrue(host.top() instanceof NewsSettingAct);
		host.back();
		host.tap("loginOut");
		assertNull(UserControll.user);
		assertNull(prefs().getString("info", null));
		assertFalse(host.top() instanceof SettingAct);
	}

	/** Ends System.exit with an exception, so a test sees the exit the app asks for. */
	static class NoExit extends SecurityManager {
		@Override
		public void checkExit(int status) {
			// Turns System.exit into an exception carrying the status, which ends the call that
			// asked for the exit.
			throw new SecurityException("exit " + status);
		}

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}
	}

	@Test
	public void updateIsDownloadedWithProgressThenHandedToTheInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The path the update is downloaded to; the package info below is tied to it.
		String apk = new File(Environment.getExternalStorageDirectory(), "familyapp/miai.apk").getAbsolutePath();
		// The host's package manager cannot parse archives: the downloaded file is given the
		// app's own package and signer, as a signed update of this app would have.
		Context ctx = RuntimeEnvironment.getApplication();
		Signature signer = new Signature("0a0b0c");
		PackageInfo installed = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
		installed.signatures = new Signature[] { signer };
		PackageInfo archive = new PackageInfo();
		archive.packageName = ctx.getPackageName();
		archive.signatures = new Signature[] { signer };
		// Ties the download path to that package info, so the app reads the downloaded file as its
		// own package with a matching signer.
		shadowOf(ctx.getPackageManager()).setPackageArchiveInfo(apk, archive);

		host.start(SettingAct.class, null);
		host.tap("set_update");
		assertTrue(host.texts().contains("1.1"));
		// The dialog is held before the press because its bar and text are read after the download
		// ends.
		View dialog = host.window();
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.jinduprogressbar);
		TextView progress = (TextView) dialog.findViewById(R.id.jindutext);
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		boolean exited = false;
		try {
			host.press("立即更新");
			// The exit may be thrown from the press or from a settle inside waitUntil; either way
			// the catch records it.
			waitUntil(() -> started().peekNextStartedActivity() != null);
		} catch (SecurityException e) {
			exited = true;
		} finally {
			// The previous manager comes back in finally, so other tests run without NoExit.
			System.setSecurityManager(before);
		}
		assertTrue(exited);
		long size = new File(apk).length();
		assertTrue(size > 0);
		// Max and progress both equal the file size only when the whole file was counted.
		assertEquals(size, bar.getMax());
		assertEquals(size, bar.getProgress());
		// Sizes are shown in whole kb by integer division, e.g. 5000 bytes gives "4kb/4kb".
		assertEquals(size / 1024 + "kb/" + size / 1024 + "kb", progress.getText().toString());
		Intent install = started().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File(apk)), install.getData());
	}

	@Test
	public void anApkThatIsNotTheAppsOwnIsRefused() throws Exception {
		// No archive info is registered for this path, so the downloaded file does not read as
		// this app's package.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "familyapp/miai.apk");
		host.start(SettingAct.class, null);
		host.tap("set_update");
		host.press("立即更新");
		waitUntil(() -> "下载失败，请稍后重试...".equals(host.toast()));
		assertEquals("下载失败，请稍后重试...", host.toast());
		// The rejected download is removed and no installer is started.
		assertFalse(apk.exists());
		assertNull(started().peekNextStartedActivity());
	}
}
