/*
 * Holds the info list of an address-list reply as AddressInfo entries.
 */
package com.selnolin.model;

import java.util.List;

public class AddressData {
	private List<AddressInfo> info;

	public List<AddressInfo> getInfo() { return info; }
}
