/*
 * Wraps the single record for a logged-in user: id and token, mobile, nickname, avatar, cart
 * product count and amount, and the chosen province, city, district and community, each given as a
 * name plus an id, along with a nested AddressInfo. Every value is a read-only String, so a
 * changed nickname or region has to be kept elsewhere or arrive in a new LoginData.
 */
package com.selnolin.model;

public class LoginData {
	private LoginInfo info;

	public LoginInfo getInfo() { return info; }

	public static class LoginInfo {
		private String id;
		private String token;
		private String mobile;
		private String nick_name;
		private String avatar;
		private String cart_prod_count;
		private String cart_amount;
		private String province;
		private String province_id;
		private String city;
		private String city_id;
		private String district;
		private String district_id;
		private String community;
		private String community_id;
		private AddressInfo address;

		public String getId() { return id; }
		public String getToken() { return token; }
		public String getMobile() { return mobile; }
		public String getNick_name() { return nick_name; }
		public String getAvatar() { return avatar; }
		public String getCart_prod_count() { return cart_prod_count; }
		public String getCart_amount() { return cart_amount; }
		public String getProvince() { return province; }
		public String getProvince_id() { return province_id; }
		public String getCity() { return city; }
		public String getCity_id() { return city_id; }
		public String getDistrict() { return district; }
		public String getDistrict_id() { return district_id; }
		public String getCommunity() { return community; }
		public String getCommunity_id() { return community_id; }
		public AddressInfo getAddress() { return address; }
	}
}
