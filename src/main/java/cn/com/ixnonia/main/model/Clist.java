/*
 * Pairs a replier's nickname with the reply text; CommentUserinfoView keeps a list of these under
 * each comment.
 */
package cn.com.ixnonia.main.model;

/**
 * 评论下的回复model实体类
 */
public class Clist {

	private String name; // 回复人昵称
	private String content; // 回复内容

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
