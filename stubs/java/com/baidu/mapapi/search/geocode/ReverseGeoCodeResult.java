// Stand-in for the Baidu geocoder's reverse result: the nearest known place's address and its parts, and the known places of that city nearby.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	/** The parts of an address. */
	public static class AddressComponent {
		public String city;
		public String district;
		public String street;
	}

	private final String address;
	private final AddressComponent addressDetail;
	private final List<PoiInfo> poiList;

	ReverseGeoCodeResult(ERRORNO error, String address, AddressComponent addressDetail, List<PoiInfo> poiList) {
		super(error);
		this.address = address;
		this.addressDetail = addressDetail;
		this.poiList = poiList;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
