// Stand-in for the Baidu location SDK's fix: latitude, longitude and city; without a fix both coordinates are Double.MIN_VALUE and the city is null.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	/** The fix a device reports when it has none. */
	static BDLocation noFix() {
		return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}
