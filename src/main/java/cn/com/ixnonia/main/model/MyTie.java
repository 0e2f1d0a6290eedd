/*
 * Holds one of the user's posts as id, title and content only; unlike QuanZiInfo it has no author,
 * time or image fields.
 */
package cn.com.ixnonia.main.model;

/**
 * 我的帖子model实体类
 */
public class MyTie {

	private int id; // 帖子id
	private String title; // 帖子标题
	private String content; // 帖子内容

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
