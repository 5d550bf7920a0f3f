// Stand-in for the Baidu location SDK's request settings; the stand-in client keeps them but the reported position comes from location.properties.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private boolean needAddress;
	private String coorType;
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
