/*
 * Describes one private message, keeping the other party's id, nickname and avatar alongside the
 * text and the time it was sent.
 */
package cn.com.ixnonia.main.model;

/**
 * 我的私信model实体类
 */
public class MyMsg {

	private int id; // 私信id
	/**
	 * The message id is an int but rid is a String, so the two ids are passed on in different
	 * forms.
	 */
	private String rid; // 对方id
	private String name; // 对方昵称
	private String head; // 对方头像
	private String content; // 私信内容
	private String createTime; // 发送时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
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

}
