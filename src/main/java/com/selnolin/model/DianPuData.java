/*
 * Holds the info list of a shop-list reply. Each DianPuInfo has DetailData's shop fields except
 * shop_id, shop_type, hotline and serve_item, all as strings. Unlike DetailData, DianPuInfo
 * doesn't implement Serializable, so an entry can't be put into an Intent as a Serializable extra.
 */
package com.selnolin.model;

import java.util.List;

public class DianPuData {
	private List<DianPuInfo> info;

	public List<DianPuInfo> getInfo() { return info; }

	public static class DianPuInfo {
		private String id;
		private String shop_name;
		private String shop_user_id;
		private String is_open_chat;
		private String logo;
		private String rating;
		private String summary;
		private String address;
		private String distance;
		private String notice;
		private String delivery_fee;
		private String free_delivery_amount;
		/**
		 * The digits 1 to 3 name which of the start/end pairs below are in use, as with
		 * DetailData's business_hour.
		 */
		private String business_hour;
		private String business_start_hour1;
		private String business_end_hour1;
		private String business_start_hour2;
		private String business_end_hour2;
		private String business_start_hour3;
		private String business_end_hour3;
		/**
		 * This field and off_on_sunday use the same values as DetailData's day-off fields.
		 */
		private String off_on_saturday;
		private String off_on_sunday;
		private String status;

		public String getId() { return id; }
		public String getShop_name() { return shop_name; }
		public String getShop_user_id() { return shop_user_id; }
		public String getIs_open_chat() { return is_open_chat; }
		public String getLogo() { return logo; }
		public String getRating() { return rating; }
		public String getSummary() { return summary; }
		public String getAddress() { return address; }
		public String getDistance() { return distance; }
		public String getNotice() { return notice; }
		public String getDelivery_fee() { return delivery_fee; }
		public String getFree_delivery_amount() { return free_delivery_amount; }
		public String getBusiness_hour() { return business_hour; }
		public String getBusiness_start_hour1() { return business_start_hour1; }
		public String getBusiness_end_hour1() { return business_end_hour1; }
		public String getBusiness_start_hour2() { return business_start_hour2; }
		public String getBusiness_end_hour2() { return business_end_hour2; }
		public String getBusiness_start_hour3() { return business_start_hour3; }
		public String getBusiness_end_hour3() { return business_end_hour3; }
		public String getOff_on_saturday() { return off_on_saturday; }
		public String getOff_on_sunday() { return off_on_sunday; }
		public String getStatus() { return status; }
	}
}
