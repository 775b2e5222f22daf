/*
 * Keeps the push switch in step with the stored isTS flag and the push service, and logs the user
 * out after a confirmation. The switch is set from preferences before its listener is attached, so
 * restoring the stored state does not call stopPush or resumePush again. Logout clears isLogin,
 * disconnects chat and hands result 6 back before closing.
 */
package com.selnolin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;

/**
 * 设置: push on/off (pref isTS, true = push stopped) and logout, which answers 6 so MainActivity
 * returns to the first tab.
 */
public class SettingActivity extends BaseActivity {

	private CheckBox cb_push;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
		changeTitle("设置", null);
		setOnBackListener();
	}

	@Override
	public void init() {
		super.init();

		cb_push = (CheckBox) findViewById(R.id.cb_setting_push);
		cb_push.setChecked(PreferencesUtils.getBoolean(this, "isTS", false));
		cb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesUtils.putBoolean(SettingActivity.this, "isTS", isChecked);
				if (isChecked) {
					JPushInterface.stopPush(getApplicationContext());
				} else {
					JPushInterface.resumePush(getApplicationContext());
				}
			}
		});
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_logout: // 退出登录
			Tools.showDialog(this, "确定要退出登录吗？", new Tools.MsgCallBack() {

				@Override
				public void doTask() {
					// Only isLogin is reset; other stored user values are left as they are.
					PreferencesUtils.putBoolean(SettingActivity.this, "isLogin", false);
					RongIM.getInstance().disconnect();
					setResult(6);
					finish();
				}
			});
			break;

		default:
			break;
		}
	}

}
