/*
 * Wraps the cart as a list of shops, each with its name, logo and the cart lines for that shop.
 * Both levels are Serializable, so a shop with its lines can travel between screens in an extra.
 * They also carry the only mutable state in the cart: a shop's line list can be replaced, and each
 * line's count and checked flag can be changed in place.
 */
package com.selnolin.model;

import java.io.Serializable;
import java.util.List;

public class ShoppingCartData {
	private List<ShoppingCartInfo> info;

	public List<ShoppingCartInfo> getInfo() { return info; }

	public static class ShoppingCartInfo implements Serializable {
		private String shop_name;
		private String logo;
		private List<ShoppingCartInfoData> prod_info;

		public String getShop_name() { return shop_name; }
		public String getLogo() { return logo; }
		public List<ShoppingCartInfoData> getProd_info() { return prod_info; }
		public void setProd_info(List<ShoppingCartInfoData> prod_info) { this.prod_info = prod_info; }
	}

	public static class ShoppingCartInfoData implements Serializable {
		private String prod_id;
		private String shop_id;
		private String prod_name;
		private String prod_img1;
		private String price;
		private String unit;
		private String sales;
		private String prod_count;
		/**
		 * A primitive boolean, so each line starts unchecked; this class only stores the flag.
		 */
		private boolean checked;

		public String getProd_id() { return prod_id; }
		public String getShop_id() { return shop_id; }
		public String getProd_name() { return prod_name; }
		public String getProd_img1() { return prod_img1; }
		public String getPrice() { return price; }
		public String getUnit() { return unit; }
		public String getSales() { return sales; }
		public String getProd_count() { return prod_count; }
		public void setProd_count(String prod_count) { this.prod_count = prod_count; }
		public boolean isChecked() { return checked; }
		public void setChecked(boolean checked) { this.checked = checked; }
	}
}
