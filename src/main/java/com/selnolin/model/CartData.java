/*
 * Holds a cart reply. Its info gives the total item count and total amount as strings, plus the
 * cart_info list of CartInfoData lines.
 */
package com.selnolin.model;

import java.util.ArrayList;

public class CartData {
	private CartInfo info;

	public CartInfo getInfo() { return info; }

	public static class CartInfo {
		private String total_num;
		private String total_amount;
		private ArrayList<CartInfoData> cart_info;

		public String getTotal_num() { return total_num; }
		public String getTotal_amount() { return total_amount; }
		public ArrayList<CartInfoData> getCart_info() { return cart_info; }
	}
}
