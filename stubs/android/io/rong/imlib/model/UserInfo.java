// Stand-in for the Rong IM cloud client (io.rong.imlib): a user's name (the portrait is not shown).
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

	private final String mUserId, mName;

	public UserInfo(String userId, String name, Uri portraitUri) {
		mUserId = userId;
		// Unlike the library, portraitUri is dropped.
		mName = name;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getName() {
		return mName;
	}
}
