/*
 * Holds a post comment together with its author's profile, so a comment row can show head,
 * nickname, level, title and gender without a second lookup. Replies under the comment come as a
 * nested list of Clist items.
 */
package cn.com.ixnonia.main.model;

import java.util.List;

/**
 * 帖子评论及评论人信息model实体类
 */
public class CommentUserinfoView {

	private int id; // 评论id
	private int postId; // 帖子id
	private int repId; // 被回复的评论id
	private int uid; // 评论人id
	/**
	 * clist stays null until set, so a reader must check for null before iterating.
	 */
	private List<Clist> clist; // 评论下的回复
	private String head; // 评论人头像
	/**
	 * Like the other number fields, this is a primitive and reads 0 when unset.
	 */
	private int amount; // 点赞数
	private String name; // 评论人昵称
	private int level; // 评论人等级
	private String touxian; // 评论人头衔
	private int build; // 楼层
	private String createTime; // 评论时间
	private String content; // 评论内容
	/**
	 * Both 0 and 1 mean male, so a female check should test for 2 rather than test for not 1.
	 */
	private int gender; // 评论人性别 0、1男 2女

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public int getRepId() {
		return repId;
	}

	public void setRepId(int repId) {
		this.repId = repId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public List<Clist> getClist() {
		return clist;
	}

	public void setClist(List<Clist> clist) {
		this.clist = clist;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getTouxian() {
		return touxian;
	}

	public void setTouxian(String touxian) {
		this.touxian = touxian;
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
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

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

}
