// Replacement (does the real work) for the pull-to-refresh fork cn.swu.pulltorefresh: the last refresh time, kept in preferences.
package cn.swu.pulltorefresh;

import android.content.Context;

public class RefreshTime {

	private static final String PREFS = "cn_swu_refresh_time", KEY = "refresh_time";

	public static String getRefreshTime(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}

	public static void setRefreshTime(Context context, String time) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, time).apply();
	}
}
