// Stand-in for the Umeng share SDK's platform list: the four platforms the share panel offers, each with the label it shows.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信好友"),
	WEIXIN_CIRCLE("微信朋友圈"),
	QQ("QQ好友"),
	QZONE("QQ空间");

	private final String label;

	private SHARE_MEDIA(String label) {
		this.label = label;
	}

	/** The name the share panel shows for this platform. */
	public String getLabel() {
		return label;
	}
}
