/*
 * Holds a pinned post of a circle as just its id and title, enough for a short link row.
 */
package cn.com.ixnonia.main.model;

/**
 * 圈子置顶帖model实体类
 */
public class Tops {

	private int id; // 帖子id
	private String title; // 帖子标题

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

}
