// Stand-in for the Rong IM cloud kit (io.rong.imkit): connection, user info and unread counts on the device; chats open ConversationActivity.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * getInstance() is null until init(). connect() answers on the main thread: onSuccess(token) for a
 * non-empty token, onTokenIncorrect() otherwise. A message from the cloud is simulated with
 * {@link #receiveMessage(String, String)}; the unread listener then hears the new count.
 */
public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	private static RongIM sInstance;
	private static UserInfoProvider sProvider;
	private static RongIMClient.ConnectionStatusListener sStatusListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, UserInfo> mUserCache = new HashMap<>();
	private final List<Runnable> mUserInfoWatchers = new ArrayList<>();
	private OnReceiveUnreadCountChangedListener mUnreadListener;
	private Conversation.ConversationType[] mUnreadTypes;

	/** Once per process start: a new start keeps nothing in memory from the last one. */
	public static void init(Context context) {
		RongIMClient.init(context);
		sInstance = new RongIM();
		sProvider = null;
		sStatusListener = null;
	}

	public static RongIM getInstance() {
		return sInstance;
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		sInstance.mHandler.post(() -> {
			if (TextUtils.isEmpty(token)) {
				callback.onTokenIncorrect();
				return;
			}
			sInstance.setStatus(ConnectionStatus.CONNECTED);
			// The kit passes the connected user's id here; this stub passes the token.
			callback.onSuccess(token);
		});
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		sStatusListener = listener;
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		// isCacheUserInfo is ignored; the kit caches the provider's answers when it is true.
		sProvider = provider;
	}

	public void disconnect() {
		setStatus(ConnectionStatus.DISCONNECTED);
	}

	private void setStatus(ConnectionStatus status) {
		if (sStatusListener != null) sStatusListener.onChanged(status);
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	/** Local messages carry no user info, so there is nothing to attach. */
	public void setMessageAttachedUserInfo(boolean attached) {
	}

	/** The shown conversation list re-reads the names, as the kit's own list does. */
	public void refreshUserInfoCache(UserInfo info) {
		mUserCache.put(info.getUserId(), info);
		for (Runnable r : new ArrayList<>(mUserInfoWatchers)) r.run();
	}

	/** For the conversation list while it is shown. */
	public void watchUserInfo(Runnable watcher, boolean watch) {
		if (watch) mUserInfoWatchers.add(watcher);
		else mUserInfoWatchers.remove(watcher);
	}

	/** The provider's answer, else the cache's; may be null. */
	public UserInfo getUserInfo(String userId) {
		UserInfo info = sProvider == null ? null : sProvider.getUserInfo(userId);
		return info != null ? info : mUserCache.get(userId);
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
				.appendQueryParameter("targetId", targetUserId).appendQueryParameter("title", title).build();
		// This is an explicit intent to this stub's activity; the kit sends an ACTION_VIEW intent
		// with the URI, which the app's own activity receives through its intent filter.
		Intent intent = new Intent(context, ConversationActivity.class).setData(uri);
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Counts unread messages of these conversation types; changes are posted to the main thread. */
	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
			Conversation.ConversationType... types) {
		mUnreadListener = listener;
		mUnreadTypes = types;
	}

	/** What the cloud does when fromUserId sends this device's user a private message. */
	public void receiveMessage(String fromUserId, String text) {
		getRongIMClient().insertMessage(Conversation.ConversationType.PRIVATE, fromUserId, false, text);
		notifyUnread();
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, String text) {
		getRongIMClient().insertMessage(type, targetId, true, text);
	}

	/** Marks the conversation read, as showing it does. */
	public void clearUnread(Conversation.ConversationType type, String targetId) {
		if (getRongIMClient().clearMessagesUnreadStatus(type, targetId)) notifyUnread();
	}

	private void notifyUnread() {
		if (mUnreadListener == null) return;
		final OnReceiveUnreadCountChangedListener listener = mUnreadListener;
		final int count = getRongIMClient().getUnreadCount(mUnreadTypes);
		mHandler.post(() -> listener.onMessageIncreased(count));
	}
}
