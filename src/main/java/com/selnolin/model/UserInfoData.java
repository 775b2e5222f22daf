/*
 * Wraps one TelInfo that holds a single platform_tel String and, in common_tel, a list of shop
 * name and hotline pairs.
 */
package com.selnolin.model;

import java.util.List;

public class UserInfoData {
	private TelInfo info;

	public TelInfo getInfo() { return info; }

	public static class TelInfo {
		private String platform_tel;
		private List<UserInfo> common_tel;

		public String getPlatform_tel() { return platform_tel; }
		public List<UserInfo> getCommon_tel() { return common_tel; }
	}

	/**
	 * The shop name and hotline pair used by common_tel.
	 */
	public static class UserInfo {
		private String shop_name;
		private String hotline;

		public String getShop_name() { return shop_name; }
		public String getHotline() { return hotline; }
	}
}
