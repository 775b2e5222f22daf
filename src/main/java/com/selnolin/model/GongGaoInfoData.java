/*
 * Holds one user name that can be read and written; GongGaoInfo keeps a list of these as its
 * praisers.
 */
package com.selnolin.model;

public class GongGaoInfoData {
	private String user_name;

	public String getUser_name() { return user_name; }
	public void setUser_name(String user_name) { this.user_name = user_name; }
}
