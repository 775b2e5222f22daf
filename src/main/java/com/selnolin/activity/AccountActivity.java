/*
 * Shows the logged-in user's account details read from preferences and sends taps on its rows to
 * the nickname and password screens. Views are bound once in init, but their contents are filled
 * in onStart, so every return to this screen picks up values another screen has saved; doClick is
 * bound from the layout by view id.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.muzhi_user.R;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.PreferencesUtils;

/**
 * 账户信息: avatar, nickname and mobile as saved at login; opens the nickname and password screens.
 */
public class AccountActivity extends BaseActivity {

	private ImageView iv_img;
	private TextView tv_nickname, tv_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		init();
		changeTitle("账户信息", null);
		setOnBackListener();
	}

	@Override
	public void init() {
		super.init();
		iv_img = (ImageView) findViewById(R.id.iv_account_img);
		tv_nickname = (TextView) findViewById(R.id.tv_account_nickname);
		tv_mobile = (TextView) findViewById(R.id.tv_account_mobile);
	}

	@Override
	protected void onStart() {
		// Re-read on every start, so a nickname saved in NicknameActivity shows on return.
		super.onStart();
		// A stored avatar URL that is null or empty falls back to the bundled placeholder image
		// instead of loading.
		if (TextUtils.isEmpty(PreferencesUtils.getString(this, "avatar"))) {
			iv_img.setImageResource(R.drawable.not_1);
		} else {
			ImageLoader.showRECImage(PreferencesUtils.getString(this, "avatar"), iv_img);
		}
		tv_nickname.setText(PreferencesUtils.getString(this, "nick_name"));
		tv_mobile.setText(PreferencesUtils.getString(this, "mobile"));
	}

	/**
	 * Called from the layout; ids other than the two rows do nothing.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.ll_account_nickname:
			startActivity(new Intent(this, NicknameActivity.class));
			break;
		case R.id.ll_account_password:
			startActivity(new Intent(this, PasswordActivity.class));
			break;

		default:
			break;
		}
	}

}
