/*
 * Logs a user in with a mobile number and an SMS code. Tapping the code button validates the
 * number and asks the server for a code; it then greys the button and starts a 60-second countdown
 * that re-enables it. Tapping login checks both fields, matches the number pattern, compares the
 * code with the one from that reply, and then calls the login endpoint. A successful login writes
 * account, cart, address and community data to preferences, re-registers the push alias and
 * refreshes the RongIM cache. It also flags screens to reload if the community changed, and closes
 * the activity stack.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.selnolin.model.LoginData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText et_name;
	private EditText et_yzm;
	private Button bt_yzm;
	/**
	 * Holds the code from the last successful code request and stays null until then, so the login
	 * comparison cannot pass before a code has been requested.
	 */
	private String YZM;

	/**
	 * Seconds left on the countdown shown on the code button; the runnable reads and decrements it
	 * on the UI thread.
	 */
	private int time_count;
	private Runnable thread;

	/**
	 * Request parameters, rebuilt as a new map for each request.
	 */
	Map<String, Object> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Pushed on the shared stack so that a successful login can close it together with the
		// other screens.
		MApplication.activityAtack.pushActivity(this);
		init();

		changeTitle("登录", null);
		setOnBackListener();
	}

	@Override
	public void init() {
		super.init();
		et_name = (EditText) findViewById(R.id.et_login_name);
		et_yzm = (EditText) findViewById(R.id.et_login_pwd);
		bt_yzm = (Button) findView(R.id.btn_login_yzm);

		bt_yzm.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// mutate gives this button its own drawable state, so changing the alpha
						// does not also dim other views that share the same background.
						v.getBackground().mutate().setAlpha(220);  // 按下时的背景透明度
						break;
					case MotionEvent.ACTION_UP:
						v.getBackground().mutate().setAlpha(255);  // 松开时的背景透明度
						break;
					case MotionEvent.ACTION_CANCEL:
						v.getBackground().mutate().setAlpha(255);
						break;
				}
				// Returning false leaves the touch unconsumed, so the button's normal click
				// handling still runs.
				return false;
			}
		});
	}

	/**
	 * Handles both buttons: the switch on the view id picks the request flow, and the trimmed
	 * number is read once for both flows.
	 */
	public void doClick(View v) {
		String name = et_name.getText().toString().trim();
		switch (v.getId()) {
			case R.id.btn_login_yzm: // 获取验证码 或者 重新发送
				if (TextUtils.isEmpty(name)) {
					CommonUtil.showToask(this, "请输入手机号");
					return;
				}

				// Accepts exactly 11 characters: a prefix matching one of the groups followed by
				// eight digits; the same pattern is checked again at login.
				if (!name.matches("^((1[3|5|8][0-9])|(14[5|7])|(17[0|6|7|8]))\\d{8}$")) {
					CommonUtil.showToask(this, "手机号格式不正确");
					return;
				}
				time_count = 60;

				// Each tick shows the remaining count and reposts itself one second later.
				// Starting from 60, the button reads (60) down to (0). It then restores its text,
				// colour and clickability, and resets the count for the next request.
				thread = new Runnable() {
					@Override
					public void run() {
						bt_yzm.setText("(" + time_count + ")秒后重发");
						if (time_count > 0) {
							bt_yzm.postDelayed(thread, 1000);
							--time_count;
						} else {
							bt_yzm.setText("获取验证码");
							bt_yzm.setBackgroundResource(R.color.red);
							bt_yzm.setClickable(true);
							time_count = 60;
						}
					}
				};

				Tools.showDialog(this, "正在提交...");

				params = new HashMap<String, Object>();
				params.put("mobile", name);
				params.put("type", 4);
				new UpdateTask(this, HttpIP.getVerifyCode, new UpdateTask.TaskCallBack() {

					@Override
					public void doTask(JSONObject obj) {
						try {
							// The countdown starts only after the server accepts the request, so a
							// failed request leaves the button usable.
							bt_yzm.setBackgroundResource(R.color.hui);
							bt_yzm.setClickable(false);
							bt_yzm.post(thread);
							// A reply without info or verify_code is swallowed here after the
							// countdown has already started, and YZM keeps its previous value.
							YZM = obj.getJSONObject("info").getString("verify_code");
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFinally(JSONObject obj) {
						Tools.closeDialog();
					}
				}).execute(params);
				break;
			case R.id.btn_login_denglu:
				// Collects the messages for missing fields: with both fields empty the toast reads
				// 请输入手机号，验证码, and with only one empty it shows just that field's message.
				StringBuilder str = new StringBuilder();
				String yzm = et_yzm.getText().toString().trim();

				if (TextUtils.isEmpty(name)) {
					str.append("请输入手机号");
				}
				if (TextUtils.isEmpty(yzm)) {
					if (str.length() == 0) {
						str.append("请输入验证码");
					} else {
						str.append("，验证码");
					}
				}

				if (!TextUtils.isEmpty(str)) {
					CommonUtil.showToask(this, str.toString());
					return;
				}

				if (!name.matches("^((1[3|5|8][0-9])|(14[5|7])|(17[0|6|7|8]))\\d{8}$")) {
					CommonUtil.showToask(this, "手机号格式不正确");
					return;
				}

				if (!yzm.equals(YZM)) {
					CommonUtil.showToask(this, "验证码错误，请重新输入");
					return;
				}

				Tools.showDialog(this, "正在登录...");

				params = new HashMap<String, Object>();
				params.put("mobile", name);
				params.put("verify_code", yzm);
				new UpdateTask(this, HttpIP.userLogin, new UpdateTask.TaskCallBack() {

					@Override
					public void doTask(JSONObject obj) {
						Gson gson = new Gson();
						// The whole reply is mapped onto LoginData; the steps below read only its
						// info object.
						LoginData ld = gson.fromJson(obj.toString(), LoginData.class);

						PreferencesUtils.putBoolean(LoginActivity.this, "isLogin", true);
						PreferencesUtils.putBoolean(LoginActivity.this, "isLogined", true);
						PreferencesUtils.putString(LoginActivity.this, "token", ld.getInfo().getToken());
						PreferencesUtils.putString(LoginActivity.this, "user_id", ld.getInfo().getId());
						PreferencesUtils.putString(LoginActivity.this, "mobile", ld.getInfo().getMobile());
						PreferencesUtils.putString(LoginActivity.this, "avatar", ld.getInfo().getAvatar());
						PreferencesUtils.putString(LoginActivity.this, "cart_prod_count", ld.getInfo().getCart_prod_count());
						PreferencesUtils.putString(LoginActivity.this, "cart_amount", ld.getInfo().getCart_amount());

						// An account without a nickname is shown by its mobile number.
						if (TextUtils.isEmpty(ld.getInfo().getNick_name())) {
							PreferencesUtils.putString(LoginActivity.this, "nick_name", ld.getInfo().getMobile());
						} else {
							PreferencesUtils.putString(LoginActivity.this, "nick_name", ld.getInfo().getNick_name());
						}

						// 设置推送,重新注册别名
						new Thread() {
							@Override
							public void run() {
								// Runs off the UI thread: push is stopped when isTS is set and
								// resumed otherwise. The alias mzsq_<user_id> is built from the id
								// stored just above, so those writes must come before this thread
								// starts.
								if (PreferencesUtils.getBoolean(getApplicationContext(), "isTS", false)) {
									JPushInterface.stopPush(getApplicationContext());
								} else {
									JPushInterface.resumePush(getApplicationContext());
								}
								JPushInterface.setAlias(getApplicationContext(), "mzsq_" + PreferencesUtils.getString(getApplicationContext(), "user_id"), new TagAliasCallback() {

									@Override
									public void gotResult(int responseCode, String alias, Set<String> tags) {
										Log.i("info", responseCode + ":" + alias);
									}
								});
							}
						}.start();

						// 刷新融云本地的用户信息缓存
						RongIM.getInstance().refreshUserInfoCache(new UserInfo(ld.getInfo().getId(), ld.getInfo().getNick_name()
								, Uri.parse(ld.getInfo().getAvatar())));

						// The address is optional in the reply; when it is absent, the previously
						// cached default-address keys are left untouched.
						if (ld.getInfo().getAddress() != null) {
							// 默认地址的缓存
							PreferencesUtils.putString(LoginActivity.this, "def_name", ld.getInfo().getAddress().getReal_name());
							PreferencesUtils.putString(LoginActivity.this, "def_tel", ld.getInfo().getAddress().getMobile());
							PreferencesUtils.putString(LoginActivity.this, "def_addr", ld.getInfo().getAddress().getAddress());
							PreferencesUtils.putString(LoginActivity.this, "def_house", ld.getInfo().getAddress().getHouse_number());
							PreferencesUtils.putString(LoginActivity.this, "addr_id", ld.getInfo().getAddress().getId());
						}

						// 小区 地址的缓存 如果有变化 执行刷新操作
						if (!TextUtils.isEmpty(ld.getInfo().getCommunity_id()) && !"0".equals(ld.getInfo().getCommunity_id())) {
							// The new id is compared with the stored one before the writes below
							// overwrite it; a change sets the three reload flags in
							// MApplication.map.
							if (!ld.getInfo().getCommunity_id().equals(PreferencesUtils.getString(LoginActivity.this, "community_id"))) {
								MApplication.map.put("shouye", true);
								MApplication.map.put("weishang", true);
								MApplication.map.put("gonggao", true);
							}

							PreferencesUtils.putString(LoginActivity.this, "province", ld.getInfo().getProvince());
							PreferencesUtils.putString(LoginActivity.this, "province_id", ld.getInfo().getProvince_id());
							PreferencesUtils.putString(LoginActivity.this, "city", ld.getInfo().getCity());
							PreferencesUtils.putString(LoginActivity.this, "city_id", ld.getInfo().getCity_id());
							PreferencesUtils.putString(LoginActivity.this, "district", ld.getInfo().getDistrict());
							PreferencesUtils.putString(LoginActivity.this, "district_id", ld.getInfo().getDistrict_id());
							PreferencesUtils.putString(LoginActivity.this, "community", ld.getInfo().getCommunity());
							PreferencesUtils.putString(LoginActivity.this, "community_id", ld.getInfo().getCommunity_id());

							// isSignUp records whether the account still needs a community: false
							// here, and true when the id is empty or "0", in which case
							// CommunityAddressActivity is opened.
							PreferencesUtils.putBoolean(LoginActivity.this, "isSignUp", false);
						} else {
							PreferencesUtils.putBoolean(LoginActivity.this, "isSignUp", true);
							Intent intent = new Intent(LoginActivity.this, CommunityAddressActivity.class);
							startActivity(intent);
						}

						// Closes every activity on the shared stack, this one included, after
						// CommunityAddressActivity may already have been started.
						MApplication.activityAtack.popAllActivitys();
					}

					@Override
					public void onFinally(JSONObject obj) {
						Tools.closeDialog();
					}
				}).execute(params);
				break;
		}
	}

	@Override
	public void finish() {
		// Zeroing the count makes any pending countdown tick take the reset branch instead of
		// posting itself again.
		time_count = 0;
		super.finish();
	}
}
