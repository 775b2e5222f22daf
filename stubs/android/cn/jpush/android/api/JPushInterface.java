// Stand-in for the JPush push cloud (cn.jpush.android.api): keeps the alias and whether push is stopped, in preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/** Stores the alias and answers gotResult(0, alias, null) at once. */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		prefs(context).edit().putString("alias", alias).apply();
		if (callback != null) callback.gotResult(0, alias, null);
	}

	public static String getAlias(Context context) {
		return prefs(context).getString("alias", "");
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
	}
}
