/*
 * Drives app activities under Robolectric as a small Android host. start and the tap, type, item,
 * pull, press and back actions each end in settle. settle idles the main looper, waits for
 * AsyncTask work and calls follow, which opens what the top activity started and closes finished
 * entries in Android's lifecycle order, handing back their results. Views are found by resource
 * entry name, first in the topmost shown window and then in the top activity's decor, with list
 * rows searched after the other views. The server is static and shared by every instance; the
 * stack, the last toast and the unanswered intents belong to one host.
 */
package cn.com.ixnonia.main.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import cn.com.ixnonia.main.MainActivity;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.model.UserInfo;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManager;
import cn.com.ixnonia.main.util.UserControll;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import standin.StandInServer;

/**
 * The host's part for the tests and the console start: the stand-in server, the activity stack
 * (started intents are opened, finished activities closed and their results handed back), the
 * waiting for requests, and finding, tapping and reading views by their id names.
 */
public class Host {

	/**
	 * Set once by server() and shared by every Host; tests also read its db directly.
	 */
	public static StandInServer server;

	/** Starts the stand-in server once for this JVM and points the app at it. */
	public static synchronized StandInServer server() {
		// The properties are set only when the server is first made, so every later Host sees the
		// same URLs.
		if (server == null) {
			server = StandInServer.start(0);
			System.setProperty("miai.basicUrl", server.base());
			System.setProperty("miai.apkUrl", server.base() + "/app/miai.apk");
			// A Spinner reports its selection after layout with the selected view, as on a device
			// (Robolectric's default calls the listener at once with a null view).
			System.setProperty("robolectric.useRealSpinnerSelection", "true");
		}
		return server;
	}

	/**
	 * One stack place. The controller drives its lifecycle, and intent and requestCode go back to
	 * the caller with the result. stopped records whether stop has run, so pause, stop and restart
	 * are not called twice.
	 */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		boolean stopped;
	}

	/**
	 * Oldest first; the last entry is what top() returns.
	 */
	public final List<Entry> stack = new ArrayList<Entry>();
	/** The console's phone: its pictures, camera, gallery and network (none in the tests). */
	public Phone phone;
	/**
	 * The toast text the previous show saw, so the same latest toast is printed only once.
	 */
	private String lastToast;
	/** What the app handed to the phone's other apps and none of them answered, not yet shown. */
	private final List<String> handedOut = new ArrayList<String>();

	/** A new host: the app's own statics as at a fresh start (Robolectric keeps them between tests). */
	public Host() {
		// server() runs first, so the URL properties exist before any activity of this host
		// starts.
		server();
		UserControll.user = null;
		UserControll.isLogin = false;
		MainActivity.tag = "商城";
		MainActivity.showMeTab = false;
		for (Product p : ExitManager.getInstance().getCarList()) {
			ExitManager.getInstance().delCart(p.hashCode());
		}
		ExitManager.getInstance().clearList();
	}

	/** A newly registered user: a copy of this seeded one under a new id and phone. */
	public static JSONObject newUser(int from) {
		// Holds the db lock across nextId and the add to users, so the new id and the new entry
		// appear together to others that take the lock.
		synchronized (server().db) {
			JSONObject u = JSON.parseObject(server.user(from).toJSONString());
			u.put("userId", server.nextId("users"));
			// The copy was made by serializing and parsing, so the seeded user is untouched; the
			// phone is 139 plus the id padded to eight digits, e.g. id 12 gives 13900000012.
			u.put("phone", "139" + String.format("%08d", u.getIntValue("userId")));
			u.remove("profileDone");
			server.arr("users").add(u);
			return u;
		}
	}

	/** Logs in as this user of the stand-in through the app's own HttpManager.login, as Welcome does. */
	public UserInfo login(int userId) {
		JSONObject u = server.user(userId);
		// The Handler is on the main looper, so the reply is handled during the settle that
		// follows.
		new HttpManager(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()))
				.login(u.getString("phone"), u.getString("password"), false);
		settle();
		// Throws with the latest toast when the login left no user or a different one.
		if (UserControll.user == null || UserControll.user.getUserId() != userId) {
			throw new AssertionError("login of user " + userId + " failed, toast " + toast());
		}
		return UserControll.user;
	}

	/** Opens an activity the way the launcher or a caller would, then lets it settle. */
	public Activity start(Class<? extends Activity> cls, Intent intent) {
		// A null intent becomes an empty one; setClass then names the screen, so open's
		// Class.forName finds it.
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		// -1 means no result is wanted, so follow delivers nothing when this activity finishes.
		open(intent, -1);
		settle();
		return top();
	}

	private void open(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			// An intent without a component makes getComponent() null, and that also lands in the
			// catch, as does a class that is not an Activity.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			// not one of the app's screens: the phone's own apps may answer it; what none answers is shown under the screen
			Intent data = null;
			try {
				// Only a request that wants a result (requestCode 0 or more) is offered to
				// phone.answer; plain starts, or any start without a phone, go to handedOut for
				// the next show to print.
				data = phone == null || requestCode < 0 ? null : phone.answer(intent);
			} catch (Exception failed) {
				throw new RuntimeException(failed);
			}
			if (data != null) {
				// The intent never got a stack entry, so the current top is the activity that
				// asked and gets the answer.
				deliver(stack.size() - 1, requestCode, intent, Activity.RESULT_OK, data);
			} else {
				handedOut.add(handed(intent));
			}
			return;
		}
		Entry e = new Entry();
		e.intent = intent;
		e.requestCode = requestCode;
		// buildActivity only creates the activity object; its lifecycle starts with setup below.
		e.controller = Robolectric.buildActivity(cls, intent);
		// as Android does: the screen below pauses, the new one comes up, then the one below stops
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// An entry already stopped is not paused again.
		if (below != null && !below.stopped) {
			below.controller.pause();
		}
		stack.add(e);
		// The new entry is pushed before setup, so it is top while its create and resume run.
		e.controller.setup();
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	/**
	 * Null on an empty stack; window, back and find then fail, so callers check top first.
	 */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The screen the user looks at: the current tab of an ActivityGroup, else the top activity. */
	public Activity screen() {
		Activity a = top();
		if (a instanceof ActivityGroup) {
			Activity c = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
			if (c != null) {
				return c;
			}
		}
		return a;
	}

	/** Runs the main looper, opens started activities and closes finished ones until all is still. */
	public void settle() {
		// Loops until five passes in a row see nothing move, about 150 ms at 30 ms a pass, and
		// gives up silently after 15 s so a screen that keeps posting work cannot hang a test. A
		// pass is busy when follow opened or closed anything, a request sits in the serial
		// executor, the pool has an active or queued task, or the main looper still has work due.
		long end = System.currentTimeMillis() + 15000;
		int still = 0;
		while (still < 5 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean moved = follow();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			if (moved || requestRunning() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle()) {
				still = 0;
			} else {
				still++;
			}
			sleep(30);
		}
	}

	/**
	 * True from the moment a request's AsyncTask is handed to the serial executor until it has
	 * run (and posted its result): the executor's active task is cleared only after that.
	 */
	private static boolean requestRunning() {
		try {
			// Reads the executor's private mActive field by reflection, under the same lock its
			// synchronized methods use when they change it; a missing field makes every settle
			// throw.
			Field f = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
			f.setAccessible(true);
			synchronized (AsyncTask.SERIAL_EXECUTOR) {
				return f.get(AsyncTask.SERIAL_EXECUTOR) != null;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets time pass for timers (idleFor) and requests. */
	public void waitFor(long ms) {
		// idleFor advances the looper's clock and runs the posts that fall due, e.g. a 2000 ms
		// postDelayed for waitFor(2100); settle then handles what those posts started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	private boolean follow() {
		boolean moved = false;
		IntentForResult next;
		// Each opened intent is consumed, so none opens twice, and the new activity becomes top,
		// so its own starts are taken next.
		while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			open(next.intent, next.requestCode);
			moved = true;
		}
		// Scans from the top down, so removing index i leaves the lower indexes valid.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			Activity a = e.controller.get();
			if (a.isFinishing()) {
				// Worked out before the remove, which changes the stack size.
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				if (!e.stopped) {
					e.controller.pause();
				}
				// A result goes only to a request made for one with an entry below; after the
				// remove that entry is at i - 1, just below the finished one.
				if (e.requestCode >= 0 && i > 0) {
					deliver(i - 1, e.requestCode, e.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				// the screen below comes back (onRestart, onStart, onResume), then this one ends
				if (wasTop && !stack.isEmpty()) {
					Entry back = stack.get(stack.size() - 1);
					if (back.stopped) {
						back.controller.restart();
						back.stopped = false;
					}
					back.controller.resume();
				}
				// An entry below the top was already stopped when it was covered, so stop runs
				// only for the one still started.
				if (!e.stopped) {
					e.controller.stop();
				}
				// Its windows are removed before destroy, so dialogs it left are not later taken
				// as the top window.
				closeWindows(a);
				e.controller.destroy();
				moved = true;
			}
		}
		return moved;
	}

	/** The root views of all windows, oldest first (activities, dialogs, popups). */
	@SuppressWarnings("unchecked")
	public static List<View> windows() {
		// Reads WindowManagerGlobal's private mViews list and copies it, so callers such as
		// closeWindows can remove windows while iterating.
		try {
			Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
			f.setAccessible(true);
			return new ArrayList<View>((List<View>) f.get(WindowManagerGlobal.getInstance()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Hands a result to the screen at this place in the stack that asked for it. */
	private void deliver(int caller, int requestCode, Intent intent, int resultCode, Intent data) {
		Activity a = stack.get(caller).controller.get();
		Activity tab = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null;
		if (tab != null) {
			// A tab asked (the group itself never does): Android answers the tab, as
			// ActivityGroup.dispatchActivityResult does; Robolectric records no tab id
			// for a child's request and its dispatch misses that override on SDK 35.
			shadowOf(tab).callOnActivityResult(requestCode, resultCode, data);
		} else {
			shadowOf(a).receiveResult(intent, resultCode, data);
		}
	}

	/** As Android does for a finished activity: the dialogs and popups it (or a tab of it) left go with it. */
	private static void closeWindows(Activity a) {
		for (View w : windows()) {
			Context c = w.getContext();
			// Unwraps ContextWrapper layers, e.g. the theme wrapper a dialog is built with, until
			// an Activity or the innermost context is reached.
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			// A window goes when it belongs to a or to one of its tabs; a's own decor is left.
			if ((c == a || c instanceof Activity && ((Activity) c).getParent() == a)
					&& w != a.getWindow().getDecorView()) {
				a.getWindowManager().removeViewImmediate(w);
			}
		}
	}

	/** The top window's root: a dialog or popup when one shows, else the top activity's decor. */
	public View window() {
		// Scans from the newest window down, so a shown dialog or popup wins over the activity
		// beneath it.
		List<View> w = windows();
		for (int i = w.size() - 1; i >= 0; i--) {
			if (w.get(i).isShown()) {
				return w.get(i);
			}
		}
		return top().getWindow().getDecorView();
	}

	public static String idName(View v) {
		// 0 is treated like NO_ID; an id with no resource entry, such as a generated one, throws
		// and gives null.
		if (v.getId() == View.NO_ID || v.getId() == 0) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	static void collect(View v, List<View> out) {
		collect(v, out, false);
	}

	/** The shown views below v in order; with rows, those in a list's shown rows, header and footer too. */
	static void collect(View v, List<View> out, boolean rows) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		out.add(v);
		// Without rows an AdapterView is listed but not entered, which lets find put list rows
		// after every other view.
		if (v instanceof ViewGroup && (rows || !(v instanceof AdapterView))) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out, rows);
			}
		}
	}

	/** The shown view with this id name, in the top window first, then in the top activity. */
	public <T extends View> T view(String id) {
		return view(id, 0);
	}

	/** The n-th shown view with this id name (rows of a plain layout share their ids). */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(String id, int n) {
		View v = find(id, n);
		if (v == null) {
			throw new AssertionError("no shown view " + id + "\n" + show());
		}
		return (T) v;
	}

	/** The n-th shown view with this id: those outside lists first, then those in the lists' shown rows. */
	private View find(String id, int n) {
		// With no dialog shown both roots are the same decor, and the second pass finds only what
		// the first did.
		for (View root : new View[] { window(), top().getWindow().getDecorView() }) {
			List<View> all = new ArrayList<View>();
			collect(root, all, false);
			List<View> rows = new ArrayList<View>();
			collect(root, rows, true);
			// removeAll leaves only the views inside lists, appended after the rest; e.g. an id
			// present both outside a list and in a row gives the outside one for n 0.
			rows.removeAll(all);
			all.addAll(rows);
			int seen = 0;
			for (View v : all) {
				// seen counts only matching views and starts again at 0 for each root.
				if (id.equals(idName(v)) && seen++ == n) {
					return v;
				}
			}
		}
		return null;
	}

	public void tap(String id) {
		tap(id, 0);
	}

	public void tap(String id, int n) {
		// performClick calls the listener directly, with no touch or hit test, so a view covered
		// by another still gets the click.
		view(id, n).performClick();
		settle();
	}

	/** Types into a field; a time picker is set from HH:MM. */
	public void type(String id, String text) {
		View v = view(id);
		if (v instanceof TimePicker) {
			// e.g. 08:30 sets hour 8 and minute 30; a text without a colon throws an index error,
			// and any view other than a TextView or TimePicker fails the cast.
			String[] hm = text.split(":");
			((TimePicker) v).setHour(Integer.parseInt(hm[0].trim()));
			((TimePicker) v).setMinute(Integer.parseInt(hm[1].trim()));
		} else {
			((TextView) v).setText(text);
		}
		settle();
	}

	/** A finger's drag through the view, down from its top or up from its bottom, then lifted. */
	public void pull(String id, boolean down) {
		View v = view(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		// Starts 20% from the top when pulling down, 80% when pulling up.
		float from = at[1] + v.getHeight() * (down ? 0.2f : 0.8f);
		float step = (down ? 1 : -1) * v.getHeight() / 40f;
		View root = v.getRootView();
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i <= 40; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 40 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each of the 40 steps moves 1.5 times height/40, so the finger travels 1.5 view
			// heights, e.g. a 400 px view pulled down goes from 80 to 680 px below its top, past
			// its bottom.
			MotionEvent e = MotionEvent.obtain(start, start + i * 16, action, x, from + i * step * 1.5f, 0);
			// Sent to the root, so parents can intercept the drag as they would for a finger.
			root.dispatchTouchEvent(e);
			e.recycle();
			// Each step advances the looper 16 ms, so callbacks the view posts while dragging run
			// between events.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		settle();
	}

	/**
	 * Taps the n-th row of a list as a finger does: brought into view, the row as the list shows
	 * it gets the click, so the row's own listener runs where the app set one, else the list's,
	 * else that of the first view in the row that has one. A Spinner selects entry n; a ViewPager
	 * taps page n. A list on a pager's page that is not shown is swiped to first.
	 */
	public void item(String listId, int n) {
		View v = pagedView(listId);
		if (v instanceof ViewPager) {
			ViewPager pager = (ViewPager) v;
			// The page is switched without animation; click then ignores a page that has no
			// listener anywhere in it, with no error.
			pager.setCurrentItem(n, false);
			settle();
			click(pageShown(pager));
			return;
		}
		AdapterView<?> list = (AdapterView<?>) v;
		// setSelection brings the row into view; for a Spinner that is the whole action.
		list.setSelection(n);
		settle();
		if (list instanceof AbsSpinner) {
			return;
		}
		// The child index is the position minus the first shown position, e.g. row 7 with 5 first
		// shown is child 2; if the row is still not laid out, the adapter makes a detached one for
		// the click.
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null) {
			row = ((ListAdapter) list.getAdapter()).getView(n, null, list);
		}
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else if (list.getOnItemClickListener() != null || !click(row)) {
			list.performItemClick(row, n, list.getAdapter().getItemId(n));
		}
		settle();
	}

	/** Clicks the first shown view in v that has a click listener of its own; false if none has. */
	private boolean click(View v) {
		List<View> all = new ArrayList<View>();
		collect(v, all, true);
		for (View c : all) {
			if (c.hasOnClickListeners()) {
				c.performClick();
				settle();
				return true;
			}
		}
		return false;
	}

	/** The page a ViewPager shows: the child at its scroll position. */
	private static View pageShown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View c = pager.getChildAt(i);
			// Matches a child whose left edge equals the scroll offset, so the pages must be laid
			// out, e.g. with 1080 px pages and scrollX 2160 the child at left 2160 is returned.
			if (c.getLeft() == pager.getScrollX()) {
				return c;
			}
		}
		throw new AssertionError("the pager shows no page");
	}

	/**
	 * The shown view with this id, its pager page swiped into view; one on a page that is not
	 * made yet is looked for page by page, as the user would swipe.
	 */
	private View pagedView(String id) {
		View v = find(id, 0);
		if (v == null) {
			List<View> all = new ArrayList<View>();
			collect(window(), all, true);
			// Every pager in the top window, rows included, is stepped page by page until find
			// sees the view; the pager is left on that page.
			for (View p : all) {
				ViewPager pager = p instanceof ViewPager ? (ViewPager) p : null;
				for (int i = 0; v == null && pager != null && pager.getAdapter() != null
						&& i < pager.getAdapter().getCount(); i++) {
					pager.setCurrentItem(i, false);
					settle();
					v = find(id, 0);
				}
			}
		}
		if (v == null) {
			// view throws with the printed screen when the id is nowhere to be found.
			return view(id);
		}
		// Walks up from the view, setting each laid-out pager ancestor to the page holding it: the
		// page's left over the pager width, e.g. 2160 / 1080 gives page 2; a width of 0 is skipped
		// because it would divide by zero.
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof ViewPager && ((View) c.getParent()).getWidth() > 0) {
				ViewPager pager = (ViewPager) c.getParent();
				pager.setCurrentItem(c.getLeft() / pager.getWidth(), false);
				settle();
			}
		}
		return v;
	}

	/** Clicks the shown view whose text is this, in the top window (a dialog's button). */
	public void press(String text) {
		List<View> all = new ArrayList<View>();
		collect(window(), all, true);
		for (View v : all) {
			// contentEquals compares the whole text exactly, with no trimming or partial match;
			// rows are searched too and the first match in tree order wins.
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				v.performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no shown \"" + text + "\"\n" + show());
	}

	public void back() {
		View w = window();
		// With a dialog or popup on top the key goes to that window's root, so it closes first;
		// otherwise the activity gets it.
		if (w != top().getWindow().getDecorView()) {
			w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}

	/** The texts of a list's rows, one string a row. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		if (list.getAdapter() == null) {
			return out;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh by the adapter, so items that are not on screen are included
			// too.
			View row = ((ListAdapter) list.getAdapter()).getView(i, null, list);
			List<View> all = new ArrayList<View>();
			collect(row, all);
			StringBuilder sb = new StringBuilder();
			for (View v : all) {
				// Empty texts are skipped and the rest are joined by " | ", e.g. a name and a
				// price give "name | price".
				if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
					sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
				}
			}
			out.add(sb.toString());
		}
		return out;
	}

	public List<String> rows(String listId) {
		return rows((AdapterView<?>) view(listId));
	}

	/** The texts shown in the top window, all in one string. */
	public String texts() {
		List<View> all = new ArrayList<View>();
		collect(window(), all);
		StringBuilder sb = new StringBuilder();
		for (View v : all) {
			// collect without rows does not enter the list, so its rows come only from rows() and
			// every adapter item is counted once.
			if (v instanceof TextView) {
				sb.append(((TextView) v).getText()).append('\n');
			} else if (v instanceof AdapterView) {
				for (String r : rows((AdapterView<?>) v)) {
					sb.append(r).append('\n');
				}
			}
		}
		return sb.toString();
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The top screen as the console prints it. */
	public String show() {
		StringBuilder sb = new StringBuilder();
		sb.append("== ").append(top() == null ? "(no activity)" : top().getClass().getSimpleName());
		if (screen() != top()) {
			sb.append(" / ").append(screen().getClass().getSimpleName());
		}
		View w = window();
		if (top() != null && w != top().getWindow().getDecorView()) {
			sb.append(" (window above)");
		}
		sb.append('\n');
		List<View> all = new ArrayList<View>();
		collect(w, all);
		for (View v : all) {
			String id = idName(v);
			String text = null;
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				// An empty EditText prints its hint with a "hint:" prefix; other views with
				// neither id nor text are left out below.
				text = t.getText().length() > 0 ? t.getText().toString()
						: (v instanceof EditText && t.getHint() != null ? "hint:" + t.getHint() : null);
			}
			if (id == null && text == null && !(v instanceof AdapterView)) {
				continue;
			}
			sb.append("  ").append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
			if (text != null) {
				sb.append(" \"").append(text.replace('\n', ' ')).append('"');
			}
			if (v instanceof Checkable) {
				sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
			}
			sb.append('\n');
			if (v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				List<String> r = rows(list);
				for (int i = 0; i < r.size(); i++) {
					sb.append("    ").append(i).append(": ").append(r.get(i));
					// Marks the Spinner's selected entry, matching the [x] used for checkable
					// views.
					if (list instanceof AbsSpinner && i == list.getSelectedItemPosition()) {
						sb.append(" [x]");
					}
					// a shown row: the ids of its views that a tap reaches
					View row = list.getChildAt(i - list.getFirstVisiblePosition());
					List<View> in = new ArrayList<View>();
					if (row != null) {
						collect(row, in, true);
					}
					for (View c : in) {
						// The row itself is left out; i counts adapter items, so getChildAt gives
						// null for rows off screen and those print no ids.
						if (c != row && idName(c) != null && (c.hasOnClickListeners() || c instanceof Checkable)) {
							sb.append(" [").append(idName(c)).append(c instanceof Checkable && ((Checkable) c).isChecked() ? ":x]" : "]");
						}
					}
					sb.append('\n');
				}
			}
		}
		String t = toast();
		// A toast is printed only when it differs from the one the previous show saw.
		if (t != null && !t.equals(lastToast)) {
			sb.append("  toast: ").append(t).append('\n');
		}
		lastToast = t;
		for (String h : handedOut) {
			sb.append("  phone: ").append(h).append('\n');
		}
		// Cleared once printed, so each unanswered intent is reported once.
		handedOut.clear();
		return sb.toString();
	}

	/** An intent for the phone's own apps: its action and data; for a chooser, the wrapped intent's action, subject and text. */
	private static String handed(Intent intent) {
		// String.valueOf prints null for an intent without an action; e.g. a chooser around a SEND
		// with a subject prints its own action, then SEND and the quoted subject.
		StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			sb.append(' ').append(intent.getData());
		}
		Intent wrapped = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (wrapped != null) {
			sb.append(' ').append(wrapped.getAction());
			for (String extra : new String[] { Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT }) {
				if (wrapped.getStringExtra(extra) != null) {
					sb.append(" \"").append(wrapped.getStringExtra(extra).replace('\n', ' ')).append('"');
				}
			}
		}
		return sb.toString();
	}

	public void shot(String file) throws Exception {
		View w = window();
		// At least 1 by 1, because createBitmap rejects a zero size, which an unmeasured window
		// has; PNG ignores the quality of 100.
		Bitmap b = Bitmap.createBitmap(Math.max(1, w.getWidth()), Math.max(1, w.getHeight()), Bitmap.Config.ARGB_8888);
		w.draw(new android.graphics.Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is set again for the caller to see; settle itself keeps looping.
			Thread.currentThread().interrupt();
		}
	}
}
