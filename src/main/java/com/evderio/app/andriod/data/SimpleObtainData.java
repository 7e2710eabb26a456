package com.evderio.app.andriod.data;

import java.util.List;
import java.util.Map;

/**
 * Pages through a list that is read from the local cache or from the server. Pages start at 1;
 * the one list that the adapter holds grows in place.
 */
public abstract class SimpleObtainData {

	private int page = 1;
	private int pageSize = 10;
	private List<Map<String, Object>> list;

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void nextPage() {
		page++;
	}

	public void reset() {
		page = 1;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	/** Appends to the list already handed out, or takes datas as the list when there is none. */
	public void addList(List<Map<String, Object>> datas) {
		if (list == null) {
			list = datas;
		} else if (datas != null) {
			list.addAll(datas);
		}
	}

	/** Reads the current page from the local cache. */
	public abstract void localData();

	/** Fetches the current page from the server. */
	public abstract void remoteData();
}
