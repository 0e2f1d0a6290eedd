/*
 * Describes a second-level reply as who wrote it, whom it answers and the text, so a row can read
 * as name replying to rname.
 */
package cn.com.ixnonia.main.model;

/**
 * 评论下的二级回复model实体类
 */
public class TwoPingLun {

	/**
	 * A String, unlike the int uid in CommentUserinfoView.
	 */
	private String uid; // 回复人id
	private String name; // 回复人昵称
	private String rname; // 被回复人昵称
	private String content; // 回复内容

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
