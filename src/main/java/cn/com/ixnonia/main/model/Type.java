/*
 * Holds one product category with a name and an image.
 */
package cn.com.ixnonia.main.model;

/**
 * 商品分类model实体类
 */
public class Type {

	/**
	 * An Integer, so a category without an id is null rather than 0 and must be checked before
	 * unboxing.
	 */
	private Integer id; // 分类id
	private String name; // 分类名称
	private String images; // 分类图片

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

}
