/*
 * Flattens an order and its delivery address into one bean, so an order row can show number, time,
 * state, cost, item count, payment method, picture, recipient and message without a separate
 * Address. The address here is a single string, with no region field as in Address.
 */
package cn.com.ixnonia.main.model;

/**
 * 订单及收货地址model实体类
 */
public class OrderAddressView {

	private int id; // 订单id
	private String number; // 订单编号
	private String date; // 下单时间
	/**
	 * A plain int code, not an enum, so a value outside the listed codes passes through unchecked.
	 */
	private int state; // 订单状态 0待付款 1待发货 2已发货 3已完成 4已取消 5已删除
	/**
	 * A float, so a total such as 19.9 is not held exactly and should be rounded to two places
	 * when shown.
	 */
	private float cost; // 订单金额
	private int amount; // 商品件数
	/**
	 * Also a plain int code; an unset value reads 0, which matches none of the listed methods.
	 */
	private int pay; // 支付方式 1货到付款 2微信 3支付宝
	private String images; // 商品图片
	private String people; // 收货人
	private String phone; // 联系电话
	private String address; // 收货地址
	private String message; // 买家留言

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getPay() {
		return pay;
	}

	public void setPay(int pay) {
		this.pay = pay;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
