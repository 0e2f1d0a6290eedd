/*
 * Holds a user's profile: identity, avatar, level and title, points, gender, age, relationship
 * status, city and a ban flag. Boxed and primitive fields are mixed, so unset values read as null
 * or 0 depending on the field.
 */
package cn.com.ixnonia.main.model;

/**
 * 用户信息model实体类
 */
public class UserInfo {

	/**
	 * userId, level and age are Integers and may be null. Concatenating a null userId with ""
	 * yields the text "null".
	 */
	private Integer userId; // 用户id
	private String name; // 昵称
	private String head; // 头像
	private Integer level; // 等级
	private String touxian; // 头衔
	/**
	 * integral and gender are primitive ints and read 0 when unset.
	 */
	private int integral; // 积分
	private int gender; // 性别 1男 2女
	private Integer age; // 年龄
	/**
	 * A String code, so it is compared as text such as "3", not as a number.
	 */
	private String height; // 情感状态 1至5
	private String address; // 所在城市
	/**
	 * A primitive boolean, so a profile that never sets it reads as false, not banned.
	 */
	private boolean ban; // 禁言标志

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getTouxian() {
		return touxian;
	}

	public void setTouxian(String touxian) {
		this.touxian = touxian;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isBan() {
		return ban;
	}

	public void setBan(boolean ban) {
		this.ban = ban;
	}

}
