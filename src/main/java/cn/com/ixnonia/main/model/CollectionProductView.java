/*
 * Describes one favourited product and carries two ids: id for the favourite entry itself and
 * productId for the product it points to. The two prices are float values, so they should be
 * rounded when shown.
 */
package cn.com.ixnonia.main.model;

/**
 * 收藏的商品model实体类
 */
public class CollectionProductView {

	private int id; // 收藏id
	/**
	 * This is the id to open the product with, not id above.
	 */
	private int productId; // 商品id
	private String images; // 商品图片
	private String name; // 商品名称
	private int sales; // 月销量
	private float price; // 原价
	private float saleprice; // 现价

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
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

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getSaleprice() {
		return saleprice;
	}

	public void setSaleprice(float saleprice) {
		this.saleprice = saleprice;
	}

}
