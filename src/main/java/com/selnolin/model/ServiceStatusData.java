/*
 * Wraps a list of detailed service sub-order records: step timestamps, comment flag, shop identity
 * and contact, send time and memo, plus delivery staff, delivery address and named items. It
 * mirrors DingdanStatusData.DingdanStatusInfo without fees, payment type, comment or products. It
 * borrows that file's StaffInfo and DingdanServiceData's item type instead of declaring its own,
 * so changes there reach this model too.
 */
package com.selnolin.model;

import java.util.List;

public class ServiceStatusData {
	private List<ServiceStatusInfo> info;

	public List<ServiceStatusInfo> getInfo() { return info; }

	public static class ServiceStatusInfo {
		private String sub_order_no;
		private String sub_create_time;
		private String status;
		private String receive_time;
		private String delivery_time;
		private String finish_time;
		private String is_comment;
		private String shop_id;
		private String shop_name;
		private String shop_user_id;
		private String is_open_chat;
		private String logo;
		private String hotline;
		private String send_time;
		private String memo;
		/**
		 * These nested fields have no default and may be null; check them before reading staff,
		 * address or items.
		 */
		private DingdanStatusData.StaffInfo delivery_staff_info;
		private AddressInfo delivery_address;
		private List<DingdanServiceData.DingdanServiceInfoData> items;

		public String getSub_order_no() { return sub_order_no; }
		public String getSub_create_time() { return sub_create_time; }
		public String getStatus() { return status; }
		public String getReceive_time() { return receive_time; }
		public String getDelivery_time() { return delivery_time; }
		public String getFinish_time() { return finish_time; }
		public String getIs_comment() { return is_comment; }
		public String getShop_id() { return shop_id; }
		public String getShop_name() { return shop_name; }
		public String getShop_user_id() { return shop_user_id; }
		public String getIs_open_chat() { return is_open_chat; }
		public String getLogo() { return logo; }
		public String getHotline() { return hotline; }
		public String getSend_time() { return send_time; }
		public String getMemo() { return memo; }
		public DingdanStatusData.StaffInfo getDelivery_staff_info() { return delivery_staff_info; }
		public AddressInfo getDelivery_address() { return delivery_address; }
		public List<DingdanServiceData.DingdanServiceInfoData> getItems() { return items; }
	}
}
