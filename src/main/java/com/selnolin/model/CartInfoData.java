/*
 * One cart line: a product id and its count, both strings. Setters let a line be changed after
 * parsing.
 */
package com.selnolin.model;

public class CartInfoData {
	private String prod_id;
	private String prod_count;

	public String getProd_id() { return prod_id; }
	public void setProd_id(String prod_id) { this.prod_id = prod_id; }
	public String getProd_count() { return prod_count; }
	public void setProd_count(String prod_count) { this.prod_count = prod_count; }
}
