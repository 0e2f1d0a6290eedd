/*
 * Holds one friend's id, nickname, avatar and online state.
 */
package cn.com.ixnonia.main.model;

/**
 * 好友model实体类
 */
public class Friend {

	private int userId; // 好友id
	private String name; // 好友昵称
	private String head; // 好友头像
	/**
	 * state is a String, so the online test compares it with "0" as text, not with the int 0.
	 */
	private String state; // 在线状态 0在线

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
