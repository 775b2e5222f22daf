// Stand-in for the Baidu location SDK (com.baidu.location): request options; the stand-in's fix does not depend on them.
package com.baidu.location;

public class LocationClientOption {

	public static final int GpsFirst = 1;

	/**
	 * This and the setters below store nothing.
	 */
	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}
}
