package com.selnolin.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.selnolin.muzhi_user.R;

/**
 * Payment help. The caller sends "isDlivery" (spelled so): true shows the cash-on-delivery help,
 * false the online payment help.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		init();
		TextView tv_content = (TextView) findView(R.id.tv_help_content);
		if (getIntent().getBooleanExtra("isDlivery", false)) {
			changeTitle("货到付款帮助", null);
			tv_content.setText(R.string.help_cash_delivery);
		} else {
			changeTitle("在线支付帮助", null);
			tv_content.setText(R.string.help_pay_online);
		}
		setOnBackListener();
	}
}
