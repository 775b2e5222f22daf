// Stand-in for the Baidu location SDK (com.baidu.location): a network fix read from system properties.
package com.baidu.location;

/**
 * Properties (defaults match the stub server's seed data): muzhi.lat (30.5728), muzhi.lng (104.0668),
 * muzhi.province (四川省), muzhi.city (成都市), muzhi.district (武侯区), muzhi.addr (四川省成都市武侯区天府大道).
 */
public class BDLocation {

	public static final int TypeNetWorkLocation = 161;

	private final double mLat = Double.parseDouble(System.getProperty("muzhi.lat", "30.5728"));
	private final double mLng = Double.parseDouble(System.getProperty("muzhi.lng", "104.0668"));
	private final String mProvince = System.getProperty("muzhi.province", "四川省");
	private final String mCity = System.getProperty("muzhi.city", "成都市");
	private final String mDistrict = System.getProperty("muzhi.district", "武侯区");
	private final String mAddr = System.getProperty("muzhi.addr", "四川省成都市武侯区天府大道");

	/**
	 * Fixed at 161 here; the SDK reports each fix's actual type.
	 */
	public int getLocType() {
		return TypeNetWorkLocation;
	}

	/** A fix from wifi. */
	public String getNetworkLocationType() {
		return "wf";
	}

	public double getLatitude() {
		return mLat;
	}

	public double getLongitude() {
		return mLng;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getAddrStr() {
		return mAddr;
	}
}
