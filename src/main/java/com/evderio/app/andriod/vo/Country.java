package com.evderio.app.andriod.vo;

import java.util.List;

/**
 * A country of the region data; pingyin is its code, e.g. CN.
 */
public class Country {
	private String pingyin;
	private String name;
	private List<Province> provinces;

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

	public List<Province> getProvinces() {
		return provinces;
	}

	public void setProvinces(List<Province> provinces) {
		this.provinces = provinces;
	}
}
