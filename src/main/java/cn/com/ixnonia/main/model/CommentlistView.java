/*
 * Describes one reply to the user's own comment: who replied and when, the reply, the text it
 * answers in pcontent, and the title and id of the post, so a row can link back to the post.
 */
package cn.com.ixnonia.main.model;

/**
 * 回复我的评论model实体类
 */
public class CommentlistView {

	private String name; // 回复人昵称
	private String createTime; // 回复时间
	private String pcontent; // 被回复的内容
	private String content; // 回复内容
	private String title; // 帖子标题
	private String head; // 回复人头像
	/**
	 * An int here, while MyHuiTie holds its postId as a String.
	 */
	private int postId; // 帖子id

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPcontent() {
		return pcontent;
	}

	public void setPcontent(String pcontent) {
		this.pcontent = pcontent;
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

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

}
