/*
 * Part of the stand-in for the app's server (util/UrlUtil.basicUrl, which cannot be had): the
 * community endpoints that util/HttpManagerMiShi calls. Circles, posts, comments and their
 * replies, likes, reports, friends and private letters, kept in StandInServer's store under
 * "communities", "posts", "comments", "replies", "reports", "friends" and "letters".
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CommunityApi {

	/** Points earned for a post, a floor (reply to a post) and a reply under a floor. */
	static final int POST_POINTS = 5;
	static final int COMMENT_POINTS = 2;
	static final int REPLY_POINTS = 1;

	/** The most pictures releasePost takes (img0 … img8). */
	static final int MAX_IMAGES = 9;

	/** How many of the most liked floors a post shows as hot replies. */
	static final int HOT_COUNT = 3;

	private final StandInServer s;

	CommunityApi(StandInServer s) {
		this.s = s;
	}

	/** Called by StandInServer.start. */
	public static void register(StandInServer s) {
		CommunityApi c = new CommunityApi(s);
		s.on("/postinterface/queryCommunityList.json", c::queryCommunityList);
		s.on("/interface/initPost.json", c::initPost);
		s.on("/interface/remindUser.json", c::remindUser);
		s.on("/postinterface/queryPostList.json", c::queryPostList);
		s.on("/postinterface/queryCommentList.json", c::queryCommentList);
		s.on("/postinterface/queryCommentsByUser.json", c::queryCommentsByUser);
		s.on("/postinterface/releasePost.json", c::releasePost);
		s.on("/postinterface/releaseComment.json", c::releaseComment);
		s.on("/postinterface/replyComment.json", c::replyComment);
		s.on("/postinterface/clickPraise.json", c::clickPraise);
		s.on("/postinterface/reportPost.json", c::reportPost);
		s.on("/postinterface/queryUserHome.json", c::queryUserHome);
		s.on("/postinterface/addFriend.json", c::addFriend);
		s.on("/postinterface/queryPostsByUser.json", c::queryPostsByUser);
		s.on("/postinterface/queryCommentsByMe.json", c::queryCommentsByMe);
		s.on("/postinterface/deletePost.json", c::deletePost);
		s.on("/postinterface/queryCommentsRepMe.json", c::queryCommentsRepMe);
		s.on("/postinterface/queryLetters.json", c::queryLetters);
		s.on("/postinterface/removeLetters.json", c::removeLetters);
		s.on("/postinterface/queryFriends.json", c::queryFriends);
		s.on("/postinterface/deleteFriend.json", c::deleteFriend);
		s.on("/postinterface/getDialogue.json", c::getDialogue);
		s.on("/postinterface/releaseLetter.json", c::releaseLetter);
	}

	// ---------------------------------------------------------------- circles, posts, comments

	/** All circles (the client always asks for "page" 1 and reads a plain list). */
	JSONObject queryCommunityList(Req r) {
		JSONArray list = new JSONArray();
		for (JSONObject c : all("communities")) {
			list.add(community(c));
		}
		return StandInServer.ok("list", list);
	}

	/** The banner: featured posts (those with a banner picture), newest first. */
	JSONObject initPost(Req r) {
		JSONArray list = new JSONArray();
		for (JSONObject p : newestFirst(all("posts"))) {
			String banner = p.getString("banner");
			if (banner != null && !banner.equals("")) {
				JSONObject o = new JSONObject();
				o.put("images", s.img(banner));
				o.put("value", p.getString("id"));
				list.add(o);
			}
		}
		return StandInServer.ok("list", list);
	}

	/**
	 * Unread badges of user uid: lets holds the ids of the conversations with unread letters (as
	 * queryLetters names them), fris the friends who sent them, state "1" when there is any.
	 */
	JSONObject remindUser(Req r) {
		int uid = r.i("uid", 0);
		JSONArray lets = new JSONArray();
		JSONArray fris = new JSONArray();
		for (JSONObject l : all("letters")) {
			if (l.getIntValue("receiveLetterid") == uid && !l.getBooleanValue("read")
					&& !hidden(l, uid)) {
				int from = l.getIntValue("publishLetterid");
				String last = lastLetter(uid, from).getString("id");
				if (!lets.contains(last)) {
					lets.add(last);
				}
				if (isFriend(uid, from) && !fris.contains(from + "")) {
					fris.add(from + "");
				}
			}
		}
		return StandInServer.ok("state", lets.isEmpty() ? "0" : "1", "fris", fris, "lets", lets);
	}

	/**
	 * One circle: its header, its pinned posts and a page of its posts. type 1 all (latest
	 * activity first), 2 newest published first, 3 essence posts only.
	 */
	JSONObject queryPostList(Req r) {
		JSONObject c = find("communities", "id", r.i("cid", 0));
		if (c == null) {
			return StandInServer.fail("圈子不存在");
		}
		int type = r.i("type", 1);
		JSONArray tops = new JSONArray();
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject p : newestFirst(all("posts"))) {
			if (p.getIntValue("communityId") != c.getIntValue("id")) {
				continue;
			}
			if (p.getIntValue("top") == 1) {
				JSONObject t = new JSONObject();
				t.put("id", p.getIntValue("id"));
				t.put("title", p.getString("title"));
				tops.add(t);
			}
			if (type != 3 || p.getIntValue("essence") == 1) {
				posts.add(p);
			}
		}
		if (type != 2) {
			Collections.sort(posts, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.getString("updateTime").compareTo(a.getString("updateTime"));
				}
			});
		}
		JSONArray list = new JSONArray();
		for (JSONObject p : posts) {
			list.add(postItem(p));
		}
		return StandInServer.ok("comm", community(c), "tops", tops, "page",
				StandInServer.page(list, r));
	}

	/** A post, its hot floors and a page of its floors (type 1 first floor first, 2 last first). */
	JSONObject queryCommentList(Req r) {
		JSONObject p = find("posts", "id", r.i("pid", 0));
		if (p == null) {
			return StandInServer.fail("帖子不存在");
		}
		JSONObject post = new JSONObject();
		post.put("id", p.getIntValue("id"));
		post.put("uid", p.getIntValue("userId"));
		author(post, p.getIntValue("userId"), p.getIntValue("anony") == 1);
		post.put("createTime", p.getString("createTime"));
		post.put("title", p.getString("title"));
		post.put("content", p.getString("content"));
		post.put("images", images(p));

		List<JSONObject> floors = new ArrayList<JSONObject>();
		for (JSONObject c : all("comments")) {
			if (c.getIntValue("postId") == p.getIntValue("id")) {
				floors.add(c);
			}
		}
		final int sign = r.i("type", 1) == 2 ? -1 : 1;
		Collections.sort(floors, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return sign * (a.getIntValue("build") - b.getIntValue("build"));
			}
		});
		JSONArray list = new JSONArray();
		for (JSONObject c : floors) {
			list.add(floor(c));
		}

		List<JSONObject> liked = new ArrayList<JSONObject>();
		for (JSONObject c : floors) {
			if (praise(c).size() > 0) {
				liked.add(c);
			}
		}
		Collections.sort(liked, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return praise(b).size() - praise(a).size();
			}
		});
		JSONArray datalist = new JSONArray();
		for (int i = 0; i < liked.size() && i < HOT_COUNT; i++) {
			datalist.add(floor(liked.get(i)));
		}
		return StandInServer.ok("post", post, "datalist", datalist, "page",
				StandInServer.page(list, r));
	}

	/** One floor (cid) and all the replies under it. */
	JSONObject queryCommentsByUser(Req r) {
		JSONObject c = find("comments", "id", r.i("cid", 0));
		if (c == null) {
			return StandInServer.fail("评论不存在");
		}
		JSONObject comment = floor(c);
		comment.remove("clist");
		JSONArray list = new JSONArray();
		for (JSONObject rep : replies(c)) {
			JSONObject o = new JSONObject();
			o.put("uid", rep.getString("userId"));
			o.put("name", name(rep.getIntValue("userId")));
			o.put("rname", rname(rep, c));
			o.put("content", rep.getString("content"));
			list.add(o);
		}
		return StandInServer.ok("comment", comment, "list", list);
	}

	/** A new post in a circle, with up to nine pictures sent as img0, img1, … */
	JSONObject releasePost(Req r) {
		int userId = r.i("userId", 0);
		JSONObject u = s.user(userId);
		if (u == null) {
			return StandInServer.fail("用户不存在");
		}
		JSONObject c = find("communities", "id", r.i("communityId", 0));
		if (c == null) {
			return StandInServer.fail("请选择圈子！");
		}
		JSONArray images = new JSONArray();
		for (int i = 0; i < MAX_IMAGES; i++) {
			byte[] data = r.files.get("img" + i);
			if (data != null) {
				images.add(s.keep(data, r.fileNames.get("img" + i)));
			}
		}
		String now = UserApi.now();
		JSONObject p = new JSONObject(true);
		p.put("id", s.nextId("posts"));
		p.put("communityId", c.getIntValue("id"));
		p.put("userId", userId);
		p.put("title", r.p("title"));
		p.put("content", r.p("content"));
		p.put("images", images);
		p.put("anony", "1".equals(r.p("anony")) ? 1 : 0);
		p.put("essence", 0);
		p.put("recommend", 1);
		p.put("top", 0);
		p.put("createTime", now);
		p.put("updateTime", now);
		s.arr("posts").add(p);
		c.put("amount", c.getIntValue("amount") + 1);
		return StandInServer.ok("inte", earn(u, POST_POINTS));
	}

	/** A new floor under a post. */
	JSONObject releaseComment(Req r) {
		JSONObject u = s.user(r.i("userId", 0));
		if (u == null) {
			return StandInServer.fail("用户不存在");
		}
		JSONObject p = find("posts", "id", r.i("postId", 0));
		if (p == null) {
			return StandInServer.fail("帖子不存在");
		}
		int build = 0;
		for (JSONObject c : all("comments")) {
			if (c.getIntValue("postId") == p.getIntValue("id")) {
				build = Math.max(build, c.getIntValue("build"));
			}
		}
		JSONObject c = new JSONObject(true);
		c.put("id", s.nextId("comments"));
		c.put("postId", p.getIntValue("id"));
		c.put("userId", u.getIntValue("userId"));
		c.put("build", build + 1);
		c.put("content", r.p("content"));
		c.put("createTime", UserApi.now());
		c.put("praise", new JSONArray());
		s.arr("comments").add(c);
		touch(p);
		return StandInServer.ok("inte", earn(u, COMMENT_POINTS));
	}

	/** A reply under floor commId, answering user repId. */
	JSONObject replyComment(Req r) {
		JSONObject u = s.user(r.i("userId", 0));
		if (u == null) {
			return StandInServer.fail("用户不存在");
		}
		JSONObject c = find("comments", "id", r.i("commId", 0));
		if (c == null) {
			return StandInServer.fail("评论不存在");
		}
		JSONObject rep = new JSONObject(true);
		rep.put("id", s.nextId("replies"));
		rep.put("postId", c.getIntValue("postId"));
		rep.put("commId", c.getIntValue("id"));
		rep.put("userId", u.getIntValue("userId"));
		rep.put("repId", r.i("repId", 0));
		rep.put("content", r.p("content"));
		rep.put("createTime", UserApi.now());
		s.arr("replies").add(rep);
		JSONObject p = find("posts", "id", c.getIntValue("postId"));
		if (p != null) {
			touch(p);
		}
		return StandInServer.ok("inte", earn(u, REPLY_POINTS));
	}

	/** Likes floor commId for userId, or takes the like back: "1" liked, "0" taken back. */
	JSONObject clickPraise(Req r) {
		JSONObject c = find("comments", "id", r.i("commId", 0));
		int userId = r.i("userId", 0);
		if (c == null || s.user(userId) == null) {
			return StandInServer.fail("点赞失败！");
		}
		JSONArray praise = praise(c);
		if (praise.contains(userId)) {
			praise.remove(Integer.valueOf(userId));
			return StandInServer.ok("desc", "取消点赞");
		}
		praise.add(userId);
		JSONObject o = StandInServer.ok("desc", "点赞成功");
		o.put("code", "1");
		return o;
	}

	/** A report, kept for the people who read them. */
	JSONObject reportPost(Req r) {
		JSONObject o = new JSONObject(true);
		o.put("id", s.nextId("reports"));
		o.put("userId", r.p("userId"));
		o.put("uid", r.p("uid"));
		o.put("reason", r.p("reason"));
		o.put("createTime", UserApi.now());
		s.arr("reports").add(o);
		return StandInServer.ok("desc", "举报成功");
	}

	/**
	 * Someone's profile and a page of the posts they did not publish anonymously. The request
	 * does not say who is looking, so "friend" (whether the viewer is a friend) is left out.
	 */
	JSONObject queryUserHome(Req r) {
		JSONObject u = s.user(r.i("uid", 0));
		if (u == null) {
			return StandInServer.fail("用户不存在");
		}
		JSONObject info = new JSONObject(true);
		info.put("userId", u.getIntValue("userId"));
		info.put("name", u.getString("name"));
		info.put("head", s.img(u.getString("head")));
		info.put("level", u.getIntValue("level"));
		info.put("integral", u.getIntValue("integral"));
		JSONArray list = new JSONArray();
		for (JSONObject p : newestFirst(all("posts"))) {
			if (p.getIntValue("userId") == u.getIntValue("userId") && p.getIntValue("anony") != 1) {
				list.add(postItem(p));
			}
		}
		return StandInServer.ok("userinfo", info, "page", StandInServer.page(list, r));
	}

	/** My posts, anonymous ones too. */
	JSONObject queryPostsByUser(Req r) {
		int uid = r.i("uid", 0);
		JSONArray list = new JSONArray();
		for (JSONObject p : newestFirst(all("posts"))) {
			if (p.getIntValue("userId") == uid) {
				JSONObject o = new JSONObject(true);
				o.put("id", p.getIntValue("id"));
				o.put("title", p.getString("title"));
				o.put("content", p.getString("content"));
				list.add(o);
			}
		}
		return StandInServer.ok("page", StandInServer.page(list, r));
	}

	/** What I wrote under others' posts: my floors and my replies under floors, newest first. */
	JSONObject queryCommentsByMe(Req r) {
		int uid = r.i("uid", 0);
		JSONObject u = s.user(uid);
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject c : all("comments")) {
			if (c.getIntValue("userId") == uid) {
				mine.add(c);
			}
		}
		for (JSONObject rep : all("replies")) {
			if (rep.getIntValue("userId") == uid) {
				mine.add(rep);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : byTimeNewestFirst(mine)) {
			JSONObject p = find("posts", "id", c.getIntValue("postId"));
			JSONObject o = new JSONObject(true);
			o.put("postId", c.getString("postId"));
			o.put("title", p == null ? "" : p.getString("title"));
			o.put("content", c.getString("content"));
			o.put("createTime", c.getString("createTime"));
			o.put("head", u == null ? "" : s.img(u.getString("head")));
			o.put("userId", uid);
			list.add(o);
		}
		return StandInServer.ok("page", StandInServer.page(list, r));
	}

	/**
	 * Removes a post with its floors and their replies. The request carries only postId; the
	 * client offers it only on the user's own posts.
	 */
	JSONObject deletePost(Req r) {
		JSONObject p = find("posts", "id", r.i("postId", 0));
		if (p == null) {
			return StandInServer.fail("帖子不存在");
		}
		int id = p.getIntValue("id");
		s.arr("posts").remove(p);
		for (JSONObject c : all("comments")) {
			if (c.getIntValue("postId") == id) {
				s.arr("comments").remove(c);
			}
		}
		for (JSONObject rep : all("replies")) {
			if (rep.getIntValue("postId") == id) {
				s.arr("replies").remove(rep);
			}
		}
		return StandInServer.ok("desc", "删除成功");
	}

	/**
	 * What others wrote to me: floors under my posts (pcontent is the post) and replies that
	 * answer me or sit under my floors (pcontent is the floor), newest first.
	 */
	JSONObject queryCommentsRepMe(Req r) {
		int uid = r.i("uid", 0);
		List<JSONObject> items = new ArrayList<JSONObject>();
		Map<JSONObject, String> pcontent = new LinkedHashMap<JSONObject, String>();
		for (JSONObject c : all("comments")) {
			JSONObject p = find("posts", "id", c.getIntValue("postId"));
			if (p != null && p.getIntValue("userId") == uid && c.getIntValue("userId") != uid) {
				items.add(c);
				pcontent.put(c, p.getString("content"));
			}
		}
		for (JSONObject rep : all("replies")) {
			JSONObject c = find("comments", "id", rep.getIntValue("commId"));
			if (c == null || rep.getIntValue("userId") == uid) {
				continue;
			}
			int to = rep.getIntValue("repId") == 0 ? c.getIntValue("userId") : rep.getIntValue("repId");
			if (to == uid) {
				items.add(rep);
				pcontent.put(rep, c.getString("content"));
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : byTimeNewestFirst(items)) {
			JSONObject p = find("posts", "id", c.getIntValue("postId"));
			JSONObject u = s.user(c.getIntValue("userId"));
			JSONObject o = new JSONObject(true);
			o.put("postId", c.getIntValue("postId"));
			o.put("title", p == null ? "" : p.getString("title"));
			o.put("name", u == null ? "" : u.getString("name"));
			o.put("head", u == null ? "" : s.img(u.getString("head")));
			o.put("createTime", c.getString("createTime"));
			o.put("content", c.getString("content"));
			o.put("pcontent", pcontent.get(c) == null ? "" : pcontent.get(c));
			list.add(o);
		}
		return StandInServer.ok("page", StandInServer.page(list, r));
	}

	// ---------------------------------------------------------------- friends

	/** uid adds fid; a friendship belongs to both. */
	JSONObject addFriend(Req r) {
		int uid = r.i("uid", 0);
		int fid = r.i("fid", 0);
		if (s.user(uid) == null || s.user(fid) == null) {
			return StandInServer.fail("用户不存在");
		}
		if (uid == fid) {
			return StandInServer.fail("不能添加自己为好友");
		}
		if (isFriend(uid, fid)) {
			return StandInServer.fail("你们已经是好友了");
		}
		JSONObject f = new JSONObject(true);
		f.put("uid", uid);
		f.put("fid", fid);
		f.put("createTime", UserApi.now());
		s.arr("friends").add(f);
		return StandInServer.ok("desc", "添加好友成功");
	}

	/** My friends, the latest first; state "0" is online. */
	JSONObject queryFriends(Req r) {
		int uid = r.i("uid", 0);
		JSONArray list = new JSONArray();
		List<JSONObject> friends = all("friends");
		Collections.reverse(friends);
		for (JSONObject f : friends) {
			int other = f.getIntValue("uid") == uid ? f.getIntValue("fid")
					: f.getIntValue("fid") == uid ? f.getIntValue("uid") : 0;
			JSONObject u = other == 0 ? null : s.user(other);
			if (u != null) {
				JSONObject o = new JSONObject(true);
				o.put("userId", other);
				o.put("name", u.getString("name"));
				o.put("head", s.img(u.getString("head")));
				o.put("state", online(u) ? "0" : "1");
				list.add(o);
			}
		}
		return StandInServer.ok("page", StandInServer.page(list, r));
	}

	JSONObject deleteFriend(Req r) {
		int uid = r.i("uid", 0);
		int fid = r.i("fid", 0);
		JSONObject f = friendship(uid, fid);
		if (f == null) {
			return StandInServer.fail("你们不是好友");
		}
		s.arr("friends").remove(f);
		return StandInServer.ok("desc", "删除好友成功");
	}

	// ---------------------------------------------------------------- letters

	/**
	 * My conversations, the latest first: one per other user, named by the id of its last letter,
	 * with that letter's text and time.
	 */
	JSONObject queryLetters(Req r) {
		int uid = r.i("uid", 0);
		Map<Integer, JSONObject> last = new LinkedHashMap<Integer, JSONObject>();
		for (JSONObject l : newestFirst(all("letters"))) {
			int other = other(l, uid);
			if (other != 0 && !hidden(l, uid) && !last.containsKey(other)) {
				last.put(other, l);
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, JSONObject> e : last.entrySet()) {
			JSONObject u = s.user(e.getKey());
			JSONObject o = new JSONObject(true);
			o.put("id", e.getValue().getIntValue("id"));
			o.put("rid", e.getKey() + "");
			o.put("name", u == null ? "" : u.getString("name"));
			o.put("head", u == null ? "" : s.img(u.getString("head")));
			o.put("content", e.getValue().getString("content"));
			o.put("createTime", e.getValue().getString("createTime"));
			list.add(o);
		}
		return StandInServer.ok("page", StandInServer.page(list, r));
	}

	/** Removes my conversation with fid from my side; letters gone from both sides are dropped. */
	JSONObject removeLetters(Req r) {
		int uid = r.i("uid", 0);
		int fid = r.i("fid", 0);
		for (JSONObject l : all("letters")) {
			if (other(l, uid) == fid) {
				if (l.getIntValue("receiveLetterid") == uid) {
					l.put("read", true);
				}
				JSONArray hide = l.getJSONArray("hide");
				if (hide == null) {
					hide = new JSONArray();
					l.put("hide", hide);
				}
				if (!hide.contains(uid)) {
					hide.add(uid);
				}
				if (hide.contains(fid)) {
					s.arr("letters").remove(l);
				}
			}
		}
		return StandInServer.ok("desc", "删除成功");
	}

	/**
	 * The letters between publishLetterid (me) and receiveLetterid, both ways. Page 1 is the
	 * latest pageSize letters, page 2 those before them; each page runs oldest to newest.
	 * Reading marks the other's letters to me read.
	 */
	JSONObject getDialogue(Req r) {
		int me = r.i("publishLetterid", 0);
		int other = r.i("receiveLetterid", 0);
		JSONArray all = new JSONArray();
		for (JSONObject l : newestFirst(all("letters"))) {
			if (other(l, me) == other && !hidden(l, me)) {
				if (l.getIntValue("receiveLetterid") == me) {
					l.put("read", true);
				}
				JSONObject o = new JSONObject(true);
				o.put("id", l.getIntValue("id"));
				o.put("publishLetterid", l.getIntValue("publishLetterid"));
				o.put("receiveLetterid", l.getIntValue("receiveLetterid"));
				o.put("content", l.getString("content"));
				o.put("createTime", l.getString("createTime"));
				all.add(o);
			}
		}
		JSONObject page = StandInServer.page(all, r);
		Collections.reverse(page.getJSONArray("list"));
		return StandInServer.ok("page", page);
	}

	/** A letter from publishLetterid to receiveLetterid, unread until the receiver opens it. */
	JSONObject releaseLetter(Req r) {
		int from = r.i("publishLetterid", 0);
		int to = r.i("receiveLetterid", 0);
		if (s.user(from) == null || s.user(to) == null) {
			return StandInServer.fail("用户不存在");
		}
		JSONObject l = new JSONObject(true);
		l.put("id", s.nextId("letters"));
		l.put("publishLetterid", from);
		l.put("receiveLetterid", to);
		l.put("content", r.p("content"));
		l.put("createTime", UserApi.now());
		l.put("read", false);
		s.arr("letters").add(l);
		return StandInServer.ok("desc", "私信已发出");
	}

	// ---------------------------------------------------------------- helpers

	/** A copy of the array's entries, so callers may change the store while going through it. */
	private List<JSONObject> all(String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : s.arr(key)) {
			list.add((JSONObject) o);
		}
		return list;
	}

	private JSONObject find(String key, String field, int value) {
		for (JSONObject o : all(key)) {
			if (o.getIntValue(field) == value) {
				return o;
			}
		}
		return null;
	}

	/** Highest id first. */
	private static List<JSONObject> newestFirst(List<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getIntValue("id") - a.getIntValue("id");
			}
		});
		return list;
	}

	/** Latest createTime first ("yyyy-MM-dd HH:mm:ss" sorts as text). */
	private static List<JSONObject> byTimeNewestFirst(List<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("createTime").compareTo(a.getString("createTime"));
			}
		});
		return list;
	}

	/** A post's pictures, ';'-separated, "" for none. */
	private String images(JSONObject p) {
		StringBuilder sb = new StringBuilder();
		JSONArray a = p.getJSONArray("images");
		if (a != null) {
			for (int i = 0; i < a.size(); i++) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(s.img(a.getString(i)));
			}
		}
		return sb.toString();
	}

	private String name(int userId) {
		JSONObject u = s.user(userId);
		return u == null ? "" : u.getString("name");
	}

	/** Puts name, head, level, touxian and gender of userId into o; an anonymous author has no name or head. */
	private void author(JSONObject o, int userId, boolean anony) {
		JSONObject u = s.user(userId);
		if (u == null) {
			u = new JSONObject();
		}
		o.put("name", anony ? "匿名用户" : u.getString("name"));
		o.put("head", anony ? "" : s.img(u.getString("head")));
		o.put("level", u.getIntValue("level"));
		o.put("touxian", u.getString("touxian"));
		o.put("gender", u.getIntValue("gender"));
	}

	private JSONObject community(JSONObject c) {
		JSONObject o = new JSONObject(true);
		o.put("id", c.getIntValue("id"));
		o.put("name", c.getString("name"));
		o.put("introduction", c.getString("introduction"));
		o.put("images", s.img(c.getString("images")));
		o.put("amount", c.getIntValue("amount"));
		return o;
	}

	/** A post as the lists show it. */
	private JSONObject postItem(JSONObject p) {
		JSONObject o = new JSONObject(true);
		o.put("id", p.getIntValue("id"));
		o.put("title", p.getString("title"));
		o.put("content", p.getString("content"));
		author(o, p.getIntValue("userId"), p.getIntValue("anony") == 1);
		o.remove("head");
		o.remove("touxian");
		o.put("updateTime", p.getString("updateTime"));
		int amount = 0;
		for (JSONObject c : all("comments")) {
			if (c.getIntValue("postId") == p.getIntValue("id")) {
				amount++;
			}
		}
		o.put("amount", amount);
		o.put("images", images(p));
		o.put("essence", p.getIntValue("essence"));
		o.put("recommend", p.getIntValue("recommend"));
		return o;
	}

	private static JSONArray praise(JSONObject c) {
		JSONArray a = c.getJSONArray("praise");
		if (a == null) {
			a = new JSONArray();
			c.put("praise", a);
		}
		return a;
	}

	/** The replies under floor c, oldest first. */
	private List<JSONObject> replies(JSONObject c) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject rep : all("replies")) {
			if (rep.getIntValue("commId") == c.getIntValue("id")) {
				list.add(rep);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.getIntValue("id") - b.getIntValue("id");
			}
		});
		return list;
	}

	/** Whom a reply answers: "" when it answers the floor's own author. */
	private String rname(JSONObject rep, JSONObject c) {
		int to = rep.getIntValue("repId");
		return to == 0 || to == c.getIntValue("userId") ? "" : name(to);
	}

	/** A floor with its author and the replies under it. */
	private JSONObject floor(JSONObject c) {
		JSONObject o = new JSONObject(true);
		o.put("id", c.getIntValue("id"));
		o.put("postId", c.getIntValue("postId"));
		o.put("uid", c.getIntValue("userId"));
		author(o, c.getIntValue("userId"), false);
		o.put("build", c.getIntValue("build"));
		o.put("createTime", c.getString("createTime"));
		o.put("content", c.getString("content"));
		o.put("amount", praise(c).size());
		JSONArray clist = new JSONArray();
		for (JSONObject rep : replies(c)) {
			JSONObject x = new JSONObject(true);
			x.put("name", name(rep.getIntValue("userId")));
			x.put("content", rep.getString("content"));
			clist.add(x);
		}
		o.put("clist", clist);
		return o;
	}

	/** New activity on post p: it rises in its circle and the circle gets warmer. */
	private void touch(JSONObject p) {
		p.put("updateTime", UserApi.now());
		JSONObject c = find("communities", "id", p.getIntValue("communityId"));
		if (c != null) {
			c.put("amount", c.getIntValue("amount") + 1);
		}
	}

	/** Adds points to user u (and its level) and answers them as the client's "inte". */
	private String earn(JSONObject u, int points) {
		UserApi.addIntegral(s, u, points);
		return points + "";
	}

	private JSONObject friendship(int a, int b) {
		for (JSONObject f : all("friends")) {
			if ((f.getIntValue("uid") == a && f.getIntValue("fid") == b)
					|| (f.getIntValue("uid") == b && f.getIntValue("fid") == a)) {
				return f;
			}
		}
		return null;
	}

	private boolean isFriend(int a, int b) {
		return friendship(a, b) != null;
	}

	/** The other party of letter l seen from me, 0 when I am neither. */
	private static int other(JSONObject l, int me) {
		if (l.getIntValue("publishLetterid") == me) {
			return l.getIntValue("receiveLetterid");
		}
		if (l.getIntValue("receiveLetterid") == me) {
			return l.getIntValue("publishLetterid");
		}
		return 0;
	}

	/** Whether user removed letter l from their side. */
	private static boolean hidden(JSONObject l, int user) {
		JSONArray hide = l.getJSONArray("hide");
		return hide != null && hide.contains(user);
	}

	/** The last letter I can see between me and other. */
	private JSONObject lastLetter(int me, int other) {
		for (JSONObject l : newestFirst(all("letters"))) {
			if (other(l, me) == other && !hidden(l, me)) {
				return l;
			}
		}
		return null;
	}

	/** Whether u has logged in today (the store keeps no more of a session than that). */
	private static boolean online(JSONObject u) {
		return UserApi.today().equals(u.getString("lastLogin"));
	}
}
