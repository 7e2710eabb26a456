/*
 * Drives the city picker page: a province list, which on a tap swaps to that province's cities
 * with the province as title, and a city tap that finishes the page with RESULT_OK and a value of
 * province and city joined by a space. The action bar's back button returns from cities to
 * provinces, or finishes the page when provinces already show. The second test switches
 * Robolectric's locale qualifiers to check that simplified and traditional Chinese read their own
 * names.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.app.andriod.page.me.ChooseCityPageActivity;
import com.evderio.app.andriod.utils.CityAssistant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CityTest extends AppTest {

	private static ListView list(Activity page, int id) {
		return (ListView) page.findViewById(id);
	}

	/**
	 * Builds a row from the adapter and clicks it through the list, returning the row so callers
	 * can read the name it showed.
	 */
	private static View tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	private static String title(Activity page) {
		return ((TextView) page.getActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString();
	}

	private static void back(Activity page) {
		page.getActionBar().getCustomView().findViewById(R.id.actionbar_return).performClick();
	}

	@Test
	public void aProvinceShowsItsCitiesAndACityIsReturned() {
		loggedIn(7);
		Activity page = Robolectric.buildActivity(ChooseCityPageActivity.class).setup().get();
		ListView provinces = list(page, R.id.area_select_province_listview);
		// The data holds five provinces, and Guangdong, the first, has four cities.
		assertEquals(5, provinces.getAdapter().getCount());
		assertEquals("Guangdong", name(tap(provinces, 0)));
		assertEquals("Guangdong", title(page));
		ListView cities = list(page, R.id.area_select_city_listview);
		assertEquals(View.VISIBLE, cities.getVisibility());
		assertEquals(View.GONE, provinces.getVisibility());
		assertEquals(4, cities.getAdapter().getCount());

		back(page);
		assertEquals(View.VISIBLE, provinces.getVisibility());
		assertEquals(page.getString(R.string.my_profile_city), title(page));
		// Tapping Zhejiang, the second province, then its second city finishes the page at once
		// with both names in the value extra.
		tap(provinces, 1);
		assertEquals("Ningbo", name(tap(cities, 1)));
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("Zhejiang Ningbo", shadowOf(page).getResultIntent().getStringExtra("value"));

		// A fresh page starts on provinces, so back finishes it.
		Activity again = Robolectric.buildActivity(ChooseCityPageActivity.class).setup().get();
		back(again);
		assertTrue(again.isFinishing());

		// a country the region file does not hold has no cities
		assertNull(new CityAssistant(again).getCities("XX", "Guangdong"));
	}

	@Test
	public void theChineseLocalesReadTheirOwnNames() {
		loggedIn(7);
		// Qualifiers are set before each page is built so its resources load in that locale; the
		// result joins the localized names with a space as well.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		Activity page = Robolectric.buildActivity(ChooseCityPageActivity.class).setup().get();
		assertEquals("广东省", name(tap(list(page, R.id.area_select_province_listview), 0)));
		assertEquals("深圳市", name(tap(list(page, R.id.area_select_city_listview), 1)));
		assertEquals("广东省 深圳市", shadowOf(page).getResultIntent().getStringExtra("value"));

		RuntimeEnvironment.setQualifiers("zh-rTW");
		page = Robolectric.buildActivity(ChooseCityPageActivity.class).setup().get();
		assertEquals("廣東省", name(tap(list(page, R.id.area_select_province_listview), 0)));
		assertEquals("廣州市", name(tap(list(page, R.id.area_select_city_listview), 0)));
		assertEquals("廣東省 廣州市", shadowOf(page).getResultIntent().getStringExtra("value"));
	}
}
