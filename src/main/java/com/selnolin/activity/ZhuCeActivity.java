/*
 * Sets up the account registration screen. It finds the account, verification-code and password
 * fields and the agreement checkbox after the base init, then sets the title and back handling.
 * doClick switches on the clicked view's id, but no id has its own case.
 */
package com.selnolin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selnolin.muzhi_user.R;

public class ZhuCeActivity extends BaseActivity {

	private EditText et_name;
	private EditText et_tzm;
	private EditText et_pwd;
	private CheckBox cb_xieyi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhu_ce);
		init();

		changeTitle("注册账号", null);
		setOnBackListener();

	}

	@Override
	public void init() {
		super.init();
		et_name = (EditText) findViewById(R.id.et_zhuce_account);
		et_tzm = (EditText) findViewById(R.id.et_zhuce_yzm);
		et_pwd = (EditText) findViewById(R.id.et_zhuce_pwd);
		cb_xieyi = (CheckBox) findViewById(R.id.cb_zhuce_xiexi);

	}

	public void doClick(View v) {

		// Only the default case exists, so every click falls through without effect.
		switch (v.getId()) {

		default:
			break;
		}
	}

}
