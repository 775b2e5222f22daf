/*
 * Wraps a list of DianpuDetailInfo records, each describing one product with its shop:
 * identifiers, names, price, unit, sales, stock, description, collect time, opening hours, weekend
 * flags, status and nine picture slots. Every value except count is a String, so callers parse
 * numbers and times themselves and must cope with null. The list is returned as stored and stays
 * null until something fills it.
 */
package com.selnolin.model;

import java.io.Serializable;
import java.util.List;

public class DianpuDetailData {
	private List<DianpuDetailInfo> info;

	public List<DianpuDetailInfo> getInfo() { return info; }

	/**
	 * Serializable, so a whole record can travel in an Intent or Bundle extra; its fields are only
	 * Strings and an int, so nothing else needs to be serializable.
	 */
	public static class DianpuDetailInfo implements Serializable {
		private String id;
		private String prod_id;
		private String shop_id;
		private String shop_name;
		private String shop_user_id;
		private String is_open_chat;
		private String prod_name;
		private String price;
		private String unit;
		private String sales;
		private String inventory;
		private String description;
		private String collect_time;
		private String business_hour;
		/**
		 * Three numbered start/end pairs sit beside business_hour; nothing here checks that a
		 * start precedes its end.
		 */
		private String business_start_hour1;
		private String business_end_hour1;
		private String business_start_hour2;
		private String business_end_hour2;
		private String business_start_hour3;
		private String business_end_hour3;
		private String off_on_saturday;
		private String off_on_sunday;
		private String status;
		/**
		 * Nine fixed slots rather than a list; each may be null, so display code checks every
		 * slot.
		 */
		private String img1;
		private String img2;
		private String img3;
		private String img4;
		private String img5;
		private String img6;
		private String img7;
		private String img8;
		private String img9;
		/**
		 * A primitive int, so it starts at 0 rather than null, and it is the only field with a
		 * setter.
		 */
		private int count;

		public String getId() { return id; }
		public String getProd_id() { return prod_id; }
		public String getShop_id() { return shop_id; }
		public String getShop_name() { return shop_name; }
		public String getShop_user_id() { return shop_user_id; }
		public String getIs_open_chat() { return is_open_chat; }
		public String getProd_name() { return prod_name; }
		public String getPrice() { return price; }
		public String getUnit() { return unit; }
		public String getSales() { return sales; }
		public String getInventory() { return inventory; }
		public String getDescription() { return description; }
		public String getCollect_time() { return collect_time; }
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
		public String getImg1() { return img1; }
		public String getImg2() { return img2; }
		public String getImg3() { return img3; }
		public String getImg4() { return img4; }
		public String getImg5() { return img5; }
		public String getImg6() { return img6; }
		public String getImg7() { return img7; }
		public String getImg8() { return img8; }
		public String getImg9() { return img9; }
		public int getCount() { return count; }
		public void setCount(int count) { this.count = count; }
	}
}
