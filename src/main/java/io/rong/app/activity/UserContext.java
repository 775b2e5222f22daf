/*
 * Holds one instance, made by init; its setConnectionStatusListener registers a listener that
 * mirrors the IM connection state into MainActivity.isConnected.
 */
package io.rong.app.activity;

import android.content.Context;

import com.selnolin.activity.MainActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Keeps MainActivity.isConnected in step with the IM connection.
 */
public class UserContext {

	private static UserContext mInstance;

	/** Called by the application and again by MainActivity once connected. */
	public static void init(Context context) {
		// Each call replaces the instance, and getInstance returns null until init has run.
		mInstance = new UserContext();
	}

	public static UserContext getInstance() {
		return mInstance;
	}

	/** After a drop, MainActivity reconnects on its next restart because isConnected is false. */
	public void setConnectionStatusListener() {
		RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {

			@Override
			public void onChanged(ConnectionStatus status) {
				// Every status other than CONNECTED counts as not connected.
				MainActivity.isConnected = status == ConnectionStatus.CONNECTED;
			}
		});
	}
}
