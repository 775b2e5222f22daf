// Stand-in for the Baidu location SDK (com.baidu.location): the device's position, from settings (see BDLocation).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Each start() posts one fix to the main thread for the registered listeners; stop() drops a fix not yet delivered. */
public class LocationClient {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<>();
	private final Runnable mDeliver = () -> {
		BDLocation location = new BDLocation();
		for (BDLocationListener l : new ArrayList<>(mListeners)) {
			l.onReceiveLocation(location);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		// Posts exactly one fix whatever the options; the SDK can repeat at a scan interval.
		mHandler.post(mDeliver);
	}

	public void stop() {
		mHandler.removeCallbacks(mDeliver);
	}
}
