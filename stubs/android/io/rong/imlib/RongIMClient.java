// Stand-in for the Rong IM cloud client (io.rong.imlib): conversations and messages kept on the device, in preferences.
package io.rong.imlib;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** Messages are stored oldest first; one conversation per type and target. */
public class RongIMClient {

	/** The stand-in never fails with an error code: an empty token is answered by onTokenIncorrect. */
	public enum ErrorCode {
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			/**
			 * There are only two states here; the client also reports states such as connecting,
			 * network unavailable and kicked offline.
			 */
			CONNECTED, DISCONNECTED
		}

		void onChanged(ConnectionStatus status);
	}

	private static RongIMClient sInstance;
	private final SharedPreferences mPrefs;

	private RongIMClient(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences("rong_im_stand_in", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		sInstance = new RongIMClient(context);
	}

	public static RongIMClient getInstance() {
		return sInstance;
	}

	/** Latest conversation first. */
	public List<Conversation> getConversationList() {
		JSONArray all = load();
		Map<String, Integer> unread = new HashMap<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (!o.optBoolean("read")) unread.merge(key(o), 1, Integer::sum);
		}
		List<Conversation> list = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.optJSONObject(i);
			if (seen.add(key(o))) {
				Message m = message(o);
				list.add(new Conversation(m.getTargetId(), m, unread.getOrDefault(key(o), 0)));
			}
		}
		return list;
	}

	/** Oldest first. */
	public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
		JSONArray all = load();
		List<Message> list = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (key(o).equals(type.name() + "/" + targetId)) list.add(message(o));
		}
		return list;
	}

	/** Stores a message sent by this device's user (read) or received from the target (unread). */
	public Message insertMessage(Conversation.ConversationType type, String targetId, boolean send, String text) {
		Message m = new Message(targetId, send, text, System.currentTimeMillis());
		JSONArray all = load();
		try {
			all.put(new JSONObject().put("type", type.name()).put("target", targetId).put("send", send)
					.put("text", text).put("time", m.getSentTime()).put("read", send));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		save(all);
		return m;
	}

	/** Marks the conversation's messages read; true when any was unread. */
	public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
		JSONArray all = load();
		boolean changed = false;
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (!o.optBoolean("read") && key(o).equals(type.name() + "/" + targetId)) {
				try {
					o.put("read", true);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				changed = true;
			}
		}
		if (changed) save(all);
		return changed;
	}

	public int getUnreadCount(Conversation.ConversationType... types) {
		JSONArray all = load();
		List<Conversation.ConversationType> wanted = Arrays.asList(types);
		int count = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (!o.optBoolean("read") && wanted.contains(Conversation.ConversationType.valueOf(o.optString("type")))) count++;
		}
		return count;
	}

	private static String key(JSONObject o) {
		return o.optString("type") + "/" + o.optString("target");
	}

	private static Message message(JSONObject o) {
		return new Message(o.optString("target"), o.optBoolean("send"), o.optString("text"), o.optLong("time"));
	}

	private JSONArray load() {
		try {
			return new JSONArray(mPrefs.getString("messages", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private void save(JSONArray all) {
		mPrefs.edit().putString("messages", all.toString()).apply();
	}
}
