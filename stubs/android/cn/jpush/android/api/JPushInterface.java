// Stand-in for the JPush push cloud (cn.jpush.android.api): accepts the alias and the stop and resume calls; nothing is pushed.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/** Answers gotResult(0, alias, null) at once. */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		// Calls back at once with 0; JPush answers asynchronously.
		if (callback != null) callback.gotResult(0, alias, null);
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}
}
