// Stand-in for the Baidu map SDK (com.baidu.mapapi): nothing needs setting up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Empty here, unlike the map SDK's set-up.
	 */
	public static void initialize(Context context) {
	}
}
