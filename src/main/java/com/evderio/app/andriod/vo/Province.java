/*
 * Links one province both ways, up to its Country and down to its City list. The fields are plain
 * bean values, so whoever fills them must keep the back-references on Country and City consistent.
 */
package com.evderio.app.andriod.vo;

import java.util.List;

/**
 * A province of the region data.
 */
public class Province {
	private String pingyin;
	private String name;
	private Country country;
	private List<City> cities;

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

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}
}
