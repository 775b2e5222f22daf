// Stand-in for the Rong IM cloud client (io.rong.imlib): a conversation with one target, kept on the device.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

	public enum ConversationType {
		/**
		 * These are four of the library's types; others, such as CHATROOM, are missing.
		 */
		PRIVATE, GROUP, DISCUSSION, SYSTEM;

		/** The lower-case name used in rong:// URIs, e.g. "private". */
		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}

	private final String mTargetId;
	private final Message mLatest;
	private final int mUnread;

	public Conversation(String targetId, Message latest, int unread) {
		mTargetId = targetId;
		mLatest = latest;
		mUnread = unread;
	}

	public String getTargetId() {
		return mTargetId;
	}

	public Message getLatestMessage() {
		return mLatest;
	}

	public int getUnreadMessageCount() {
		return mUnread;
	}
}
