/*
 * Loads a country, province and city tree from a language-specific asset file once, in the
 * constructor. The lookup methods then walk that tree by pinyin code or name. init parses lines
 * whose underscore count sets the level and links each child to its parent. Country lookups throw
 * if loading failed, since countries then stays null.
 */
package com.evderio.app.andriod.utils;

import android.content.Context;

import com.evderio.app.andriod.vo.City;
import com.evderio.app.andriod.vo.Country;
import com.evderio.app.andriod.vo.Province;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 城市助手，取assets中regions目录下面的文件来读取城市。 文件的命名格式为 region 、region_en
 * 、region_zh_CN这种格式
 * 
 */
public class CityAssistant {
	private static final String TAG = CityAssistant.class.getSimpleName();
	private String TARGET_FILE = "regions/region";
	private List<Country> countries;

	/**
	 * English selects "regions/region_en" and Chinese adds the country, for example
	 * "regions/region_zh_CN". Any other language uses "regions/region".
	 */
	public CityAssistant(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String region_filename = TARGET_FILE;
		if (language.equalsIgnoreCase("en")) {
			region_filename = region_filename + "_" + language;
		} else if (language.equalsIgnoreCase("zh")) {
			String country = locale.getCountry();
			region_filename = region_filename + "_" + language + "_" + country;
		}

		InputStream is = null;
		try {
			is = context.getAssets().open(region_filename);
			// If the asset cannot be opened, the IOException is only printed and countries stays
			// null.
			init(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public List<Country> getCountries() {
		return countries;
	}

	/**
	 * 根据国家拼音首字母或者名字得到省份列表
	 * 
	 * @param country
	 * @return
	 */
	public List<Province> getProvinces(String country) {
		List<Province> provinces = null;
		// A null list here means the region file never loaded.
		if (countries == null) {
			throw new NullPointerException("countries is null!");
		}
		for (int i = 0; i < countries.size(); i++) {
			Country c = countries.get(i);
			// Returns the first country whose pinyin code or name matches, ignoring case, or null
			// if none does.
			if (c.getPingyin().equalsIgnoreCase(country) || country.equalsIgnoreCase(c.getName())) {
				provinces = c.getProvinces();
				break;
			}
		}
		return provinces;
	}

	/**
	 * Fixed to country code "CN". The province name must match exactly and the pinyin ignores
	 * case. The loop assumes "CN" exists, since a null province list would throw.
	 */
	public List<City> getChinaCities(String province) {
		List<City> cities = null;
		List<Province> provinces = getProvinces("CN");
		for (int i = 0; i < provinces.size(); i++) {
			Province p = provinces.get(i);
			if (p.getName().equals(province) || p.getPingyin().equalsIgnoreCase(province)) {
				cities = p.getCities();
				break;
			}
		}
		return cities;
	}

	/**
	 * 根据国家和省份简单获取城市列表
	 * 
	 * @param country
	 * @param province
	 * @return
	 */
	public List<City> getCities(String country, String province) {
		List<City> cities = null;
		List<Province> provinces = getProvinces(country);
		// an unknown country has no provinces, so no cities
		for (int i = 0; provinces != null && i < provinces.size(); i++) {
			Province p = provinces.get(i);
			if (p.getName().equalsIgnoreCase(province) || p.getPingyin().equalsIgnoreCase(province)) {
				cities = p.getCities();
				break;
			}
		}
		return cities;
	}

	/**
	 * 解析region文件
	 * 
	 * @param is
	 */
	public void init(InputStream is) {
		// Each line is "code|name". "AB" marks a country, "AB_CD" a province of AB and "AB_CD_EF"
		// a city of AB_CD. Lines that fit none of these are skipped.
		countries = new ArrayList<Country>();
		Country country = null;
		List<Province> provinces = null;
		Province province = null;
		List<City> cities = null;

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			String s;
			String[] tmp;
			while ((line = br.readLine()) != null) {
				// Zero underscores mark a new country. The later branches test for one and two
				// underscores.
				int i = charCount(line, '_');
				if (i == 0) {
					// The provinces gathered so far belong to the previous country, so they are
					// attached before it is replaced.
					if (country != null) {
						country.setProvinces(provinces);
						provinces = null;
					}
					country = new Country();
					s = line.split("\\|")[0];
					country.setPingyin(s);
					s = line.split("\\|")[1];
					country.setName(s);
					countries.add(country);
				} else if (line.startsWith(country.getPingyin()) && charCount(line, '_') == 1) {
					if (provinces == null) {
						provinces = new ArrayList<Province>();
					}
					// A new province closes the previous one, whose gathered cities are attached
					// before the list restarts.
					if (province != null) {
						province.setCities(cities);
						cities = null;
					}
					province = new Province();
					s = line.split("\\|")[0];
					tmp = s.split("_");
					province.setPingyin(tmp[1]);
					s = line.split("\\|")[1];
					province.setName(s);
					province.setCountry(country);
					provinces.add(province);
				} else if (province != null
						&& line.startsWith(province.getCountry().getPingyin() + "_" + province.getPingyin())
						&& charCount(line, '_') == 2) {
					if (cities == null) {
						cities = new ArrayList<City>();
					}
					City city = new City();
					s = line.split("\\|")[0];
					tmp = s.split("_");
					city.setPingyin(tmp[2]);
					s = line.split("\\|")[1];
					city.setName(s);
					city.setProvince(province);
					cities.add(city);
				}
			}
			// attach the lists still open at the end of the file
			if (province != null) {
				province.setCities(cities);
			}
			if (country != null) {
				country.setProvinces(provinces);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Counts how many times c appears in str, with 0 for an empty string.
	 */
	private int charCount(String str, char c) {
		int count = 0;
		char[] a = str.toCharArray();
		for (int i = 0; i < a.length; i++) {
			if (a[i] == c) {
				count++;
			}
		}
		return count;
	}
}
