/*
 * Plain data holder for one chat message, with getters and setters only. The ids are ints and
 * createTime is kept as a string, so nothing here parses, orders or checks them.
 */
package cn.com.ixnonia.main.model;

/**
 * 聊天内容model实体类
 */
public class ChatContent {

	private int id;
	private int receiveLetterid;
	private int publishLetterid;
	private String content;
	/**
	 * Stored as given; any format comes from whoever sets it.
	 */
	private String createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReceiveLetterid() {
		return receiveLetterid;
	}

	public void setReceiveLetterid(int receiveLetterid) {
		this.receiveLetterid = receiveLetterid;
	}

	public int getPublishLetterid() {
		return publishLetterid;
	}

	public void setPublishLetterid(int publishLetterid) {
		this.publishLetterid = publishLetterid;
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
