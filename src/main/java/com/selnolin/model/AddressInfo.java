/*
 * One saved delivery address: contact name, mobile, address, house number, default flag,
 * community, coordinates and sex, all stored as the strings received. It implements Serializable,
 * so an entry can be put into an Intent as an extra. Name, mobile, address, house number and the
 * default flag have setters for editing. id, community, coordinates and sex can only be read after
 * parsing.
 */
package com.selnolin.model;

import java.io.Serializable;

public class AddressInfo implements Serializable {
	private String id;
	private String real_name;
	private String mobile;
	private String address;
	private String house_number;
	private String is_default;
	private String community;
	private String latitude;
	private String longitude;
	private String sex;

	public String getId() { return id; }
	public String getReal_name() { return real_name; }
	public void setReal_name(String real_name) { this.real_name = real_name; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getHouse_number() { return house_number; }
	public void setHouse_number(String house_number) { this.house_number = house_number; }
	public String getIs_default() { return is_default; }
	public void setIs_default(String is_default) { this.is_default = is_default; }
	public String getCommunity() { return community; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public String getSex() { return sex; }
}
