/*
 * Wraps a list of id and class_name pairs, both Strings, with the list handed out as stored.
 */
package com.selnolin.model;

import java.util.List;

public class DianpuTypeData {
	private List<DianpuTypeInfo> info;

	public List<DianpuTypeInfo> getInfo() { return info; }

	public static class DianpuTypeInfo {
		private String id;
		private String class_name;

		public String getId() { return id; }
		public String getClass_name() { return class_name; }
	}
}
