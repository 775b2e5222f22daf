/*
 * Holds the info list of a bulletin reply. Each BulletinInfo carries id, title, content and
 * creation time as strings, and is Serializable so a single entry can be passed in an Intent.
 */
package com.selnolin.model;

import java.io.Serializable;
import java.util.List;

public class BulletinData {
	private List<BulletinInfo> info;

	public List<BulletinInfo> getInfo() { return info; }

	public static class BulletinInfo implements Serializable {
		private String id;
		private String title;
		private String content;
		private String create_time;

		public String getId() { return id; }
		public String getTitle() { return title; }
		public String getContent() { return content; }
		public String getCreate_time() { return create_time; }
	}
}
