/*
 * Robolectric tests that drive the community screens through Host, which starts activities, taps
 * views by id name, types text, presses dialog buttons, settles queued work and reports toasts,
 * then check what shows on screen against the JSON store of the server object held by Host. The
 * helpers at the bottom read and edit that store under a lock on its db, and each test that adds
 * records removes them in a finally block so later tests see the original data. Before every test
 * the circle list static in MiShiAct is emptied and a fresh Host is made, so no screen or cached
 * circle carries over between tests.
 */
package cn.com.ixnonia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ixnonia.main.host.Host;
import cn.com.ixnonia.main.model.Clist;
import cn.com.ixnonia.main.model.CommentUserinfoView;
import cn.com.ixnonia.main.model.Community;
import cn.com.ixnonia.main.util.Expressions;
import cn.com.ixnonia.main.util.TieziInfoLinerLayout;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;
import cn.com.ixnonia.photo.Item;
import cn.com.ixnonia.photo.PhotoAlbumActivity;
import cn.com.ixnonia.photo.ViewPagerDeleteActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The community: circles (MiShiAct), one circle (QuanZiInfoAct), a post (TieInfoAct), a reply's
 * thread (TieZiHuiFuMoreAct), writing a post (SendTieZiAct) and another user's home
 * (MainOtherActivity), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/**
	 * Fresh for each test; every screen, login and tap goes through it.
	 */
	private Host h;

	@Before
	public void start() {
		// MiShiAct.list is static and would keep the circles loaded by an earlier test; the
		// writing tests index into it (spinner position 2, the last position), so it must start
		// empty.
		MiShiAct.list = new ArrayList<Community>();
		h = new Host();
	}

	// ------------------------------------------------------------ 密室: circles

	@Test
	public void circlesShowWithTheirHeat() {
		mishi();
		String t = h.texts();
		// Heat is shown as the circle's amount followed by ℃, so a circle with amount 12 must show
		// "12℃" somewhere on the screen.
		for (JSONObject c : all("communities")) {
			assertTrue(t, t.contains(c.getString("name")) && t.contains(c.getIntValue("amount") + "℃"));
		}
	}

	@Test
	public void theBannerOpensItsFeaturedPost() {
		mishi();
		ViewPager pager = h.view("ViewPager");
		List<JSONObject> featured = new ArrayList<JSONObject>();
		// Only posts whose banner is neither null nor empty are featured.
		for (JSONObject p : all("posts")) {
			if (p.getString("banner") != null && !p.getString("banner").equals("")) {
				// Inserting at 0 reverses store order, so featured.get(0) is the last bannered
				// post in the store, which the test expects on the pager's first page.
				featured.add(0, p);
			}
		}
		assertEquals(featured.size(), pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		h.settle();
		assertTrue(h.top() instanceof TieInfoAct);
		assertEquals(featured.get(0).getString("title"), text("title"));
	}

	@Test
	public void unreadLettersFromAFriendLightTheBadges() {
		// An unread letter from user 2 to user 1; the finally block removes it so other tests
		// start with no unread letters.
		JSONObject letter = add("letters", "publishLetterid", 2, "receiveLetterid", 1, "content", "在吗",
				"createTime", "2024-06-01 10:00:00", "read", false);
		try {
			h.login(1);
			mishi();
			// shown() looks the badge up on the screen itself, while the two menu badges below
			// live in the popup window opened by top_me.
			assertEquals(View.VISIBLE, shown(R.id.dian2));
			h.tap("top_me");
			assertEquals(View.VISIBLE, h.window().findViewById(R.id.dianS).getVisibility());
			assertEquals(View.VISIBLE, h.window().findViewById(R.id.dianF).getVisibility());
		} finally {
			remove("letters", letter);
		}
	}

	@Test
	public void offlineShowsRetryAndRetryLoads() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored after the offline half of the test.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is how the shadowed ConnectivityManager reports no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		mishi();
		assertEquals("无网络连接！", h.toast());
		assertEquals(View.VISIBLE, shown(R.id.noWifi));
		// Offline, the circles must not be loaded at all, not merely hidden.
		assertFalse(h.texts().contains(one("communities", 1).getString("name")));
		shadowOf(cm).setActiveNetworkInfo(online);
		h.tap("reupload");
		// Restoring the network before tapping reupload means a single retry must fetch the
		// circles and hide the retry view.
		assertTrue(h.texts().contains(one("communities", 1).getString("name")));
		assertEquals(View.GONE, shown(R.id.reupload));
	}

	@Test
	public void tappingACircleOpensIt() {
		mishi();
		h.tap("linearLayoutItem");
		assertTrue(h.top() instanceof QuanZiInfoAct);
		assertEquals(one("communities", 1).getString("name"), text("quanzi_name"));
	}

	@Test
	public void myMenuAsksForALoginFirst() {
		mishi();
		h.tap("top_me");
		assertTrue(h.texts().contains("您还没有登录，是否现在登录？"));
		h.press("登录");
		assertTrue(h.top() instanceof LoginAct);
	}

	@Test
	public void myMenuOpensMyScreens() {
		h.login(1);
		mishi();
		// Kept to recognise when the back presses below have returned to this MainActivity.
		Activity main = h.top();
		h.tap("top_me");
		assertEquals("小米", text("userName"));
		String[] items = { "my_message", "huifu_message", "si_message", "my_friend" };
		Class<?>[] screens = { MyTieZiAct.class, MyHuiFu.class, MyLetterAct.class, MyFriendAct.class };
		// items and screens are parallel arrays: menu entry i must open screens[i].
		for (int i = 0; i < items.length; i++) {
			openMenu();
			h.tap(items[i]);
			assertEquals(screens[i], h.top().getClass());
			// Backs out of each opened screen until the original MainActivity is on top again;
			// capped at five so a screen that never closes cannot loop forever.
			for (int k = 0; k < 5 && h.top() != main; k++) {
				h.back();
			}
		}
		openMenu();
		// ll opens a new MainActivity showing MainMeAct, which is why the check also requires it
		// to differ from main.
		h.tap("ll");
		assertTrue(h.top() instanceof MainActivity && h.top() != main);
		assertTrue(h.screen() instanceof MainMeAct);
	}

	// ------------------------------------------------------------ one circle

	@Test
	public void aCircleShowsItsHeaderPinnedPostsAndPosts() {
		circle(1);
		JSONObject c = one("communities", 1);
		assertEquals(c.getString("name"), text("quanzi_name"));
		assertEquals(c.getString("introduction"), text("quanzi_desc"));
		assertEquals(c.getIntValue("amount") + "℃", text("hot"));
		// Post 1 must show both among the pinned posts and in the ordinary post list.
		assertTrue(h.rows("quanzi_top").toString().contains(one("posts", 1).getString("title")));
		String posts = h.rows("quanzi_tie").toString();
		assertTrue(posts, posts.contains(one("posts", 1).getString("title")));
		// post 2 was published anonymously
		assertTrue(posts, posts.contains(one("posts", 2).getString("title")) && posts.contains("匿名用户"));
	}

	@Test
	public void allNewestAndEssenceFilters() {
		// Post 1 is the older one and post 2 the newer one by creation.
		JSONObject older = one("posts", 1);
		JSONObject newer = one("posts", 2);
		// Saved so the finally block can restore it for later tests.
		String saved = older.getString("updateTime");
		set(older, "updateTime", "2099-01-01 00:00:00"); // the latest activity is on the older post
		try {
			circle(1);
			// The default order follows updateTime, so the older post with the later activity
			// comes first.
			assertBefore(older, newer);
			h.tap("tie_new");
			// tie_new orders by creation, which puts the newer post first.
			assertBefore(newer, older);
			h.tap("tie_jinghua");
			String rows = h.rows("quanzi_tie").toString();
			// The essence filter must keep the older post and drop the newer one.
			assertTrue(rows.contains(older.getString("title")) && !rows.contains(newer.getString("title")));
			h.tap("tie_all");
			assertBefore(older, newer);
		} finally {
			set(older, "updateTime", saved);
		}
	}

	@Test
	public void loadMoreAppendsTheNextPageOfPosts() {
		// A circle of its own, so that only the 25 posts made below can count.
		JSONObject c = add("communities", "name", "分页圈", "introduction", "", "images", "", "amount", 0);
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (int i = 1; i <= 25; i++) {
			posts.add(post(c.getIntValue("id"), "分页帖" + i));
		}
		try {
			circle(c.getIntValue("id"));
			// The first page holds 20 posts; the footer click must add the remaining 5 for 25.
			assertEquals(20, count(h.rows("quanzi_tie"), "分页帖"));
			footer("quanzi_tie").performClick();
			h.settle();
			assertEquals(25, count(h.rows("quanzi_tie"), "分页帖"));
		} finally {
			// toArray passes the list as the varargs array, so each post is removed one by one.
			remove("posts", posts.toArray());
			remove("communities", c);
		}
	}

	@Test
	public void tappingAPinnedPostOrAPostOpensIt() {
		circle(1);
		// row() builds a fresh view for the row through the adapter; the click goes to its
		// linearlayout child.
		row("quanzi_top", one("posts", 1).getString("title")).findViewById(R.id.linearlayout).performClick();
		h.settle();
		assertEquals(one("posts", 1).getString("title"), text("title"));
		h.back();
		row("quanzi_tie", one("posts", 2).getString("title")).findViewById(R.id.linearlayout).performClick();
		h.settle();
		assertTrue(h.top() instanceof TieInfoAct);
		assertEquals(one("posts", 2).getString("title"), text("title"));
	}

	@Test
	public void writingAPostNeedsALoginAndNoBan() {
		circle(1);
		h.tap("send");
		assertTrue(h.texts().contains("您还没有登录，是否现在登录？"));
		h.press("取消");
		// After cancelling the login dialog, user 3 logs in and the same send button is tried
		// again.
		h.login(3);
		h.tap("send");
		assertTrue(h.top() instanceof SendTieZiAct); // not banned
		h.back();
		// The ban is set on the logged-in user object itself, so the next tap sees it without any
		// reload.
		UserControll.user.setBan(true);
		h.tap("send");
		assertEquals("您已经被禁言了！", h.toast());
		assertTrue(h.top() instanceof QuanZiInfoAct);
	}

	@Test
	public void aPublishedPostShowsInItsCircle() {
		h.login(2);
		// Goes through 密室 and the first circle, so the post must land in circle 1.
		openSend();
		h.type("title", "刚发的帖子");
		h.type("info", "正文");
		h.tap("send");
		// Dismisses the success dialog, which must return to the circle with the new post listed.
		h.press("确认");
		JSONObject p = last("posts");
		assertEquals("刚发的帖子", p.getString("title"));
		assertEquals(2, p.getIntValue("userId"));
		assertEquals(1, p.getIntValue("communityId"));
		assertTrue(h.top() instanceof QuanZiInfoAct);
		assertTrue(h.rows("quanzi_tie").toString().contains("刚发的帖子"));
		remove("posts", p);
	}

	// ------------------------------------------------------------ writing a post

	@Test
	public void publishWithCircleAnonymityAndPictures() throws Exception {
		h.login(1);
		openSend();
		h.type("title", "带图的帖子");
		h.type("info", "两张图");
		// Position 2 of the spinner must map to MiShiAct.list.get(2), as the communityId check
		// below expects.
		Spinner spinner = h.view("quanzi");
		spinner.setSelection(2);
		h.settle();
		h.tap("niming");
		File a = picture("a", 0xFF336699);
		File b = picture("b", 0xFF993366);
		fromAlbum(a, b);
		// Two pictures plus the add tile make 3 cells.
		assertEquals(3, grid().getCount());
		// Read before sending: a published post must add exactly 5 points.
		int points = UserControll.user.getIntegral();
		h.tap("send");
		JSONObject p = last("posts");
		try {
			assertEquals("带图的帖子", p.getString("title"));
			assertEquals(MiShiAct.list.get(2).getId(), p.getIntValue("communityId"));
			assertEquals(1, p.getIntValue("anony"));
			JSONArray images = p.getJSONArray("images");
			assertEquals(2, images.size());
			// Compares the first uploaded image, fetched back from its URL, with the file's bytes.
			assertArrayEquals(Files.readAllBytes(a.toPath()), fetch(images.getString(0)));
			assertEquals(points + 5, UserControll.user.getIntegral());
		} finally {
			remove("posts", p);
		}
	}

	@Test
	public void aPhotoFromTheCameraCanBeReviewedAndRemoved() throws Exception {
		h.login(1);
		SendTieZiAct send = openSend();
		File a = camera(send, 0xFF336699);
		File b = camera(send, 0xFF993366);
		assertEquals(3, grid().getCount());
		// Opening picture 0 shows the review screen, which counts "1/2" for the first of two.
		h.item("allPic", 0);
		assertTrue(h.top() instanceof ViewPagerDeleteActivity);
		assertEquals("1/2", text("photo_album_chooseNum"));
		// btnCheck drops the shown picture and btnBack returns, leaving one picture and the add
		// tile.
		h.tap("btnCheck");
		h.tap("btnBack");
		assertEquals(2, grid().getCount());
		h.type("title", "拍的照片");
		h.type("info", "留下第二张");
		h.tap("send");
		JSONObject p = last("posts");
		try {
			assertEquals(1, p.getJSONArray("images").size());
			assertArrayEquals(Files.readAllBytes(b.toPath()), fetch(p.getJSONArray("images").getString(0)));
			// Proves the two shots differ, so the byte check above could tell which one was kept.
			assertFalse(java.util.Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath())));
		} finally {
			remove("posts", p);
		}
	}

	@Test
	public void moreThanNinePicturesAreRefused() throws Exception {
		h.login(1);
		openSend();
		File[] nine = new File[9];
		// Low bytes of the colours run 0, 31, 62 and up to 248 without carrying, so the nine files
		// all differ in colour and mostly in width.
		for (int i = 0; i < 9; i++) {
			nine[i] = picture("n" + i, 0xFF000000 + i * 0x1F1F1F);
		}
		fromAlbum(nine);
		// The ninth picture fills the grid and the warning dialog shows.
		assertTrue(h.texts().contains("最多可添加9张图片！"));
		assertEquals(9, grid().getCount()); // no tile to add a tenth
		// deleting one brings the tile back
		h.press("确认");
		h.item("allPic", 0);
		h.tap("btnCheck");
		h.tap("btnBack");
		// With nine pictures the grid has no add tile; after deleting one it holds eight pictures
		// plus the tile, again 9 cells.
		assertEquals(9, grid().getCount()); // eight pictures and the add tile
	}

	@Test
	public void anEmptyTitleOrTextIsRefused() {
		h.login(1);
		openSend();
		// Taken first so the end can prove neither refused send stored a post.
		int posts = all("posts").size();
		h.type("info", "只有正文");
		h.tap("send");
		assertTrue(h.texts().contains("标题不能为空！"));
		h.press("确认");
		h.type("title", "只有标题");
		// Typing an empty string clears the text field, leaving a title without text.
		h.type("info", "");
		h.tap("send");
		assertTrue(h.texts().contains("内容不能为空！"));
		assertEquals(posts, all("posts").size());
	}

	@Test
	public void aCancelledCameraAddsNoPhoto() {
		h.login(1);
		SendTieZiAct send = openSend();
		// Storage is reported mounted before the camera is asked for, as in camera().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		h.item("allPic", 0);
		h.tap("btn_take_photo");
		// The capture intent the screen started; answering it with RESULT_CANCELED and no data
		// must add nothing.
		Intent capture = shadowOf(send).getNextStartedActivity();
		shadowOf(send).receiveResult(capture, Activity.RESULT_CANCELED, null);
		h.settle();
		assertEquals(1, grid().getCount()); // the add tile alone
	}

	@Test
	public void aSendAfterAFailedOneCarriesOnlyThePicturesLeft() throws Exception {
		// This circle exists while SendTieZiAct loads its list, then is removed before sending.
		JSONObject closing = add("communities", "name", "将关闭的圈", "introduction", "", "images", "", "amount", 0);
		h.login(1);
		openSend();
		remove("communities", closing); // closed while the user writes
		Spinner spinner = h.view("quanzi");
		// The last spinner entry is the circle that was just removed.
		spinner.setSelection(MiShiAct.list.size() - 1);
		h.settle();
		h.type("title", "重发的帖子");
		h.type("info", "删掉一张再发");
		File b = picture("b", 0xFF993366);
		fromAlbum(picture("a", 0xFF336699), b);
		int posts = all("posts").size();
		h.tap("send");
		// The send to the closed circle must store nothing and must not leave the 正在提交 progress
		// showing.
		assertEquals(posts, all("posts").size());
		assertFalse(h.texts().contains("正在提交"));
		// Deleting picture 0 drops a, so the resend must carry only b.
		h.item("allPic", 0);
		h.tap("btnCheck");
		h.tap("btnBack");
		// Switches to a circle that still exists before sending again.
		spinner.setSelection(0);
		h.settle();
		h.tap("send");
		JSONObject p = last("posts");
		try {
			assertEquals("重发的帖子", p.getString("title"));
			assertEquals(1, p.getJSONArray("images").size());
			assertArrayEquals(Files.readAllBytes(b.toPath()), fetch(p.getJSONArray("images").getString(0)));
		} finally {
			remove("posts", p);
		}
	}

	// ------------------------------------------------------------ a post

	@Test
	public void aPostShowsWithPicturesHotRepliesAndReplies() {
		tie(1);
		JSONObject p = one("posts", 1);
		assertEquals(p.getString("title"), text("title"));
		assertEquals(p.getString("content"), text("webview"));
		// l2 must hold one child view per image of the post.
		assertEquals(p.getJSONArray("images").size(), ((LinearLayout) h.view("l2")).getChildCount());
		// the most liked reply leads the hot replies
		assertTrue(h.rows("shi_tie").get(0).contains(one("comments", 1).getString("content")));
		List<View> rows = replyRows();
		// One reply row per comment on post 1.
		assertEquals(where("comments", "postId", 1).size(), rows.size());
		assertEquals("1F", text(rows.get(0), R.id.lou_num));
		// replies under a floor show inside it
		assertTrue(texts(rows.get(0).findViewById(R.id.l1)).contains("小米:谢谢你～"));
	}

	@Test
	public void repliesCanBeReadLastFirst() {
		tie(1);
		h.tap("top_more");
		h.tap("daoxu");
		List<View> rows = replyRows();
		// In reversed order the first row is the last floor, so with n comments it reads nF.
		assertEquals(where("comments", "postId", 1).size() + "F", text(rows.get(0), R.id.lou_num));
		// Reversing also hides contentLinerLayout; show_btn must bring both the order and the
		// content back.
		assertEquals(View.GONE, shown(R.id.contentLinerLayout));
		h.tap("show_btn");
		assertEquals("1F", text(replyRows().get(0), R.id.lou_num));
		assertEquals(View.VISIBLE, shown(R.id.contentLinerLayout));
	}

	@Test
	public void loadMoreAtTheBottomShowsMoreReplies() {
		JSONObject p = post(3, "楼很高的帖子");
		// 25 floors on a new post: 20 load at first, the other 5 after load more.
		List<JSONObject> floors = floors(p, 25);
		try {
			tie(p.getIntValue("id"));
			assertEquals(20, replyRows().size());
			// The 加载更多 control only appears once the scroll view is at its bottom and a move has
			// been seen.
			scrollToBottom();
			assertEquals("加载更多", text("loadMore"));
			h.tap("loadMore");
			assertEquals(25, replyRows().size());
		} finally {
			remove("comments", floors.toArray());
			remove("posts", p);
		}
	}

	@Test
	public void reloadingAPostAfterMorePagesShowsEachReplyOnce() {
		JSONObject p = post(3, "楼很高的帖子");
		List<JSONObject> floors = floors(p, 25);
		try {
			// Logged in so the reply below can be posted.
			h.login(3);
			tie(p.getIntValue("id"));
			moreReplies();
			assertEquals(25, replyRows().size());
			h.type("top_title2", "顶");
			h.tap("textView1");
			// The new reply is added to floors so the finally block removes it as well.
			floors.add(last("comments"));
			h.press("确认"); // reloads page 1
			// Confirming reloads page 1 while 25 rows were shown; no floor number may then appear
			// twice.
			assertEachFloorOnce();
			moreReplies();
			// Opening the replier's home and going back makes the post load again, which must not
			// duplicate floors either.
			replyRows().get(0).findViewById(R.id.avater).performClick();
			h.settle();
			h.press("确认");
			h.back(); // the post is fetched again
			assertEachFloorOnce();
		} finally {
			remove("comments", floors.toArray());
			remove("posts", p);
		}
	}

	@Test
	public void aPostPictureKeepsItsShape() throws Exception {
		// The low byte 0xAA is 170, 170 % 50 is 20, so picture() makes it 40 + 20 = 60 wide and 30
		// high.
		File wide = picture("wide", 0xFF2266AA); // 60 x 30
		JSONObject p = post(3, "横图帖子");
		JSONArray images = new JSONArray();
		// keep stores the bytes on the server and returns the URL that goes into the post's
		// images.
		images.add(Host.server.keep(Files.readAllBytes(wide.toPath()), "wide.png"));
		set(p, "images", images);
		try {
			tie(p.getIntValue("id"));
			LinearLayout l2 = h.view("l2");
			assertEquals(1, l2.getChildCount());
			android.view.ViewGroup.LayoutParams lp = l2.getChildAt(0).getLayoutParams();
			// A 60 x 30 picture keeps its ratio when its height is half its laid-out width.
			assertEquals(lp.width / 2, lp.height);
		} finally {
			remove("posts", p);
		}
	}

	@Test
	public void aRecycledHotReplyRowShowsItsOwnReply() {
		tie(1);
		ListView hot = h.view("shi_tie");
		ListAdapter a = hot.getAdapter();
		// Row 0 built from scratch, then reused below as the convertView for row 1.
		View first = a.getView(0, null, hot);
		String own = text(a.getView(1, null, hot), R.id.content);
		assertFalse(own.equals(text(first, R.id.content)));
		// A recycled row must show reply 1's content, not the content left from reply 0.
		assertEquals(own, text(a.getView(1, first, hot), R.id.content));
	}

	@Test
	public void aReplyRowIsBuiltWithoutAViewToReuse() {
		tie(1);
		// A reply with floor 7, its content and an empty list of replies under it.
		CommentUserinfoView c = new CommentUserinfoView();
		c.setBuild(7);
		c.setContent("七楼");
		c.setClist(new ArrayList<Clist>());
		// Built with null for the view to reuse; the row must still show 7F and its content.
		View row = new TieziInfoLinerLayout(c, null, h.top(), true, new Handler(Looper.getMainLooper())).addView();
		assertEquals("7F", text(row, R.id.lou_num));
		assertEquals("七楼", text(row, R.id.content));
	}

	@Test
	public void touchingTheReplyBoxWarnsOnlyTheBanned() {
		h.login(3);
		tie(1);
		// R1 on the second row opens that reply's thread, the first screen the loop checks.
		replyRows().get(1).findViewById(R.id.R1).performClick();
		h.settle();
		// Screen 0 is the reply's thread; the back at the end of the loop leaves the post for
		// screen 1.
		for (int screen = 0; screen < 2; screen++) { // the reply's thread, then the post
			UserControll.user.setBan(false);
			// Counted before each touch: unbanned must add no toast, banned exactly one.
			int toasts = ShadowToast.shownToastCount();
			touch("top_title2");
			assertEquals(toasts, ShadowToast.shownToastCount());
			UserControll.user.setBan(true);
			touch("top_title2");
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("您已经被禁言了！", h.toast());
			h.back();
		}
	}

	@Test
	public void aLikeOnAReplyToggles() {
		tie(1);
		replyRows().get(0).findViewById(R.id.prise_num).performClick();
		h.settle();
		// Liking without a login shows a dialog and changes nothing.
		assertTrue(h.texts().contains("请先登录！"));
		h.press("确认");
		h.login(2);
		// Kept as a reference into the store, so the contains checks below read it after the
		// server has changed it.
		JSONArray praise = one("comments", 1).getJSONArray("praise");
		int likes = praise.size();
		replyRows().get(0).findViewById(R.id.prise_num).performClick();
		h.settle();
		assertEquals("点赞成功", h.toast());
		assertTrue(praise.contains(2));
		// The shown count rises by one on the first like and falls back on the second tap.
		assertEquals(likes + 1 + "", text(replyRows().get(0), R.id.prise_num));
		replyRows().get(0).findViewById(R.id.prise_num).performClick();
		h.settle();
		assertEquals("取消点赞", h.toast());
		assertFalse(praise.contains(2));
		assertEquals(likes + "", text(replyRows().get(0), R.id.prise_num));
	}

	@Test
	public void aFirstReplyWithAnEmojiIsPostedAndShown() {
		h.login(3);
		// Post 4 has no replies, so the new reply is the only row afterwards.
		tie(4); // a post without replies
		h.tap("tv_bqs");
		// Taps emoji 21, the first cell of the second page, which goes into the box before "同感".
		emoji(21);
		((EditText) h.view("top_title2")).append("同感");
		h.tap("textView1");
		assertTrue(h.texts().contains("回帖成功，您的积分增加2分！"));
		JSONObject c = last("comments");
		try {
			assertEquals(4, c.getIntValue("postId"));
			assertEquals(3, c.getIntValue("userId"));
			// The emoji is stored as its name from expressionImgNames followed by the typed text.
			assertEquals(Expressions.expressionImgNames[21] + "同感", c.getString("content"));
			h.press("确认");
			List<View> rows = replyRows();
			assertEquals(1, rows.size());
			assertEquals(c.getString("content"), text(rows.get(0), R.id.content));
			// After a reply the box is emptied.
			assertEquals("", text("top_title2"));
		} finally {
			remove("comments", c);
		}
	}

	@Test
	public void eachEmojiPageInsertsItsOwnEmoji() {
		tie(4);
		h.tap("tv_bqs");
		// Pages start at 0, 21 and 42, so each page holds 21 emojis; clearing the box each time
		// makes every check see one emoji only.
		for (int first : new int[] { 0, 21, 42 }) {
			h.type("top_title2", "");
			emoji(first);
			assertEquals(Expressions.expressionImgNames[first], text("top_title2"));
		}
	}

	@Test
	public void anEmptyReplyOrNoLoginIsRefused() {
		// Taken before anything, so the end can prove neither refused reply stored a comment.
		int comments = all("comments").size();
		tie(4);
		h.type("top_title2", "你好");
		h.tap("textView1");
		assertEquals("未登录", h.toast());
		h.login(2);
		h.type("top_title2", "");
		h.tap("textView1");
		assertEquals("内容不能为空", h.toast());
		assertEquals(comments, all("comments").size());
	}

	@Test
	public void shareHandsThePostToTheShareChooser() {
		tie(1);
		h.tap("top_more");
		h.tap("share");
		Intent chooser = shadowOf(h.top()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(one("posts", 1).getString("title"), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text carries the post's content and ends with the share link for post 1.
		assertTrue(text, text.contains(one("posts", 1).getString("content")) && text.endsWith("/post/sharePost?id=1"));
	}

	@Test
	public void reportingThePostAuthorIsKept() {
		h.login(2);
		tie(1);
		h.tap("top_more");
		h.tap("jubao");
		h.tap("seqing");
		JSONObject r = last("reports");
		// Reports keep the reporter and the reported user as strings.
		assertEquals("2", r.getString("userId"));
		assertEquals(one("posts", 1).getString("userId"), r.getString("uid"));
		assertEquals("色情", r.getString("reason"));
	}

	@Test
	public void tappingAReplierOpensTheirHome() {
		tie(1);
		replyRows().get(0).findViewById(R.id.avater).performClick();
		h.settle();
		assertTrue(h.top() instanceof MainOtherActivity);
		// The home's textView1 shows the replier's name as kept in the store.
		assertEquals(user(one("comments", 1).getIntValue("userId")).getString("name"), text("textView1"));
	}

	// ------------------------------------------------------------ a reply's thread

	@Test
	public void aReplyShowsWithTheRepliesUnderIt() {
		thread(2);
		JSONObject c = one("comments", 2);
		// The thread's title is the floor number followed by F.
		assertEquals(c.getIntValue("build") + "F", text("top_title"));
		assertEquals(c.getString("content"), text("textView4"));
		assertEquals(user(c.getIntValue("userId")).getString("name"), text("textView2"));
		String t = texts(h.view("huifu"));
		// texts() puts each TextView on its own line, so a name and its content are split by a
		// newline.
		assertTrue(t, t.contains("小米\n:加油，距离不是问题") && t.contains("阿杰\n回复@小米:说得好"));
	}

	@Test
	public void replyToTheReplyOrToOneReplier() {
		h.login(3);
		thread(2);
		h.type("top_title2", "谢谢大家");
		h.tap("textView1");
		// Replying in a thread adds one point.
		assertTrue(h.texts().contains("回复成功,您的积分增加1分！"));
		JSONObject first = last("replies");
		h.press("确认");
		JSONObject second = null;
		try {
			assertEquals(2, first.getIntValue("commId"));
			// Without a chosen replier the reply goes to the author of the reply, user 3.
			assertEquals(3, first.getIntValue("repId")); // the reply's author
			assertEquals("谢谢大家", first.getString("content"));
			// Tapping a replier's name sets the hint to 回复@ plus that name and makes them the
			// target.
			name("阿杰").performClick();
			assertEquals("回复@阿杰:", ((EditText) h.view("top_title2")).getHint().toString());
			h.type("top_title2", "你说得对");
			h.tap("textView1");
			second = last("replies");
			// The second reply is aimed at user 2, the replier whose name was tapped.
			assertEquals(2, second.getIntValue("repId"));
			h.press("确认");
			assertTrue(texts(h.view("huifu")).contains("回复@阿杰:你说得对"));
		} finally {
			remove("replies", first);
			// second stays null if an assert fails before it is read, so only a stored reply is
			// removed.
			if (second != null) {
				remove("replies", second);
			}
		}
	}

	@Test
	public void anEmptyThreadReplyIsRefused() {
		int replies = all("replies").size();
		h.login(3);
		thread(2);
		// Sends with nothing typed.
		h.tap("textView1");
		assertEquals("跟帖内容不能为空", h.toast());
		assertEquals(replies, all("replies").size());
	}

	// ------------------------------------------------------------ another user's home

	@Test
	public void aUsersHomeShowsProfileAndPosts() {
		home(2);
		JSONObject u = user(2);
		assertEquals(u.getString("name"), text("textView1"));
		assertEquals(u.getString("level"), text("textView2"));
		assertEquals(u.getString("integral"), text("textView3"));
		String rows = h.rows("otherList").toString();
		// User 2's home lists posts 3 and 5 but not post 1, which belongs to someone else.
		assertTrue(rows, rows.contains(one("posts", 3).getString("title")) && rows.contains(one("posts", 5).getString("title")));
		assertFalse(rows, rows.contains(one("posts", 1).getString("title")));
	}

	@Test
	public void moreOfAUsersPostsKeepTheListsPlace() {
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (int i = 1; i <= 25; i++) {
			// post() makes every post user 2's, so all 25 land on user 2's home.
			posts.add(post(1, "阿杰的帖" + i));
		}
		try {
			home(2);
			ListView list = h.view("otherList");
			// Scrolled down so the list has a place worth keeping.
			list.setSelection(10);
			h.settle();
			int place = list.getFirstVisiblePosition();
			assertTrue(place > 0);
			footer("otherList").performClick();
			h.settle();
			// 27 rows with a "|": the 25 added posts plus the two of user 2 already in the store.
			assertEquals(27, count(h.rows("otherList"), "|"));
			// Loading more must keep the first visible row where it was.
			assertEquals(place, list.getFirstVisiblePosition());
		} finally {
			remove("posts", posts.toArray());
		}
	}

	@Test
	public void addingAFriendNeedsALogin() {
		home(3);
		h.tap("jiahaoyou");
		assertTrue(h.texts().contains("您还没有登录，是否现在登录？"));
		h.press("取消");
		h.login(2);
		// Taken after the login so the check below counts only this request.
		int friends = all("friends").size();
		h.tap("jiahaoyou");
		assertTrue(h.texts().contains("添加好友成功"));
		JSONObject f = last("friends");
		try {
			assertEquals(friends + 1, all("friends").size());
			// Friend records store the asker as uid and the added user as fid.
			assertEquals(2, f.getIntValue("uid"));
			assertEquals(3, f.getIntValue("fid"));
		} finally {
			remove("friends", f);
		}
	}

	@Test
	public void aLetterOpensTheChatAfterALogin() {
		home(2);
		h.tap("sixin");
		assertTrue(h.texts().contains("您还没有登录，是否现在登录？"));
		h.press("取消");
		h.login(3);
		h.tap("sixin");
		assertTrue(h.top() instanceof ChatAct);
		// The chat gets the friend's id as a string and the friend's name.
		assertEquals("2", h.top().getIntent().getStringExtra("fid"));
		assertEquals("阿杰", h.top().getIntent().getStringExtra("friendName"));
	}

	@Test
	public void reportingAUserIsKept() {
		h.login(3);
		home(2);
		h.tap("imageView2");
		h.tap("saorao");
		JSONObject r = last("reports");
		// The reporter is user 3 and the reported user 2, both as strings.
		assertEquals("3", r.getString("userId"));
		assertEquals("2", r.getString("uid"));
		assertEquals("骚扰", r.getString("reason"));
	}

	// ------------------------------------------------------------ avatars

	@Test
	public void avatarKeepsTheLastAskedPictureWhenAnEarlierDownloadEnds() {
		CircleImageViewNew v = new CircleImageViewNew(RuntimeEnvironment.getApplication());
		// Two avatar URLs from the server; last is drawn first so it ends up in the shared cache.
		String first = Host.server.img("u1"), last = Host.server.img("u2");
		v.setImageUrl(last);
		h.settle();
		Bitmap lastPicture = CircleImageViewNew.imageCache.get(last);
		assertNotNull(lastPicture);
		// Emptying first's cache entry makes the next call to setImageUrl(first) start a download.
		CircleImageViewNew.imageCache.remove(first);
		// a reused row: its old picture is still downloading when the new, cached one is shown
		v.setImageUrl(first);
		// last is cached and shown at once, while first is still being fetched.
		v.setImageUrl(last);
		h.settle();
		// The late download for first must not replace the picture asked for last.
		assertSame(lastPicture, ((BitmapDrawable) v.getDrawable()).getBitmap());
	}

	// ------------------------------------------------------------ helpers

	private void mishi() {
		// MainActivity with no intent; bar_mishi switches it to the 密室 tab.
		h.start(MainActivity.class, null);
		h.tap("bar_mishi");
		assertTrue(h.screen() instanceof MiShiAct);
	}

	/** The popup under top_me, tapped again if it does not show. */
	private void openMenu() {
		h.tap("top_me");
		// The popup's view is looked up in its window; when it is missing the first tap did not
		// open the popup, so top_me is tapped once more.
		if (!(h.window().findViewById(R.id.my_message) != null)) {
			h.tap("top_me");
		}
	}

	/** Scrolls the post to its bottom and taps 加载更多. */
	/** Replies numbered 1 to count, added to the post. */
	private List<JSONObject> floors(JSONObject p, int count) {
		List<JSONObject> floors = new ArrayList<JSONObject>();
		// Floor numbers run 1 to count, each by user 2 with no likes.
		for (int i = 1; i <= count; i++) {
			floors.add(add("comments", "postId", p.getIntValue("id"), "userId", 2, "build", i, "content",
					"第" + i + "楼", "createTime", "2024-06-01 10:00:00", "praise", new JSONArray()));
		}
		return floors;
	}

	private void scrollToBottom() {
		ScrollView sv = h.view("scrollView");
		// The child's height less the view's height is the last scroll offset, so the view ends at
		// its bottom.
		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight() - sv.getHeight());
		// The scroll alone is not acted on; a move event is what lets the screen see the bottom
		// and offer 加载更多.
		sv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, 0, 0));
	}

	private void moreReplies() {
		scrollToBottom();
		h.tap("loadMore");
	}

	private void assertEachFloorOnce() {
		List<String> floors = new ArrayList<String>();
		for (View row : replyRows()) {
			// Floor labels such as "3F" identify a reply; seeing one twice fails at once.
			String floor = text(row, R.id.lou_num);
			assertFalse(floor + " twice", floors.contains(floor));
			floors.add(floor);
		}
	}

	/** A finger put down on the view. */
	private void touch(String id) {
		View v = h.view(id);
		// An ACTION_DOWN at 1,1 inside the view, without a matching up.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		h.settle();
	}

	private void circle(int cid) {
		Intent i = new Intent();
		// QuanZiInfoAct gets the circle id as an int, while TieInfoAct and MainOtherActivity below
		// get theirs as strings.
		i.putExtra("quanZiId", cid);
		h.start(QuanZiInfoAct.class, i);
	}

	/** The way a user writes a post: 密室, the first circle, its send button. */
	private SendTieZiAct openSend() {
		mishi();
		h.tap("linearLayoutItem");
		h.tap("send");
		assertTrue(h.top() instanceof SendTieZiAct);
		return (SendTieZiAct) h.top();
	}

	private void tie(int postId) {
		Intent i = new Intent();
		// The post id is passed as a string.
		i.putExtra("TieZiId", postId + "");
		h.start(TieInfoAct.class, i);
	}

	/** A floor's thread of post 1, opened from its reply row. */
	private void thread(int build) {
		tie(1);
		// In the default order floor n sits at row n - 1.
		replyRows().get(build - 1).findViewById(R.id.R1).performClick();
		h.settle();
		assertTrue(h.top() instanceof TieZiHuiFuMoreAct);
	}

	private void home(int uid) {
		Intent i = new Intent();
		i.putExtra("uid", uid + "");
		h.start(MainOtherActivity.class, i);
	}

	private String text(String id) {
		return ((TextView) h.view(id)).getText().toString();
	}

	/** The visibility of a view of the screen, found even when hidden. */
	private int shown(int id) {
		// Looked up on the screen, not the popup window, and read even when the view is gone.
		return h.screen().findViewById(id).getVisibility();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The texts inside a view, one a line. */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			// A TextView's text goes first, then every child's in order, depth first.
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(texts(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** TieInfoAct's reply rows (tie_list holds a row and a divider for each). */
	private List<View> replyRows() {
		LinearLayout list = h.view("tie_list");
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Dividers have no lou_num, so only the reply rows are kept.
			if (list.getChildAt(i).findViewById(R.id.lou_num) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	/** A replier's name in TieZiHuiFuMoreAct's thread that can be tapped. */
	private TextView name(String name) {
		LinearLayout huifu = h.view("huifu");
		for (int i = 0; i < huifu.getChildCount(); i++) {
			View row = huifu.getChildAt(i);
			if (row instanceof LinearLayout) {
				// A name row begins with its name; only a name with a click listener is one that
				// can be tapped.
				TextView t = (TextView) ((LinearLayout) row).getChildAt(0);
				if (name.contentEquals(t.getText()) && t.hasOnClickListeners()) {
					return t;
				}
			}
		}
		throw new AssertionError("no name " + name);
	}

	/** A list row showing the given title. */
	private View row(String listId, String title) {
		AdapterView<?> list = h.view(listId);
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built afresh with no view to reuse, so rows scrolled off screen are
			// found too.
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(title)) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private View footer(String listId) {
		AdapterView<?> list = h.view(listId);
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// The footer is the adapter's last position; its footer content view is what takes the
		// click.
		return adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}

	private static int count(List<String> rows, String part) {
		int n = 0;
		for (String r : rows) {
			if (r.contains(part)) {
				// Counts rows, not matches: a row with part twice still adds one.
				n++;
			}
		}
		return n;
	}

	private void assertBefore(JSONObject first, JSONObject second) {
		String rows = h.rows("quanzi_tie").toString();
		int a = rows.indexOf(first.getString("title"));
		int b = rows.indexOf(second.getString("title"));
		// Both titles must be found, and the first must come earlier in the rows' text.
		assertTrue(rows, a >= 0 && b >= 0 && a < b);
	}

	/** Taps the first cell of the emoji page that starts with emoji number first. */
	private void emoji(int first) {
		ViewPager pager = h.view("viewpager");
		// Each page is made current without animation, then every child grid is checked.
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			for (int i = 0; i < pager.getChildCount(); i++) {
				GridView grid = (GridView) pager.getChildAt(i);
				// A page is known by the image in its first cell's map, compared with
				// expressionImgs[first].
				Object image = ((Map<?, ?>) grid.getAdapter().getItem(0)).get("image");
				if (image.equals(Expressions.expressionImgs[first])) {
					// Clicking position 0 inserts that page's first emoji.
					grid.performItemClick(null, 0, 0);
					h.settle();
					return;
				}
			}
		}
		throw new AssertionError("no emoji page from " + first);
	}

	private GridView grid() {
		return h.view("allPic");
	}

	/** A picture file of one colour. */
	private static File picture(String name, int colour) throws Exception {
		// The width depends on the colour's low byte: 0x99 is 153, 153 % 50 is 3, so 0xFF336699
		// gives a 43 x 30 picture.
		Bitmap bm = Bitmap.createBitmap(40 + (colour & 0xFF) % 50, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(colour);
		// A temporary PNG file the screen can read by its path.
		File f = File.createTempFile("community-" + name, ".png");
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** The add tile, "从相册选择", and the album returning these pictures. */
	private void fromAlbum(File... files) {
		// The last cell is the add tile, whatever the number of pictures.
		h.item("allPic", grid().getCount() - 1);
		h.tap("btn_pick_photo");
		// Waits out the loading indicator before the album is on top.
		h.waitFor(1000); // the 1 s "数据加载中..." indicator
		Activity album = h.top();
		assertTrue(album instanceof PhotoAlbumActivity);
		ArrayList<Item> items = new ArrayList<Item>();
		for (File f : files) {
			Item item = new Item();
			item.setPhotoPath(f.getAbsolutePath());
			items.add(item);
		}
		// The album answers with the pictures as Items under fileNames, as if they were picked.
		album.setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("fileNames", items));
		album.finish();
		h.settle();
	}

	/** The add tile, "拍照", and the camera writing its picture where it was asked to. */
	private File camera(SendTieZiAct send, int colour) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The add tile is the last cell, as in fromAlbum.
		h.item("allPic", grid().getCount() - 1);
		h.tap("btn_take_photo");
		Intent capture = shadowOf(send).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent names the output file in EXTRA_OUTPUT; the picture is copied there as
		// the camera would write it.
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(picture("shot", colour).toPath(), shot.toPath());
		// RESULT_OK with no data: the screen must find the photo at the path it asked for.
		shadowOf(send).receiveResult(capture, Activity.RESULT_OK, null);
		h.settle();
		return shot;
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// ------------------------------------------------------------ the stand-in's store

	private static JSONObject user(int userId) {
		// The store is read under a lock on its db so it does not change in the middle of a read.
		synchronized (Host.server().db) {
			return Host.server.user(userId);
		}
	}

	private static List<JSONObject> all(String key) {
		synchronized (Host.server().db) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			// Copied out while locked, so callers can walk the list after the lock is released.
			for (Object o : Host.server.arr(key)) {
				list.add((JSONObject) o);
			}
			return list;
		}
	}

	private static List<JSONObject> where(String key, String field, int value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : all(key)) {
			// getIntValue reads a missing field as 0.
			if (o.getIntValue(field) == value) {
				list.add(o);
			}
		}
		return list;
	}

	private static JSONObject one(String key, int id) {
		List<JSONObject> list = where(key, "id", id);
		// The id must match exactly one record, or the test fails here.
		assertEquals(1, list.size());
		return list.get(0);
	}

	private static JSONObject last(String key) {
		List<JSONObject> list = all(key);
		// Records are appended, so the last one is the newest; an empty store fails the test.
		assertFalse(list.isEmpty());
		return list.get(list.size() - 1);
	}

	private static JSONObject add(String key, Object... keyValues) {
		// An ordered JSONObject keeps fields in the order they are put.
		JSONObject o = new JSONObject(true);
		synchronized (Host.server().db) {
			// Friend records are the only ones made without an id.
			if (!key.equals("friends")) {
				// The server hands out the next id for that store.
				o.put("id", Host.server.nextId(key));
			}
			// keyValues are taken as key and value pairs; a trailing key without a value is
			// ignored.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				o.put((String) keyValues[i], keyValues[i + 1]);
			}
			Host.server.arr(key).add(o);
		}
		return o;
	}

	/** A post of user 2 in circle cid. */
	private static JSONObject post(int cid, String title) {
		// Not pinned, not essence, not a banner and not anonymous, so the post shows only in the
		// ordinary lists.
		return add("posts", "communityId", cid, "userId", 2, "title", title, "content", "内容", "images",
				new JSONArray(), "anony", 0, "essence", 0, "recommend", 1, "top", 0, "banner", "",
				"createTime", "2024-06-01 10:00:00", "updateTime", "2024-06-01 10:00:00");
	}

	private static void set(JSONObject o, String field, Object value) {
		synchronized (Host.server().db) {
			// Changed in place under the lock, so the screens see the new value on their next
			// load.
			o.put(field, value);
		}
	}

	private static void remove(String key, Object... records) {
		synchronized (Host.server().db) {
			for (Object r : records) {
				// List.remove takes out the first element equal to each record.
				Host.server.arr(key).remove(r);
			}
		}
	}
}
