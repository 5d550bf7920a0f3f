// Stand-in for the Baidu geocoder's forward result; the stand-in geocoder only reverse-geocodes, so none is ever made.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	GeoCodeResult(ERRORNO error) {
		super(error);
	}
}
