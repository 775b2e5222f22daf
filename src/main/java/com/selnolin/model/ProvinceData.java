/*
 * Wraps a list of id and name pairs as read-only Strings; the list is null until filled.
 */
package com.selnolin.model;

import java.util.List;

public class ProvinceData {
	private List<ProvinceInfo> info;

	public List<ProvinceInfo> getInfo() { return info; }

	public static class ProvinceInfo {
		private String id;
		private String name;

		public String getId() { return id; }
		public String getName() { return name; }
	}
}
