/*
 * Wraps a list of PingjiaInfo comment records: the writer's avatar and user name, the text, its
 * creation time and nine picture slots, all as read-only Strings. PingjiaInfo is also the type of
 * the comment attached to a DingdanStatusInfo order, so changing its fields changes that model
 * too.
 */
package com.selnolin.model;

import java.util.List;

public class DianpuPingjiaData {
	private List<PingjiaInfo> info;

	public List<PingjiaInfo> getInfo() { return info; }

	public static class PingjiaInfo {
		private String avatar;
		private String user_name;
		private String content;
		private String create_time;
		private String img1;
		private String img2;
		private String img3;
		private String img4;
		private String img5;
		private String img6;
		private String img7;
		private String img8;
		private String img9;

		public String getAvatar() { return avatar; }
		public String getUser_name() { return user_name; }
		public String getContent() { return content; }
		public String getCreate_time() { return create_time; }
		public String getImg1() { return img1; }
		public String getImg2() { return img2; }
		public String getImg3() { return img3; }
		public String getImg4() { return img4; }
		public String getImg5() { return img5; }
		public String getImg6() { return img6; }
		public String getImg7() { return img7; }
		public String getImg8() { return img8; }
		public String getImg9() { return img9; }
	}
}
