/*
 * A mutable bean holding a name, a tel string and an int type. The strings stay null and type
 * stays 0 until set.
 */
package com.tech.struct;

public class StructContact {
	private String name;
	private String tel;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
