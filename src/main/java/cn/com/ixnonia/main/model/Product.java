/*
 * Describes a product for both the catalogue and the cart. The product's own fields (name, prices,
 * images, detail texts) sit beside cart state: the chosen spec, a purchase quantity and a checked
 * flag. So one object can move from the product page into the cart without a separate cart-item
 * type, but the sales field changes meaning on the way. Several fields pack lists into one String,
 * and the detail pictures are nine separate fields rather than an array.
 */
package cn.com.ixnonia.main.model;

/**
 * 商品model实体类
 */
public class Product {

	private int id; // 商品id
	private String name; // 商品名称
	/**
	 * Multiple images are one string split on ';', so "a.jpg;b.jpg" yields two entries, and a
	 * single image has no separator.
	 */
	private String images; // 商品图片，多张以;分隔
	/**
	 * Uses the same ';' packing as images, so a banner with three pictures holds two separators.
	 */
	private String banner; // 详情页轮播图片，多张以;分隔
	/**
	 * Both prices are floats; the saving is price minus saleprice, for example 99.0 - 79.0 = 20.0.
	 */
	private float price; // 原价
	private float saleprice; // 现价
	/**
	 * An Integer, so it is null when unset. When the object goes into the cart or is bought, this
	 * same field holds the quantity, so a purchase of 3 stores 3 here in place of the sales
	 * figure.
	 */
	private Integer sales; // 销量；加入购物车或购买时为购买数量
	/**
	 * An Integer that may be null, and only 1 is given a meaning, so null and other values need
	 * explicit handling before unboxing.
	 */
	private Integer pack; // 是否包邮 1不包邮
	/**
	 * A primitive int, unlike pack, so an unset value reads 0 and is not counted.
	 */
	private int ispack; // 是否计入包邮金额 1计入
	/**
	 * The chosen spec's id is a String here, while Specific holds its id as an int, so one must be
	 * converted before matching against a Specific.
	 */
	private String specifi; // 选中的规格id
	private String specifiName; // 选中的规格名称
	/**
	 * A primitive boolean, so a new object starts unchecked.
	 */
	private boolean check; // 购物车中是否选中
	private String details; // 图文详情
	/**
	 * The nine detail pictures are separate fields, so code that shows them must test each one for
	 * null in turn, and a tenth picture would need a new field and accessors.
	 */
	private String details1; // 详情图片1
	private String details2; // 详情图片2
	private String details3; // 详情图片3
	private String details4; // 详情图片4
	private String details5; // 详情图片5
	private String details6; // 详情图片6
	private String details7; // 详情图片7
	private String details8; // 详情图片8
	private String details9; // 详情图片9
	private String security; // 安全保障
	private String intro; // 商品介绍
	private String param; // 商品参数
	private String privacy; // 隐私说明
	private String aftersale; // 售后服务
	private String qa; // 常见问题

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

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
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

	public Integer getSales() {
		return sales;
	}

	public void setSales(Integer sales) {
		this.sales = sales;
	}

	public Integer getPack() {
		return pack;
	}

	public void setPack(Integer pack) {
		this.pack = pack;
	}

	public int getIspack() {
		return ispack;
	}

	public void setIspack(int ispack) {
		this.ispack = ispack;
	}

	public String getSpecifi() {
		return specifi;
	}

	public void setSpecifi(String specifi) {
		this.specifi = specifi;
	}

	public String getSpecifiName() {
		return specifiName;
	}

	public void setSpecifiName(String specifiName) {
		this.specifiName = specifiName;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getDetails1() {
		return details1;
	}

	public void setDetails1(String details1) {
		this.details1 = details1;
	}

	public String getDetails2() {
		return details2;
	}

	public void setDetails2(String details2) {
		this.details2 = details2;
	}

	public String getDetails3() {
		return details3;
	}

	public void setDetails3(String details3) {
		this.details3 = details3;
	}

	public String getDetails4() {
		return details4;
	}

	public void setDetails4(String details4) {
		this.details4 = details4;
	}

	public String getDetails5() {
		return details5;
	}

	public void setDetails5(String details5) {
		this.details5 = details5;
	}

	public String getDetails6() {
		return details6;
	}

	public void setDetails6(String details6) {
		this.details6 = details6;
	}

	public String getDetails7() {
		return details7;
	}

	public void setDetails7(String details7) {
		this.details7 = details7;
	}

	public String getDetails8() {
		return details8;
	}

	public void setDetails8(String details8) {
		this.details8 = details8;
	}

	public String getDetails9() {
		return details9;
	}

	public void setDetails9(String details9) {
		this.details9 = details9;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getAftersale() {
		return aftersale;
	}

	public void setAftersale(String aftersale) {
		this.aftersale = aftersale;
	}

	public String getQa() {
		return qa;
	}

	public void setQa(String qa) {
		this.qa = qa;
	}

}
