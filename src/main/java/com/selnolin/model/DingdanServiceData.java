/*
 * Wraps a list of service sub-orders, each with order numbers and creation time, shop identity and
 * contact fields, comment flag, memo, send time, a delivery address and items that carry only a
 * name. Status is the one field with a setter, so an entry's status can be changed in place
 * without building a new object.
 */
package com.selnolin.model;

import java.util.List;

public class DingdanServiceData {
	private List<DingdanServiceInfo> info;

	public List<DingdanServiceInfo> getInfo() { return info; }

	public static class DingdanServiceInfo {
		private String status;
		private String order_no;
		private String sub_order_no;
		private String sub_create_time;
		private String shop_id;
		private String shop_name;
		private String shop_user_id;
		private String is_open_chat;
		private String logo;
		private String hotline;
		private String is_comment;
		private String memo;
		private String send_time;
		private List<DingdanServiceInfoData> items;
		private AddressInfo delivery_address;

		public String getStatus() { return status; }
		/**
		 * Changes only this object; nothing in this class sends the new value anywhere.
		 */
		public void setStatus(String status) { this.status = status; }
		public String getOrder_no() { return order_no; }
		public String getSub_order_no() { return sub_order_no; }
		public String getSub_create_time() { return sub_create_time; }
		public String getShop_id() { return shop_id; }
		public String getShop_name() { return shop_name; }
		public String getShop_user_id() { return shop_user_id; }
		public String getIs_open_chat() { return is_open_chat; }
		public String getLogo() { return logo; }
		public String getHotline() { return hotline; }
		public String getIs_comment() { return is_comment; }
		public String getMemo() { return memo; }
		public String getSend_time() { return send_time; }
		public List<DingdanServiceInfoData> getItems() { return items; }
		public AddressInfo getDelivery_address() { return delivery_address; }
	}

	/**
	 * This item shape is reused by ServiceStatusData for its items list.
	 */
	public static class DingdanServiceInfoData {
		private String item_name;

		public String getItem_name() { return item_name; }
	}
}
