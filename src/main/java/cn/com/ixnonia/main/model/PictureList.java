package cn.com.ixnonia.main.model;

/**
 * 密室轮播图片model实体类
 */
public class PictureList {

	private String images; // 图片
	private String value; // 跳转的帖子id

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
