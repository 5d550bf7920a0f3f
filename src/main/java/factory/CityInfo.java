package factory;

/**
 * The city the user works in, as stored in the usercityinfo table of usercityinfo.db (see
 * CitySqliteCRUD). A CityInfo read from an empty table has every field null.
 */
public class CityInfo {
	private String userId, cityName, citycode, lat, lng;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
