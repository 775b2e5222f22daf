/*
 * Each entry pairs an order_no with its own sub_order_no and creation time, and adds status, shop
 * name and logo, the delivery_fee and free_delivery_amount, and a product list. The products use
 * LingShouData.LingShouInfoData, the same line type DingdanStatusData uses, so both order views
 * share one product shape.
 */
package com.selnolin.model;

import java.util.List;

/** Reply of myOrderList: the user's retail sub-orders, one page. */
public class DingdanLingshouData {
	private List<DingdanLingshouInfo> info;

	public List<DingdanLingshouInfo> getInfo() { return info; }

	public static class DingdanLingshouInfo {
		private String order_no;
		private String sub_order_no;
		private String sub_create_time;
		private String status;
		private String shop_name;
		private String logo;
		/**
		 * Both amounts are Strings, so any comparison between them needs parsing first.
		 */
		private String delivery_fee;
		private String free_delivery_amount;
		private List<LingShouData.LingShouInfoData> prods;

		public String getOrder_no() { return order_no; }
		public String getSub_order_no() { return sub_order_no; }
		public String getSub_create_time() { return sub_create_time; }
		public String getStatus() { return status; }
		public String getShop_name() { return shop_name; }
		public String getLogo() { return logo; }
		public String getDelivery_fee() { return delivery_fee; }
		public String getFree_delivery_amount() { return free_delivery_amount; }
		public List<LingShouData.LingShouInfoData> getProds() { return prods; }
	}
}
