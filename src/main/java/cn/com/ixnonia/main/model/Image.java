/*
 * Holds the width and height at which a post image is shown; both are ints that default to 0.
 */
package cn.com.ixnonia.main.model;

/**
 * 帖子图片显示尺寸
 */
public class Image {

	private int width; // 宽
	private int height; // 高

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
