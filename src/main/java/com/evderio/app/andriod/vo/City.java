/*
 * Holds a city's name, pinyin value and its province; the province can be set but has no getter
 * here.
 */
package com.evderio.app.andriod.vo;

/**
 * A city of the region data.
 */
public class City {
	private String pingyin;
	private String name;
	private Province province;

	public String getPingyin() {
		return pingyin;
	}

	public void setPingyin(String pingyin) {
		this.pingyin = pingyin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProvince(Province province) {
		this.province = province;
	}
}
