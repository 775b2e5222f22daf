/*
 * Wraps a list of notice records: id, type, author user id and logo, title, publisher, content,
 * creation time, nine picture slots, a praise_status and the list of users who praised the notice.
 * praise_status is an int with a setter, so it can be changed in place. GonggaoDetailData extends
 * GongGaoInfo, so any field added here also appears in the detail model.
 */
package com.selnolin.model;

import java.util.List;

public class GongGaoData {
	private List<GongGaoInfo> info;

	public List<GongGaoInfo> getInfo() { return info; }

	public static class GongGaoInfo {
		private String id;
		private String notice_type;
		private String user_id;
		private String logo;
		private String title;
		private String publisher;
		private String content;
		private String create_time;
		/**
		 * Primitive, so it reads 0 when never set; setting it leaves the praisers list untouched.
		 */
		private int praise_status;
		private List<GongGaoInfoData> praisers;
		private String img1;
		private String img2;
		private String img3;
		private String img4;
		private String img5;
		private String img6;
		private String img7;
		private String img8;
		private String img9;

		public String getId() { return id; }
		public String getNotice_type() { return notice_type; }
		public String getUser_id() { return user_id; }
		public String getLogo() { return logo; }
		public String getTitle() { return title; }
		public String getPublisher() { return publisher; }
		public String getContent() { return content; }
		public String getCreate_time() { return create_time; }
		public int getPraise_status() { return praise_status; }
		public void setPraise_status(int praise_status) { this.praise_status = praise_status; }
		public List<GongGaoInfoData> getPraisers() { return praisers; }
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
