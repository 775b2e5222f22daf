/*
 * One comment on a notice: the writer's avatar and name, the text and its creation time, all as
 * read-only Strings.
 */
package com.selnolin.model;

public class GonggaoDetailComment {
	private String avatar;
	private String user_name;
	private String content;
	private String create_time;

	public String getAvatar() { return avatar; }
	public String getUser_name() { return user_name; }
	public String getContent() { return content; }
	public String getCreate_time() { return create_time; }
}
