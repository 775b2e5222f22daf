/*
 * Shows a fixed help text from the string resources under the nav bar; nothing is loaded or
 * changed.
 */
package com.selnolin.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.selnolin.muzhi_user.R;

/** Cash-on-delivery help, opened from CashDeliveryActivity. */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		init();
		// Looked up after init, once the layout is set.
		TextView tv_content = (TextView) findView(R.id.tv_help_content);
		changeTitle("货到付款帮助", null);
		tv_content.setText(R.string.help_cash_delivery);
		setOnBackListener();
	}
}
