// Stand-in for the Baidu location options: keeps the settings it is given.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;
	private String coorType;
	private boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
