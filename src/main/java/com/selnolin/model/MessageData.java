/*
 * Wraps a list of id, nick_name and avatar triples, all read-only Strings, with the list handed
 * out as stored.
 */
package com.selnolin.model;

import java.util.List;

public class MessageData {
	private List<MessageInfo> info;

	public List<MessageInfo> getInfo() { return info; }

	public static class MessageInfo {
		private String id;
		private String nick_name;
		private String avatar;

		public String getId() { return id; }
		public String getNick_name() { return nick_name; }
		public String getAvatar() { return avatar; }
	}
}
