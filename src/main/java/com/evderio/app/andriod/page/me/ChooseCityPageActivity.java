/*
 * Lets the user pick a province and then a city, and returns the choice to the caller. resumeData
 * finds both lists, creates a CityAssistant and calls showProvince, which lists the provinces of
 * "CN". Tapping a province hides that list, shows the city list and calls showCity. Tapping a city
 * calls result, which puts "province city" into the starting intent under "value" and finishes
 * with RESULT_OK. The return button steps back from the city list to the province list, or closes
 * the screen when the province list is showing.
 */
package com.evderio.app.andriod.page.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.CityAssistant;
import com.evderio.app.andriod.vo.City;
import com.evderio.app.andriod.vo.Province;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChooseCityPageActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ChooseCityPageActivity.class.getSimpleName();
	private Intent mIntent;
	private ListView mProvince;
	private ListView mCity;
	private CityAssistant mAssistant;
	/**
	 * These hold the names read from the tapped rows. province is passed to getCities, and both
	 * are joined in the result.
	 */
	private String province = "";
	private String city = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_page);
	}

	/**
	 * Each row map carries "name" and "pingyin", bound to R.id.name and R.id.pingyin in
	 * city_list_item_1. The city list uses the same layout and keys.
	 */
	private void showProvince() {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		List<Province> provinces = mAssistant.getProvinces("CN");
		for (int i = 0; i < provinces.size(); i++) {
			Map<String, Object> data = new TreeMap<String, Object>();
			Province p = provinces.get(i);
			data.put("name", p.getName());
			data.put("pingyin", p.getPingyin());
			datas.add(data);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, datas, R.layout.city_list_item_1, new String[] { "name", "pingyin" }, new int[] { R.id.name, R.id.pingyin });
		mProvince.setAdapter(adapter);
		mProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.name);
				// The province is read from the tapped row's displayed name, not looked up in the
				// list data by position.
				province = tv.getText().toString();
				mProvince.setVisibility(View.GONE);
				mCity.setVisibility(View.VISIBLE);
				setActionBarTitle(province);
				showCity();
			}
		});
	}

	private void showCity() {
		Log.i(TAG, "mAssistant:" + mAssistant);
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		List<City> cities = mAssistant.getCities("CN", province);
		for (int i = 0; i < cities.size(); i++) {
			Map<String, Object> data = new TreeMap<String, Object>();
			City p = cities.get(i);
			data.put("name", p.getName());
			data.put("pingyin", p.getPingyin());
			datas.add(data);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, datas, R.layout.city_list_item_1, new String[] { "name", "pingyin" }, new int[] { R.id.name, R.id.pingyin });
		mCity.setAdapter(adapter);
		mCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.name);
				city = tv.getText().toString();
				mCity.setVisibility(View.GONE);
				result();
			}
		});
	}

	private void result() {
		// Example: province "Guangdong" and city "Shenzhen" give the value "Guangdong Shenzhen",
		// joined by one space.
		mIntent.putExtra("value", province + " " + city);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_return:
			// Only one of the two lists is visible at a time, so visibility tells which step the
			// user is on.
			if(mProvince.getVisibility() == View.VISIBLE){
				finish();
			}else if(mCity.getVisibility() == View.VISIBLE){
				mProvince.setVisibility(View.VISIBLE);
				mCity.setVisibility(View.GONE);
				setActionBarTitle(getString(R.string.my_profile_city));
			}
			break;
		}
	}

	@Override
	public void resumeData() {
		setActionBarTitle(getString(R.string.my_profile_city));
		mIntent = getIntent();
		mProvince = (ListView) findViewById(R.id.area_select_province_listview);
		mCity = (ListView) findViewById(R.id.area_select_city_listview);
		mAssistant = new CityAssistant(this);
		showProvince();
	}
}
