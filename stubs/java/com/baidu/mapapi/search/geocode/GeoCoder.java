// Stand-in for the Baidu geocoder: reverse-geocodes to the nearest place in places.txt, answering later on the main thread to the listener set by then.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceBook;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The result is posted to the main looper and goes to the listener set when it runs, so a
 * listener set just after reverseGeoCode still gets it. A point farther than MAX_DISTANCE_METERS
 * from every known place gets RESULT_NOT_FOUND with no address.
 */
public class GeoCoder {

	static final double MAX_DISTANCE_METERS = 50000;
	static final int MAX_NEARBY = 10;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		final ReverseGeoCodeResult result = describe(option.location);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener l = listener;
				if (l != null) {
					l.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	private static ReverseGeoCodeResult describe(LatLng point) {
		List<PlaceBook.Place> sorted = PlaceBook.byDistance(point);
		if (sorted.isEmpty() || PlaceBook.distanceMeters(point, sorted.get(0).location) > MAX_DISTANCE_METERS) {
			return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null,
					new ArrayList<PoiInfo>());
		}
		PlaceBook.Place nearest = sorted.get(0);
		ReverseGeoCodeResult.AddressComponent parts = new ReverseGeoCodeResult.AddressComponent();
		parts.city = nearest.city;
		parts.district = nearest.district;
		parts.street = nearest.street;
		List<PoiInfo> nearby = new ArrayList<PoiInfo>();
		for (PlaceBook.Place p : sorted) {
			if (nearby.size() >= MAX_NEARBY) {
				break;
			}
			if (PlaceBook.sameCity(nearest.city, p.city)) {
				nearby.add(p.toPoiInfo());
			}
		}
		return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, nearest.address, parts, nearby);
	}
}
