/*
 * Shows three fields for the current, new and confirmed payment password under a save button.
 * Pressing save trims all three and shows an empty-content toast if any of them is blank.
 */
package com.selnolin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonUtil;

public class PasswordActivity extends BaseActivity {

	private EditText et_old, et_new, et_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		
		init();
		
		changeTitle("修改支付密码", "保存");
		setOnBackListener();
	}

	@Override
	public void init() {
		super.init();
		
		et_old = (EditText) findViewById(R.id.et_pwd_dangqian);
		et_new = (EditText) findViewById(R.id.et_pwd_new);
		et_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
		
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means a field that holds only spaces counts as empty.
				String old = et_old.getText().toString().trim();
				String new_pwd = et_new.getText().toString().trim();
				String confirm = et_confirm.getText().toString().trim();
				
				if (TextUtils.isEmpty(old) || TextUtils.isEmpty(new_pwd) || TextUtils.isEmpty(confirm)) {
					CommonUtil.showToask(PasswordActivity.this, "内容不能为空");
					return;
				}
			}
		});
	}
	
}
