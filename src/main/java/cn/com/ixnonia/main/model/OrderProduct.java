/*
 * Describes one line item of an order: product, picture, name, chosen spec name, quantity and the
 * line's total price.
 */
package cn.com.ixnonia.main.model;

/**
 * 订单中的商品model实体类
 */
public class OrderProduct {

	private String productId; // 商品id
	private String images; // 商品图片
	private String name; // 商品名称
	/**
	 * This price already covers the whole quantity, so the unit price is zprice divided by amount;
	 * for example 59.8 for 2 items gives 29.9.
	 */
	private float zprice; // 商品总价
	private int amount; // 购买数量
	private String sname; // 规格名称

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getZprice() {
		return zprice;
	}

	public void setZprice(float zprice) {
		this.zprice = zprice;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

}
