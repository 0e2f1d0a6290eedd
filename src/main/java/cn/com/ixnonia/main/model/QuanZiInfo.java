/*
 * Describes one post in a circle's list: title and content, the author's nickname, level and
 * gender, the last update time, the reply count, the post's pictures and two highlight flags.
 * Unlike CommentUserinfoView it carries no author id or avatar.
 */
package cn.com.ixnonia.main.model;

/**
 * 圈子中的帖子model实体类
 */
public class QuanZiInfo {

	private int id; // 帖子id
	private String title; // 帖子标题
	private String content; // 帖子内容
	private String name; // 发帖人昵称
	private int level; // 发帖人等级
	private String updateTime; // 更新时间
	private int amount; // 回复数
	/**
	 * Split on ';' like Product.images, so one picture means no separator.
	 */
	private String images; // 帖子图片，多张以;分隔
	/**
	 * essence and recommend mark their state with opposite values, 1 and 0, so a new object with
	 * both ints at 0 reads as recommended but not essence.
	 */
	private int essence; // 是否精华 1精华
	private int recommend; // 是否推荐 0推荐
	/**
	 * An int that defaults to 0, a value the codes 1 and 2 leave undefined.
	 */
	private int gender; // 发帖人性别 1男 2女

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

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public int getEssence() {
		return essence;
	}

	public void setEssence(int essence) {
		this.essence = essence;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

}
