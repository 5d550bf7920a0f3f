// Part of the Baidu search stand-in (no SDK counterpart): the short list of places in places.txt, searched by city and keyword and by distance.
package com.baidu.mapapi.search.core;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Reads places.txt next to this class on the classpath once.
 */
public final class PlaceBook {

	private static final String TAG = "PlaceBook";
	private static final String DATA = "places.txt";

	/** One line of places.txt. */
	public static final class Place {
		public final String city;
		public final String district;
		public final String street;
		public final String name;
		public final String address;
		public final LatLng location;

		Place(String city, String district, String street, String name, String address, LatLng location) {
			this.city = city;
			this.district = district;
			this.street = street;
			this.name = name;
			this.address = address;
			this.location = location;
		}

		public PoiInfo toPoiInfo() {
			PoiInfo info = new PoiInfo();
			info.name = name;
			info.address = address;
			info.location = location;
			return info;
		}
	}

	private static List<Place> places;

	private PlaceBook() {
	}

	public static synchronized List<Place> all() {
		if (places == null) {
			places = Collections.unmodifiableList(load());
		}
		return places;
	}

	/** True when city is null or empty, or names the same city as placeCity, with or without the 市 suffix. */
	public static boolean sameCity(String city, String placeCity) {
		if (city == null || city.trim().length() == 0) {
			return true;
		}
		return bare(city).equals(bare(placeCity));
	}

	/** Places whose name or address contains keyword (ignoring case), in file order; city null means any city. */
	public static List<Place> search(String city, String keyword) {
		List<Place> found = new ArrayList<Place>();
		if (keyword == null || keyword.trim().length() == 0) {
			return found;
		}
		String key = keyword.trim().toLowerCase(Locale.ROOT);
		for (Place p : all()) {
			if (sameCity(city, p.city)
					&& (p.name.toLowerCase(Locale.ROOT).contains(key)
							|| p.address.toLowerCase(Locale.ROOT).contains(key))) {
				found.add(p);
			}
		}
		return found;
	}

	/** All places sorted by distance from point, nearest first. */
	public static List<Place> byDistance(final LatLng point) {
		List<Place> sorted = new ArrayList<Place>(all());
		Collections.sort(sorted, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distanceMeters(point, a.location), distanceMeters(point, b.location));
			}
		});
		return sorted;
	}

	/** Great-circle distance in metres. */
	public static double distanceMeters(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	private static String bare(String city) {
		String c = city == null ? "" : city.trim();
		if (c.endsWith("市")) {
			c = c.substring(0, c.length() - 1);
		}
		return c;
	}

	private static List<Place> load() {
		List<Place> list = new ArrayList<Place>();
		InputStream in = PlaceBook.class.getResourceAsStream(DATA);
		BufferedReader reader = null;
		try {
			if (in == null) {
				Log.w(TAG, DATA + " not found; no places known");
				return list;
			}
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			int number = 0;
			while ((line = reader.readLine()) != null) {
				number++;
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				if (f.length != 7) {
					Log.w(TAG, DATA + ":" + number + ": expected 7 tab-separated fields");
					continue;
				}
				try {
					LatLng at = new LatLng(Double.parseDouble(f[5].trim()), Double.parseDouble(f[6].trim()));
					list.add(new Place(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(), at));
				} catch (NumberFormatException e) {
					Log.w(TAG, DATA + ":" + number + ": bad latitude or longitude");
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + DATA, e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				} else if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
		}
		return list;
	}
}
