/*
 * Wraps one record rather than a list. The record's type inherits every GongGaoInfo field and adds
 * a comment list.
 */
package com.selnolin.model;

import java.util.List;

/** Reply of getNoticeDetail: one notice, as in the notice list, plus its comments. */
public class GonggaoDetailData {
	private GonggaoDetailInfo info;

	public GonggaoDetailInfo getInfo() { return info; }

	public static class GonggaoDetailInfo extends GongGaoData.GongGaoInfo {
		private List<GonggaoDetailComment> comments;

		public List<GonggaoDetailComment> getComments() { return comments; }
	}
}
