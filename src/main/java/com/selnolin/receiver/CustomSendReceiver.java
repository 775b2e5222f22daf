/*
 * Acts on one broadcast action only and ignores every other Intent. It reads the static isAlive
 * flag but never writes it.
 */
package com.selnolin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnolin.activity.MainActivity;
import com.selnolin.activity.WelcomeActivity;

/**
 * Opens the app when a push notification is tapped: MainActivity while it is alive, otherwise
 * the app starts from WelcomeActivity.
 */
public class CustomSendReceiver extends BroadcastReceiver {

	/** True while MainActivity is running. */
	public static boolean isAlive;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Intent i = new Intent(context, isAlive ? MainActivity.class : WelcomeActivity.class);
			// NEW_TASK is needed because a receiver's Context is not an Activity. CLEAR_TOP with
			// SINGLE_TOP reuses an existing instance of the target and clears the screens above it
			// instead of stacking a copy.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(i);
		}
	}
}
