/*
 * Lets the user change their nickname; the field starts with the stored nick_name and the cursor
 * at its end. Saving checks the text and posts user_id and nickname to the modify-nickname
 * endpoint. On response it shows the server message, registers a RongIM user info provider, stores
 * the new nick_name locally and closes.
 */
package com.selnolin.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameActivity extends BaseActivity {

	private EditText et;
	private Map<String, Object> params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		
		init();
		
		changeTitle("修改昵称", "保存");
		setOnBackListener();
	}
	
	@Override
	public void init() {
		super.init();
		
		et = (EditText) findViewById(R.id.et_nickname_nicheng);
		et.setText(PreferencesUtils.getString(NicknameActivity.this, "nick_name"));
		// Places the cursor after the prefilled name rather than at the start.
		et.setSelection(et.getText().length());
		
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String nickname = et.getText().toString();
				// The text is not trimmed, so a name made only of spaces passes this check.
				if (TextUtils.isEmpty(nickname)) {
					CommonUtil.showToask(NicknameActivity.this, "请输入昵称");
				}else {
					try {
						// The limit is 30 bytes of UTF-8, not 30 characters: 10 Chinese characters
						// at 3 bytes each make 30 bytes and pass, 11 make 33 and are rejected,
						// while plain ASCII allows 30 characters.
						if (nickname.getBytes("utf-8").length > 30) {
							CommonUtil.showToask(NicknameActivity.this, "输入的内容过长");
							return;
						}
					} catch (UnsupportedEncodingException e) {
						// Java always supports UTF-8, so this branch is not reached in practice;
						// if it were, submission would go ahead without the length check.
						e.printStackTrace();
					}
					Tools.showDialog(NicknameActivity.this, "正在提交...");

	                params = new HashMap<>();
	                params.put("user_id", PreferencesUtils.getString(NicknameActivity.this, "user_id"));
	                params.put("nickname", nickname);
	                new UpdateTask(NicknameActivity.this, HttpIP.modifyNickname,
	                        new UpdateTask.TaskCallBack() {

	                            @Override
	                            public void onFinally(JSONObject obj) {
	                                Tools.closeDialog();
	                            }

	                            @Override
	                            public void doTask(JSONObject obj) {
	                            	try {
										// If the response has no msg key, the JSONException is
										// only printed and the rest of the update still runs.
										CommonUtil.showToask(NicknameActivity.this, obj.getString("msg"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
	                            	//重新获取融云用户信息
	                            	RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
										
										@Override
										public UserInfo getUserInfo(String userId) {
											// Reads preferences on each call, so it returns the
											// nick_name stored just below. It knows only this
											// user; for anyone else it has no answer.
											if (!userId.equals(PreferencesUtils.getString(NicknameActivity.this, "user_id"))) return null;
											return new UserInfo(PreferencesUtils.getString(NicknameActivity.this, "user_id"), 
										    		PreferencesUtils.getString(NicknameActivity.this, "nick_name"), 
										    		Uri.parse(PreferencesUtils.getString(NicknameActivity.this, "avatar")));
										}
									}, true);
	                            	
	                            	// Stores the value read back from the field, which matches
	                            	// what was sent unless it was edited while the request ran.
	                            	PreferencesUtils.putString(NicknameActivity.this, "nick_name", et.getText().toString());
	                            	NicknameActivity.this.finish();
	                            }
	                        }).execute(params);
				}
			}
		});
	}
	
}
