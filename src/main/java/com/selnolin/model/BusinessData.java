/*
 * Holds the info list of a class reply. Each BusinessInfo gives a class's id, name and icon, which
 * ServiceAdapter and ServiceWAdapter read.
 */
package com.selnolin.model;

import java.util.List;

public class BusinessData {
	private List<BusinessInfo> info;

	public List<BusinessInfo> getInfo() { return info; }

	public static class BusinessInfo {
		private String id;
		private String class_name;
		private String icon;

		public String getId() { return id; }
		public String getClass_name() { return class_name; }
		public String getIcon() { return icon; }
	}
}
