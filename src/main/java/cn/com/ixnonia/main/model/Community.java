/*
 * Describes a community circle by id, name, introduction, image and heat count. toString returns
 * only the name, so any widget that prints the object shows the circle's name.
 */
package cn.com.ixnonia.main.model;

/**
 * 圈子model实体类
 */
public class Community {

	private int id; // 圈子id
	private String name; // 圈子名称
	private String introduction; // 圈子介绍
	private String images; // 圈子图片
	/**
	 * An Integer, so it is null when unset, and unboxing it into an int would then throw.
	 */
	private Integer amount; // 圈子热度

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	// 选择讨论社区的对话框（ArrayAdapter）显示的是圈子名称
	@Override
	public String toString() {
		return name;
	}

}
