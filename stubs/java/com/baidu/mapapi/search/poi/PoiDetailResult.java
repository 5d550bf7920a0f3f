// Stand-in for the Baidu POI search's detail result; the stand-in search offers no detail request, so none is ever made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	private final String name;
	private final String address;

	PoiDetailResult(ERRORNO error, String name, String address) {
		super(error);
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
