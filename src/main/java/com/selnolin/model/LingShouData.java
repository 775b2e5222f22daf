/*
 * Serves only as a holder for the nested LingShouInfoData product line (name, first picture,
 * price, sales, count, amount as Strings), which both retail order models use for their product
 * lists.
 */
package com.selnolin.model;

public class LingShouData {

	public static class LingShouInfoData {
		private String prod_name;
		private String img1;
		private String price;
		private String sales;
		private String prod_count;
		private String amount;

		public String getProd_name() { return prod_name; }
		public String getImg1() { return img1; }
		public String getPrice() { return price; }
		public String getSales() { return sales; }
		public String getProd_count() { return prod_count; }
		public String getAmount() { return amount; }
	}
}
