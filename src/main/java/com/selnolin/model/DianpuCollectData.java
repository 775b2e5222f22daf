/*
 * Wraps a list of DetailData entries, handed out as stored, not copied.
 */
package com.selnolin.model;

import java.util.List;

public class DianpuCollectData {
	private List<DetailData> info;

	public List<DetailData> getInfo() { return info; }
}
