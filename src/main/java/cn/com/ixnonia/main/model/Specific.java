/*
 * Holds one spec option of a product as an int id and a name; Product keeps the chosen one as
 * strings.
 */
package cn.com.ixnonia.main.model;

/**
 * 商品规格model实体类
 */
public class Specific {

	private int id; // 规格id
	private String name; // 规格名称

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

}
