/*
 * Describes one of the user's replies to a post, with the reply's time and text and the original
 * post's title and id for linking back.
 */
package cn.com.ixnonia.main.model;

/**
 * 我的回帖model实体类
 */
public class MyHuiTie {

	private String head; // 头像
	private int userId; // 用户id
	private String createTime; // 回帖时间
	private String content; // 回帖内容
	private String title; // 原帖标题
	/**
	 * A String here, unlike the int postId in CommentlistView, so it must be parsed wherever an
	 * int id is needed.
	 */
	private String postId; // 原帖id

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

}
