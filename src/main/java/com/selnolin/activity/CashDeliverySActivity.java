/*
 * Fixed cash-on-delivery confirmation that shows no amount. It pushes itself onto
 * MApplication.activityAtack. The back arrow and back key pass DianPuActivity to
 * popAllActivityExceptOne, the home link pops every activity, and the order link opens
 * DingdanServiceActivity before popping all.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnolin.muzhi_user.R;

public class CashDeliverySActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_delivery_s);
		
		MApplication.activityAtack.pushActivity(this);
		
		init();
		changeTitle("货到付款", null);
	}

	@Override
	public void init() {
		super.init();
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MApplication.activityAtack.popAllActivityExceptOne(DianPuActivity.class);
			}
		});
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cash_delivery_s_shouye:
			MApplication.activityAtack.popAllActivitys();
			break;
		case R.id.tv_cash_delivery_s_dingdan:
			startActivity(new Intent(this, DingdanServiceActivity.class));
			MApplication.activityAtack.popAllActivitys();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		MApplication.activityAtack.popAllActivityExceptOne(DianPuActivity.class);
		// Same exit as the back arrow, followed by the default back handling.
		super.onBackPressed();
	}
	
}
