/*
 * Describes one entry on the shop home page. type picks the section the entry appears in, state
 * picks what a tap opens, and value is read as the id of that target: a product list, a product or
 * a circle, depending on state.
 */
package cn.com.ixnonia.main.model;

/**
 * 商城首页栏目model实体类
 */
public class Home {

	private int type; // 位置 0轮播 1圈子 2限时抢购 3新品 4包邮 5情趣 6热销 7分类
	private String images; // 图片
	private int value; // 跳转目标id
	private String name; // 名称
	private int state; // 跳转类型 1商品列表 2商品 3圈子

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
