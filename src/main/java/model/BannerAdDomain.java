package model;

/**
 * One banner of the home page: the image to show and the page a tap opens.
 */
public class BannerAdDomain {
	private String id;
	private String imgUrl;
	private String targetUrl;
	/** True for an advert, false for a plain banner. */
	private boolean isAd;

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}
}
