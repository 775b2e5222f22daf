/*
 * Shows a chat with the community's housekeeper account inside a conversation fragment declared in
 * the layout. Creation wires the nav bar first, then asks the server for the housekeeper of the
 * stored community_id. When the reply arrives, the account's id, name and logo go into the RongIM
 * user cache, and the fragment is pointed at a private conversation with that id. Until the reply
 * is parsed, the fragment has no conversation set.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  小区管家 界面
 *
 */

public class HouseKeeperActivity extends FragmentActivity {

	/**
	 * Holds the housekeeper's id once the server reply is parsed; it stays empty before that.
	 */
	private String mTargetId = "";
	private String mTargetIds;
	private Conversation.ConversationType mConversationType;

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_house);
		init();
	}

	public void init() {
		ivBack = (ImageView) findViewById(R.id.iv_nav_back);
		tvTitle = (TextView) findViewById(R.id.tv_nav_title);
		tvRight = (TextView) findViewById(R.id.tv_nav_right);
		tvTitle.setText("小区管家");
		tvRight.setText("社区常用电话");
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HouseKeeperActivity.this, UsefulPhoneActivity.class);
				startActivity(intent);
			}
		});
		getHouseKeeper();
	}

	private void getHouseKeeper() {
		Tools.showDialog(this, "正在加载...");

		Map<String, Object> params = new HashMap<>();
		// The community id is read from preferences, where LoginActivity writes it when the
		// account has a community.
		params.put("community_id", PreferencesUtils.getString(this, "community_id"));
		new UpdateTask(this, HttpIP.getGJId, new UpdateTask.TaskCallBack() {

			@Override
			public void onFinally(JSONObject obj) {
				// Dismisses the loading dialog that getHouseKeeper showed before sending the
				// request.
				Tools.closeDialog();
			}

			@Override
			public void doTask(JSONObject obj) {
				try {
					mTargetId = obj.getJSONObject("info").getString("id");
					String title = obj.getJSONObject("info").getString("user_name");
					String logo = obj.getJSONObject("info").getString("logo");
					// Registers the housekeeper's name and logo under its id in the RongIM user
					// cache before the conversation is opened, so the chat can label that id.
					RongIM.getInstance().refreshUserInfoCache(new UserInfo(mTargetId, title, Uri.parse(logo)));
					// The string is uppercased to PRIVATE so valueOf finds the enum constant;
					// enterFragment lowercases the type's name again for the URI path.
					mConversationType = Conversation.ConversationType.valueOf("private".toUpperCase(Locale.getDefault()));
					enterFragment(mConversationType, mTargetId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute(params);
	}

	private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
		// The fragment is declared in conversation_house, so it is looked up by id rather than
		// created; if it were absent, setUri would throw a NullPointerException.
		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.ft_house_conversation);
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(mConversationType.getName().toLowerCase()).appendQueryParameter("targetId", mTargetId).build();
		fragment.setUri(uri);
	}

}
