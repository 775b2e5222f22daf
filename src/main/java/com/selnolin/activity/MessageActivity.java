/*
 * Shows the IM conversation list and fills the IM user-info cache so its rows can show names and
 * avatars. init reads the current conversations, and enterFragment points the list fragment at a
 * URI that sets which conversation types are grouped. When conversations exist, getUserIds puts a
 * target id containing "mzsq" into guanjia_id and joins the other ids with commas. The joined list
 * goes to one server call; if a guanjia_id was found, the stored community_id goes to a second
 * call, and each reply is written into the cache. Both calls close the shared loading dialog when
 * they finish.
 */
package com.selnolin.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.model.MessageData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends FragmentActivity {

	private ImageView ivBack;
	private TextView tvTitle, tvRight;
	
	/**
	 * Read once in init and used only by onCreate and getUserIds.
	 */
	private List<Conversation> list;
	/**
	 * Last target id that contains "mzsq"; stays null when none does.
	 */
	private String guanjia_id;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversationlist);

		init();
		enterFragment();

		// With no conversations, nothing is fetched and no loading dialog appears.
		if (list != null && list.size() != 0) {
			Tools.showDialog(MessageActivity.this, "正在加载...");
			// getUserIds() also sets guanjia_id as a side effect, so it must run before the check
			// below.
			String users_id = getUserIds();
			if (!TextUtils.isEmpty(users_id)) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", users_id);
				new UpdateTask(MessageActivity.this, HttpIP.getNickAndAvatar,
						new UpdateTask.TaskCallBack() {

							@Override
							public void onFinally(JSONObject obj) {
								Tools.closeDialog();
							}

							@Override
							public void doTask(JSONObject obj) {
								Gson gson = new Gson();
								List<MessageData.MessageInfo> info = gson
										.fromJson(obj.toString(), MessageData.class)
										.getInfo();
								// Each returned entry replaces the cached name and avatar for its
								// id.
								for (int i = 0; i < info.size(); i++) {
									RongIM.getInstance().refreshUserInfoCache(
											new UserInfo(info.get(i).getId(), info
													.get(i).getNick_name(), Uri
													.parse(info.get(i).getAvatar())));
								}
							}
						}).execute(params);
			}
		
			if (!TextUtils.isEmpty(guanjia_id)) {
				Map<String, Object> params = new HashMap<String, Object>();
				// The request does not carry guanjia_id; the server answers for the stored
				// community, and the id, user_name and logo in its reply become the cache entry.
				params.put("community_id", PreferencesUtils.getString(MessageActivity.this, "community_id"));
				new UpdateTask(MessageActivity.this, HttpIP.getGJId,
						new UpdateTask.TaskCallBack() {

							@Override
							public void onFinally(JSONObject obj) {
								Tools.closeDialog();
							}

							@Override
							public void doTask(JSONObject obj) {
								try {
									String id = obj.getJSONObject("info").getString("id");
									String title = obj.getJSONObject("info").getString("user_name");
									String logo = obj.getJSONObject("info").getString("logo");
									
							
									RongIM.getInstance().refreshUserInfoCache(new UserInfo(id, title, Uri.parse(logo)));
							     } catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).execute(params);
			}
		}
	}

	/**
	 * Example: targets "a", "xmzsq1", "b" give "a,b" and set guanjia_id to "xmzsq1"; the trailing
	 * comma is cut only when at least one id was added.
	 */
	private String getUserIds() {
		String str = "";
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTargetId().contains("mzsq")) {
					guanjia_id = list.get(i).getTargetId();
				} else {
					str += list.get(i).getTargetId() + ",";
				}
			}
			if (str.length() > 0) {
				str = str.substring(0, str.length() - 1);
			}
		}
		Log.i("user_id", str);
		return str;
	}

	public void init() {
		ivBack = (ImageView) findViewById(R.id.iv_nav_back);
		tvTitle = (TextView) findViewById(R.id.tv_nav_title);
		tvRight = (TextView) findViewById(R.id.tv_nav_right);
		
		// Conversations are fetched synchronously from the IM client when the screen is created.
		list = RongIM.getInstance().getRongIMClient().getConversationList();

		tvTitle.setText("消息列表");

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvRight.setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载 会话列表 ConversationListFragment
	 */
	private void enterFragment() {
		// The fragment comes from the layout, not from a transaction, so it already exists when
		// setUri is called.
		ConversationListFragment fragment = (ConversationListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversationlist);

		// The URI host is this app's package name.
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") // 私聊会话不聚合显示
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true") // 群组会话聚合显示
				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false") // 设置讨论组会话不聚合显示
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")// 设置系统会话不聚合 显示
				.build();
		fragment.setUri(uri);
	}

}
