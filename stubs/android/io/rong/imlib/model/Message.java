// Stand-in for the Rong IM cloud client (io.rong.imlib): one text message kept on the device.
package io.rong.imlib.model;

public class Message {

	private final String mTargetId, mText;
	private final boolean mSend;
	private final long mSentTime;

	public Message(String targetId, boolean send, String text, long sentTime) {
		mTargetId = targetId;
		mSend = send;
		mText = text;
		mSentTime = sentTime;
	}

	public String getTargetId() {
		return mTargetId;
	}

	/** True when this device's user sent it, false when it came from the target. */
	public boolean isSend() {
		// The library tells this by getMessageDirection instead.
		return mSend;
	}

	public String getText() {
		return mText;
	}

	public long getSentTime() {
		return mSentTime;
	}
}
