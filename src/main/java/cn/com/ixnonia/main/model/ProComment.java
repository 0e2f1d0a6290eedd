/*
 * Describes one product review as CommentItemAdpter shows it: reviewer name and avatar, time, the
 * spec bought and the text. id and uid are ints that default to 0.
 */
package cn.com.ixnonia.main.model;

/**
 * 商品评价model实体类
 */
public class ProComment {

	private int id; // 评价id
	private int uid; // 评价人id
	private String name; // 评价人昵称
	/**
	 * May be null, in which case CommentItemAdpter falls back to the bundled avatar drawable.
	 */
	private String head; // 评价人头像
	private String content; // 评价内容
	private String createTime; // 评价时间
	private String sname; // 规格名称

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

}
