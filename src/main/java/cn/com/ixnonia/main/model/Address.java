/*
 * Holds one delivery address as a plain bean with no validation. The text fields stay null until
 * set.
 */
package cn.com.ixnonia.main.model;

/**
 * 收货地址model实体类
 */
public class Address {

	/**
	 * A primitive int, so an unset id reads as 0, which cannot be told apart from a real id of 0.
	 */
	private int id; // 地址id
	private int userId; // 所属用户id
	private String people; // 收货人
	private String phone; // 联系电话
	private String region; // 所在地区
	private String address; // 详细地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
