/*
 * Holds the info list of a community reply; each CommunityInfo is one community's id and name.
 */
package com.selnolin.model;

import java.util.List;

public class CommunityData {
	private List<CommunityInfo> info;

	public List<CommunityInfo> getInfo() { return info; }

	public static class CommunityInfo {
		private String id;
		private String name;

		public String getId() { return id; }
		public String getName() { return name; }
	}
}
