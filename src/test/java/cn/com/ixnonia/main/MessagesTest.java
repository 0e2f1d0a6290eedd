package cn.com.ixnonia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnonia.main.host.Host;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * My posts and replies (MyTieZiAct), replies to me (MyHuiFu), letters (MyLetterAct), friends
 * (MyFriendAct) and the chat (ChatAct), against the stand-in server. Each test makes its own
 * users, so what other tests leave in the server's store does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The host that starts activities, switches the logged-in user and taps views by id name; a
	 * new one is made for each test.
	 */
	private Host h;
	private StandInServer s;
	/**
	 * Static so it keeps counting across tests: every time() call gives a later timestamp, so
	 * whatever is seeded later sorts as newer.
	 */
	private static int clock = 0;

	@Before
	public void setUp() {
		h = new Host();
		s = Host.server;
	}

	// ---------------------------------------------------------------- MyTieZiAct

	@Test
	public void myPostsListOnlyMine() {
		JSONObject me = user("甲");
		JSONObject other = user("乙");
		post(me, "我的第一帖");
		post(other, "别人的帖子");
		// Login and start come after seeding, because the list is fetched once when the activity
		// starts.
		h.login(me.getIntValue("userId"));
		h.start(MyTieZiAct.class, null);
		// Each row's text is its visible TextViews joined by " | ", so contains finds a title
		// anywhere in the row.
		List<String> rows = rows("list");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("我的第一帖"));
	}

	@Test
	public void myRepliesTabListsWhatIWrote() {
		JSONObject me = user("甲");
		JSONObject other = user("乙");
		int pid = post(other, "别人的帖子");
		comment(me, pid, "我的跟帖内容");
		h.login(me.getIntValue("userId"));
		h.start(MyTieZiAct.class, null);
		// "huitie" switches to the replies tab, where a row shows the reply and "原帖：" with the
		// title of the post it answers.
		h.tap("huitie");
		List<String> rows = rows("list");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("我的跟帖内容"));
		assertTrue(rows.get(0), rows.get(0).contains("原帖：别人的帖子"));
	}

	@Test
	public void myPostOpens() {
		JSONObject me = user("甲");
		int pid = post(me, "点开我");
		h.login(me.getIntValue("userId"));
		h.start(MyTieZiAct.class, null);
		// The row is bound afresh from the adapter; its own click listener must open TieInfoAct
		// with the post id as a string extra.
		click(row("list", 0));
		assertTrue(h.top() instanceof TieInfoAct);
		assertEquals(pid + "", h.top().getIntent().getStringExtra("TieZiId"));
	}

	@Test
	public void myReplyOpensItsPost() {
		JSONObject me = user("甲");
		int pid = post(user("乙"), "别人的帖子");
		comment(me, pid, "回一句");
		h.login(me.getIntValue("userId"));
		h.start(MyTieZiAct.class, null);
		h.tap("huitie");
		click(row("list", 0));
		assertTrue(h.top() instanceof TieInfoAct);
		assertEquals(pid + "", h.top().getIntent().getStringExtra("TieZiId"));
	}

	@Test
	public void deleteMyPost() {
		JSONObject me = user("甲");
		post(me, "留着");
		int pid = post(me, "删掉");
		h.login(me.getIntValue("userId"));
		h.start(MyTieZiAct.class, null);
		// Newest first: "删掉" was seeded after "留着", so time() gave it the later createTime and it
		// is row 0.
		assertTrue(rows("list").get(0).contains("删掉"));
		// tie_del sits inside the row; click settles, so the server delete, the notice and the
		// reload have all finished before the asserts.
		click(row("list", 0).findViewById(R.id.tie_del));
		assertNull(find("posts", pid));
		assertTrue(h.texts().contains("删除成功"));
		List<String> rows = rows("list");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("留着"));
	}

	@Test
	public void myPostsPageOn() {
		JSONObject me = user("甲");
		// 25 posts: the first page shows 20, one loadMore adds the last 5, and a third request
		// finds nothing and only shows the toast.
		for (int i = 1; i <= 25; i++) {
			post(me, "帖" + i);
		}
		h.login(me.getIntValue("userId"));
		h.start(MyTieZiAct.class, null);
		assertEquals(20, rows("list").size());
		loadMore("list");
		List<String> rows = rows("list");
		assertEquals(25, rows.size());
		// The oldest post, 帖1, ends up at index 24; the " |" after it keeps 帖10 to 帖19 from
		// matching.
		assertTrue(rows.get(24), rows.get(24).startsWith("帖1 |"));
		loadMore("list");
		assertEquals(25, rows("list").size());
		assertEquals("没有帖子啦！", h.toast());
	}

	@Test
	public void aQuickTabSwitchShowsOnlyThatTabsRows() {
		JSONObject me = user("甲");
		post(me, "我的帖子");
		comment(me, post(user("乙"), "别人的帖子"), "我的跟帖");
		h.login(me.getIntValue("userId"));
		h.start(MyTieZiAct.class, null);
		h.view("tiezi").performClick();
		// Both taps come before settle, so the answer for the posts tab is still pending when the
		// replies tab is chosen; that late answer must not replace the replies rows.
		h.view("huitie").performClick(); // before the posts arrive
		h.settle();
		List<String> rows = rows("list");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("我的跟帖"));
	}

	@Test
	public void myRepliesShowTheirOwnTextWhenScrolled() {
		JSONObject me = user("甲");
		int pid = post(user("乙"), "别人的帖子");
		for (int i = 1; i <= 20; i++) {
			comment(me, pid, "跟帖" + i);
		}
		h.login(me.getIntValue("userId"));
		h.start(MyTieZiAct.class, null);
		h.tap("huitie");
		ListView l = list("list");
		// Scrolling by a whole list height pushes the first rows off screen, and the ListView
		// rebinds their views for the rows that come in.
		l.scrollListBy(l.getHeight()); // a finger's swipe up: the rows that leave are reused
		h.settle();
		assertTrue(l.getFirstVisiblePosition() > 0);
		List<String> rows = rows("list");
		for (int i = 0; i < l.getChildCount(); i++) {
			// Maps on-screen child i to the adapter's own row index by taking off the header
			// views, which rows() leaves out.
			int n = l.getFirstVisiblePosition() + i - l.getHeaderViewsCount();
			if (n >= 0 && n < rows.size()) {
				StringBuilder shown = new StringBuilder();
				texts(l.getChildAt(i), shown);
				// A reused view must show exactly the freshly bound text of the row it now holds,
				// with nothing left over from the row it showed before.
				assertEquals(rows.get(n), shown.toString());
			}
		}
	}

	@Test
	public void myPostsNeedLogin() {
		// With nobody logged in, the screen only toasts; rows() also gives an empty list when the
		// adapter was never set.
		h.start(MyTieZiAct.class, null);
		assertEquals("未登录", h.toast());
		assertEquals(0, rows("list").size());
	}

	// ---------------------------------------------------------------- MyHuiFu

	@Test
	public void repliesToMe() {
		JSONObject me = user("甲");
		JSONObject other = user("乙");
		int pid = post(me, "我的帖子");
		comment(other, pid, "乙来回复");
		h.login(me.getIntValue("userId"));
		h.start(MyHuiFu.class, null);
		// A row names the replier and shows the reply text and the title of my post.
		List<String> rows = rows("HFlist");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("乙"));
		assertTrue(rows.get(0), rows.get(0).contains("乙来回复"));
		assertTrue(rows.get(0), rows.get(0).contains("我的帖子"));
	}

	@Test
	public void replyToMeOpensThePost() {
		JSONObject me = user("甲");
		int pid = post(me, "我的帖子");
		comment(user("乙"), pid, "乙来回复");
		h.login(me.getIntValue("userId"));
		h.start(MyHuiFu.class, null);
		// The click target is R.id.ll inside the row, not the row view itself.
		click(row("HFlist", 0).findViewById(R.id.ll));
		assertTrue(h.top() instanceof TieInfoAct);
		assertEquals(pid + "", h.top().getIntent().getStringExtra("TieZiId"));
	}

	@Test
	public void repliesToMePageOn() {
		JSONObject me = user("甲");
		JSONObject other = user("乙");
		int pid = post(me, "我的帖子");
		// 23 replies: 20 on the first page, the other 3 after one loadMore.
		for (int i = 1; i <= 23; i++) {
			comment(other, pid, "回复" + i);
		}
		h.login(me.getIntValue("userId"));
		h.start(MyHuiFu.class, null);
		assertEquals(20, rows("HFlist").size());
		loadMore("HFlist");
		assertEquals(23, rows("HFlist").size());
	}

	@Test
	public void repliesToMeOpensPushSettings() {
		h.login(user("甲").getIntValue("userId"));
		h.start(MyHuiFu.class, null);
		// imageView1 in the title bar opens the push settings screen.
		h.tap("imageView1");
		assertTrue(h.top() instanceof NewsSettingAct);
	}

	@Test
	public void recycledReplyRowShowsItsOwnReply() {
		JSONObject me = user("甲");
		int pid = post(me, "第一帖");
		comment(user("乙"), pid, "乙来回复");
		comment(user("丙"), post(me, "第二帖"), "丙来回复");
		h.login(me.getIntValue("userId"));
		h.start(MyHuiFu.class, null);
		// Row 1 is bound into the view first made for row 0; its text and its click must then
		// follow row 1, 乙's older reply on the first post pid.
		View row = recycled("HFlist", 1, 0);
		assertEquals(rows("HFlist").get(1), text(row));
		click(row.findViewById(R.id.ll));
		assertEquals(pid + "", h.top().getIntent().getStringExtra("TieZiId"));
	}

	// ---------------------------------------------------------------- MyLetterAct

	@Test
	public void lettersWithUnreadDot() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		JSONObject b = user("丙");
		// letter takes sender, receiver, text and read flag. The dot marks only the unread letter
		// sent to me; my own unread letter to 丙 leaves that row without one.
		letter(a, me, "乙的新私信", false);
		letter(me, b, "我写给丙", false);
		h.login(me.getIntValue("userId"));
		h.start(MyLetterAct.class, null);
		List<String> rows = rows("list");
		assertEquals(2, rows.size());
		// the latest conversation first
		assertTrue(rows.get(0), rows.get(0).contains("丙") && rows.get(0).contains("我写给丙"));
		assertTrue(rows.get(1), rows.get(1).contains("乙") && rows.get(1).contains("乙的新私信"));
		assertFalse(dotShown(row("list", 0)));
		assertTrue(dotShown(row("list", 1)));
	}

	@Test
	public void letterOpensTheChat() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		letter(a, me, "你好呀", false);
		h.login(me.getIntValue("userId"));
		h.start(MyLetterAct.class, null);
		click(row("list", 0));
		assertTrue(h.top() instanceof ChatAct);
		// The chat's title shows the other user's name, passed on by the letters list.
		assertEquals(a.getString("name"), ((TextView) h.view("top_title")).getText().toString());
		assertTrue(rows("liaotian").get(0).contains("你好呀"));
	}

	@Test
	public void deleteLetter() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		JSONObject b = user("丙");
		letter(a, me, "留下的", true);
		letter(b, me, "要删的", true);
		h.login(me.getIntValue("userId"));
		h.start(MyLetterAct.class, null);
		// Row 0 is 丙's conversation, whose letter was seeded later.
		click(row("list", 0).findViewById(R.id.tie_del));
		List<String> rows = rows("list");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("留下的"));
		// only my side is gone: 丙 still has the conversation
		h.login(b.getIntValue("userId"));
		h.start(MyLetterAct.class, null);
		assertTrue(rows("list").get(0).contains("要删的"));
	}

	@Test
	public void recycledLetterRowDropsTheDot() {
		JSONObject me = user("甲");
		letter(user("乙"), me, "乙的新私信", false);
		letter(me, user("丙"), "我写给丙", false);
		h.login(me.getIntValue("userId"));
		h.start(MyLetterAct.class, null);
		// Row 0 (丙, no dot) is bound into the view made for row 1 (乙, dot shown), so the bind must
		// hide the dot again.
		assertFalse(dotShown(recycled("list", 0, 1)));
	}

	// ---------------------------------------------------------------- MyFriendAct

	@Test
	public void friendsWithOnlineStateAndDot() {
		JSONObject me = user("甲");
		JSONObject online = user("乙");
		JSONObject away = user("丙");
		friend(me, online);
		friend(me, away);
		letter(away, me, "在吗", false);
		// 乙 logs in before me and 丙 never does; that difference is what should put [在线] on 乙's row
		// only, after the session switches to me.
		h.login(online.getIntValue("userId"));
		h.login(me.getIntValue("userId"));
		h.start(MyFriendAct.class, null);
		List<String> rows = rows("list");
		assertEquals(2, rows.size());
		// the latest friend first
		assertTrue(rows.get(0), rows.get(0).contains("丙") && !rows.get(0).contains("[在线]"));
		assertTrue(rows.get(1), rows.get(1).contains("乙") && rows.get(1).contains("[在线]"));
		assertTrue(dotShown(row("list", 0)));
		assertFalse(dotShown(row("list", 1)));
		// a recycled row drops the dot and the online label of the friend it showed
		assertFalse(dotShown(recycled("list", 1, 0)));
		assertEquals("丙", text(recycled("list", 0, 1)));
	}

	@Test
	public void friendOpensTheChat() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		friend(me, a);
		h.login(me.getIntValue("userId"));
		h.start(MyFriendAct.class, null);
		click(row("list", 0));
		assertTrue(h.top() instanceof ChatAct);
		assertEquals(a.getIntValue("userId") + "", h.top().getIntent().getStringExtra("fid"));
		assertEquals("乙", ((TextView) h.view("top_title")).getText().toString());
	}

	@Test
	public void removeFriendAfterConfirm() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		friend(me, a);
		h.login(me.getIntValue("userId"));
		h.start(MyFriendAct.class, null);
		// del_friend only opens a confirm dialog; 取消 keeps the friendship and 确认 removes it and
		// empties the list.
		click(row("list", 0).findViewById(R.id.del_friend));
		assertTrue(h.texts().contains("确定删除好友吗！"));
		h.press("取消");
		// Counts friend records with me on either side, so it reaches 0 only when the one record
		// is gone.
		assertEquals(1, friendships(me));
		click(row("list", 0).findViewById(R.id.del_friend));
		h.press("确认");
		assertEquals(0, friendships(me));
		assertEquals(0, rows("list").size());
	}

	@Test
	public void friendsLoadMoreKeepsThePlace() {
		JSONObject me = user("甲");
		for (int i = 1; i <= 25; i++) {
			friend(me, user("友" + i));
		}
		h.login(me.getIntValue("userId"));
		h.start(MyFriendAct.class, null);
		// Scrolled to row 15 before loading more; after the load, the first visible position must
		// still be past the top.
		list("list").setSelection(15);
		h.settle();
		loadMore("list");
		assertEquals(25, rows("list").size());
		assertTrue(list("list").getFirstVisiblePosition() > 0);
	}

	// ---------------------------------------------------------------- ChatAct

	@Test
	public void readTheConversation() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		// Both letters are read, so no unread state is involved; the chat lists oldest first, the
		// other way round from the lists.
		letter(a, me, "第一句", true);
		letter(me, a, "第二句", true);
		h.login(me.getIntValue("userId"));
		chat(a);
		List<String> rows = rows("liaotian");
		assertEquals(2, rows.size());
		assertEquals("第一句", rows.get(0));
		assertEquals("第二句", rows.get(1));
		// mine on the right (text before the avatar), theirs on the left
		assertTrue(((ViewGroup) row("liaotian", 1)).getChildAt(0) instanceof TextView);
		assertFalse(((ViewGroup) row("liaotian", 0)).getChildAt(0) instanceof TextView);
	}

	@Test
	public void loadOlderLetters() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		for (int i = 1; i <= 25; i++) {
			// Even i is sent by me, odd by 乙; the chat first shows the newest 20, 第6句 to 第25句, and
			// a pull loads 第1句 to 第5句 above them.
			letter(i % 2 == 0 ? me : a, i % 2 == 0 ? a : me, "第" + i + "句", true);
		}
		h.login(me.getIntValue("userId"));
		chat(a);
		List<String> rows = rows("liaotian");
		assertEquals(20, rows.size());
		assertEquals("第6句", rows.get(0));
		assertEquals("第25句", rows.get(19));
		pullDown("liaotian");
		rows = rows("liaotian");
		assertEquals(25, rows.size());
		assertEquals("第1句", rows.get(0));
		assertEquals("第25句", rows.get(24));
	}

	@Test
	public void sendLetterWithEmoji() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		h.login(me.getIntValue("userId"));
		chat(a);
		// tv_bq opens the emoji pager; grids holds its pages.
		h.tap("tv_bq");
		ChatAct chat = (ChatAct) h.top();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.viewpager).getVisibility());
		h.type("top_title2", "你好");
		// Picking item 2 of the first page and item 0 of the second appends the two tags the next
		// assert expects after the typed text.
		chat.grids.get(0).performItemClick(null, 2, 2);
		chat.grids.get(1).performItemClick(null, 0, 0);
		assertEquals("你好[f003][f022]", ((TextView) h.view("top_title2")).getText().toString());
		// textView1 sends; the input must be cleared, and the letter appended to the store must
		// carry my id as sender and 乙's as receiver.
		h.tap("textView1");
		assertEquals("", ((TextView) chat.findViewById(R.id.top_title2)).getText().toString());
		JSONObject sent = lastLetter();
		assertEquals("你好[f003][f022]", sent.getString("content"));
		assertEquals(me.getIntValue("userId"), sent.getIntValue("publishLetterid"));
		assertEquals(a.getIntValue("userId"), sent.getIntValue("receiveLetterid"));
		// Row 0, because this conversation holds only the letter just sent.
		assertEquals("你好[f003][f022]", rows("liaotian").get(0));
	}

	@Test
	public void recycledChatRowShowsItsOwnMessage() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		letter(a, me, "第一句", true);
		letter(me, a, "第二句", true);
		h.login(me.getIntValue("userId"));
		chat(a);
		// Row 0 (theirs) is bound into row 1's view (mine, text first), so the bind must switch
		// back to the avatar-first layout.
		View row = recycled("liaotian", 0, 1);
		assertEquals("第一句", text(row));
		assertFalse(((ViewGroup) row).getChildAt(0) instanceof TextView);
	}

	@Test
	public void sendAfterOlderPageShowsTheNewest() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		for (int i = 1; i <= 25; i++) {
			letter(a, me, "第" + i + "句", true);
		}
		h.login(me.getIntValue("userId"));
		chat(a);
		// After an older page is shown, a new letter must still land at the bottom as the newest
		// row.
		pullDown("liaotian");
		h.type("top_title2", "新的一句");
		h.tap("textView1");
		List<String> rows = rows("liaotian");
		assertEquals("新的一句", rows.get(rows.size() - 1));
	}

	// ---------------------------------------------------------------- rules

	/** A sent letter is unread for its receiver until the receiver opens the chat. */
	@Test
	public void sentLetterIsUnreadUntilOpened() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		h.login(me.getIntValue("userId"));
		chat(a);
		h.type("top_title2", "在吗");
		h.tap("textView1");
		// Leaves the chat before switching the session to 乙, the receiver.
		h.back();
		h.login(a.getIntValue("userId"));
		h.start(MyLetterAct.class, null);
		assertTrue(rows("list").get(0).contains("在吗"));
		assertTrue(dotShown(row("list", 0)));
		click(row("list", 0));
		assertEquals("在吗", rows("liaotian").get(0));
		// Leaves the chat through top_me, then back once more to the menu before the letters are
		// reopened.
		h.tap("top_me");
		// back in the menu, open the letters again: the conversation is read now
		h.back();
		h.start(MyLetterAct.class, null);
		assertFalse(dotShown(row("list", 0)));
	}

	/**
	 * Older pages are asked for by number; a pull that finds nothing older keeps what is shown
	 * and steps the number back, so later pulls keep asking for the page after the last one found.
	 */
	@Test
	public void dialoguePagingStepsBackAtTheOldest() {
		JSONObject me = user("甲");
		JSONObject a = user("乙");
		// 21 letters: the first pull finds page 2 with only 第1句; the next two pulls find nothing,
		// step the page number back, and the list stays at 21 rows.
		for (int i = 1; i <= 21; i++) {
			letter(a, me, "第" + i + "句", true);
		}
		h.login(me.getIntValue("userId"));
		chat(a);
		pullDown("liaotian");
		assertEquals(21, rows("liaotian").size());
		pullDown("liaotian");
		pullDown("liaotian");
		assertEquals(21, rows("liaotian").size());
		// 20 letters more push 第1句 onto page 3, the page the next pull asks for
		for (int i = 1; i <= 20; i++) {
			letter(me, a, "新" + i, true);
		}
		// With 41 letters, page 3 holds only 第1句, which is put above the 21 rows already shown: 22
		// rows, 第1句 first.
		pullDown("liaotian");
		List<String> rows = rows("liaotian");
		assertEquals(22, rows.size());
		assertEquals("第1句", rows.get(0));
	}

	// ---------------------------------------------------------------- helpers

	/** Opens the chat with u as MyFriendAct and MyLetterAct do. */
	private void chat(JSONObject u) {
		Intent i = new Intent();
		i.putExtra("fid", u.getIntValue("userId") + "");
		i.putExtra("friendName", u.getString("name"));
		i.putExtra("head", s.img(u.getString("head")));
		h.start(ChatAct.class, i);
	}

	private JSONObject user(String name) {
		// nextId keeps ids unique in the store; the phone follows the id, so id 7 gives "139" with
		// "00000007".
		int id = s.nextId("users");
		JSONObject u = new JSONObject(true);
		u.put("userId", id);
		u.put("phone", "139" + String.format("%08d", id));
		u.put("password", "123456");
		u.put("name", name);
		u.put("head", "u" + id);
		u.put("gender", 1);
		u.put("age", 25);
		u.put("height", "1");
		u.put("address", "北京");
		u.put("integral", 0);
		u.put("level", 1);
		u.put("touxian", "新手上路");
		u.put("ban", false);
		u.put("lastLogin", "");
		u.put("profileDone", true);
		// The same push settings for every user, parsed from one fixed JSON text.
		u.put("pushset", JSONObject.parseObject("{\"isopen\":0,\"iscommentsbyreply\":0,\"isreplybyreply\":0,"
				+ "\"ispostbyreply\":0,\"isdisturb\":1,\"startTime\":\"21:00\",\"endTime\":\"07:00\"}"));
		s.arr("users").add(u);
		return u;
	}

	private static String time() {
		// Counts minutes from midnight of day 01: clock 61 gives 01:01 on day 01, and once clock
		// reaches 1440 the day moves on to 02.
		clock++;
		return String.format("2030-01-%02d %02d:%02d:00", 1 + clock / 1440, clock / 60 % 24, clock % 60);
	}

	private int post(JSONObject u, String title) {
		JSONObject p = new JSONObject(true);
		int id = s.nextId("posts");
		p.put("id", id);
		p.put("communityId", 0);
		p.put("userId", u.getIntValue("userId"));
		p.put("title", title);
		p.put("content", title + "的内容");
		p.put("images", new JSONArray());
		p.put("anony", 0);
		p.put("essence", 0);
		p.put("recommend", 0);
		p.put("top", 0);
		p.put("banner", "");
		// One timestamp for both createTime and updateTime, so creation order and update order
		// agree.
		String t = time();
		p.put("createTime", t);
		p.put("updateTime", t);
		s.arr("posts").add(p);
		return id;
	}

	private void comment(JSONObject u, int postId, String content) {
		// The floor number is one more than the highest already used on that post, so a post's
		// first comment gets 1.
		int build = 0;
		for (Object o : s.arr("comments")) {
			if (((JSONObject) o).getIntValue("postId") == postId) {
				build = Math.max(build, ((JSONObject) o).getIntValue("build"));
			}
		}
		JSONObject c = new JSONObject(true);
		c.put("id", s.nextId("comments"));
		c.put("postId", postId);
		c.put("userId", u.getIntValue("userId"));
		c.put("build", build + 1);
		c.put("content", content);
		c.put("createTime", time());
		c.put("praise", new JSONArray());
		s.arr("comments").add(c);
	}

	private void letter(JSONObject from, JSONObject to, String content, boolean read) {
		JSONObject l = new JSONObject(true);
		l.put("id", s.nextId("letters"));
		l.put("publishLetterid", from.getIntValue("userId"));
		l.put("receiveLetterid", to.getIntValue("userId"));
		l.put("content", content);
		l.put("createTime", time());
		// read false leaves the letter unread for its receiver, which is what the dot tests rely
		// on.
		l.put("read", read);
		s.arr("letters").add(l);
	}

	private void friend(JSONObject a, JSONObject b) {
		JSONObject f = new JSONObject(true);
		// One record per friendship, from a to b; friendships() looks at both fields.
		f.put("uid", a.getIntValue("userId"));
		f.put("fid", b.getIntValue("userId"));
		f.put("createTime", time());
		s.arr("friends").add(f);
	}

	private int friendships(JSONObject u) {
		int n = 0;
		for (Object o : s.arr("friends")) {
			JSONObject f = (JSONObject) o;
			if (f.getIntValue("uid") == u.getIntValue("userId") || f.getIntValue("fid") == u.getIntValue("userId")) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Returns null once no record of that kind has the id, which is how a delete is proven.
	 */
	private JSONObject find(String kind, int id) {
		for (Object o : s.arr(kind)) {
			if (((JSONObject) o).getIntValue("id") == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private JSONObject lastLetter() {
		JSONArray a = s.arr("letters");
		// The letter appended last, so it is the one just sent, provided sending appends to the
		// end.
		return a.getJSONObject(a.size() - 1);
	}

	private ListView list(String id) {
		// Looks up the id by name in the top activity's resources, so only the current screen's
		// list is found.
		return (ListView) h.top().findViewById(h.top().getResources().getIdentifier(id, "id", h.top().getPackageName()));
	}

	/** Row n of a list's own rows (after the pull-down header). */
	private View row(String listId, int n) {
		ListView l = list(listId);
		// A null convertView makes the adapter build a fresh row; n is shifted past the pull-down
		// header.
		return l.getAdapter().getView(n + l.getHeaderViewsCount(), null, l);
	}

	/** The texts of a list's own rows, without its header and footer. */
	private List<String> rows(String listId) {
		ListView l = list(listId);
		List<String> out = new ArrayList<String>();
		ListAdapter a = l.getAdapter();
		if (a == null) {
			return out;
		}
		// Stops before the footer, so the "load more" row never counts as a row.
		for (int i = l.getHeaderViewsCount(); i < a.getCount() - l.getFooterViewsCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(a.getView(i, null, l), sb);
			out.add(sb.toString());
		}
		return out;
	}

	private static void texts(View v, StringBuilder sb) {
		// Hidden views and all their children are skipped, so a gone dot or online label adds
		// nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0
				&& !"删除".contentEquals(((TextView) v).getText())) {
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
		}
		// Nested AdapterViews are not walked into, so a list inside a row adds none of its rows.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Row n of a list's own rows, bound into the view row from had, as a scrolled list reuses it. */
	private View recycled(String listId, int n, int from) {
		ListView l = list(listId);
		int hc = l.getHeaderViewsCount();
		// The inner getView binds row from; that view is then handed back as convertView for row
		// n.
		return l.getAdapter().getView(n + hc, l.getAdapter().getView(from + hc, null, l), l);
	}

	private static String text(View row) {
		StringBuilder sb = new StringBuilder();
		texts(row, sb);
		return sb.toString();
	}

	private static boolean dotShown(View row) {
		// R.id.dian is the unread dot inside a row.
		return row.findViewById(R.id.dian).getVisibility() == View.VISIBLE;
	}

	private void click(View v) {
		assertNotNull(v);
		v.performClick();
		// settle runs the work the click queued, including server answers, before the caller
		// asserts.
		h.settle();
	}

	/** Taps the list's "load more" footer. */
	private void loadMore(String listId) {
		ListView l = list(listId);
		// The footer is the adapter's last item, past the header and the list's own rows.
		View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		click(footer.findViewById(R.id.xlistview_footer_content));
	}

	/** Scrolls the list to its top and pulls it down past the header's height. */
	private void pullDown(String listId) {
		ListView l = list(listId);
		// A pull refreshes only from the top, so the list is scrolled there first.
		l.setSelection(0);
		h.settle();
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 210 and 410, up at 410: a 400-pixel drag, past the header's
		// height, released on ACTION_UP.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 210, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 410, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 410, 0));
		h.settle();
	}
}
