/*
 * Confirmation screen shown after an order, in a cash-on-delivery or Alipay variant chosen by the
 * isDelivery extra, with the "money" extra shown followed by 元. It pushes itself onto the shared
 * MApplication.activityAtack stack. The back arrow, the back key and the buttons all leave through
 * that stack, calling popAllActivitys or popAllActivityExceptOne with DianPuActivity. When
 * clicked, the help link's text decides which action runs.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnolin.muzhi_user.R;

public class CashDeliveryActivity extends BaseActivity {

	private TextView tv_money, tv_tishi, tv_cash, tv_help;
	private CheckBox cb_ok;
	private boolean isDelivery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_delivery);
		// Registered on the shared stack that the pop calls below act on.
		MApplication.activityAtack.pushActivity(this);
		
		isDelivery = getIntent().getBooleanExtra("isDelivery", false);
		
		init();
		if (isDelivery) {
			changeTitle("货到付款", null);
		} else {
			changeTitle("支付宝支付", null);
		}
	}

	@Override
	public void init() {
		super.init();
		tv_money = (TextView) findView(R.id.tv_cash_delivery_money);
		tv_tishi = (TextView) findView(R.id.tv_cash_delivery_tishi);
		tv_cash = (TextView) findView(R.id.tv_cash_delivery_cash);
		tv_help = (TextView) findView(R.id.tv_cash_delivery_help);
		cb_ok = (CheckBox) findViewById(R.id.cb_cash_delivery_ok);
		
		tv_help.setVisibility(View.GONE);
		
		if (!isDelivery) { //支付宝支付
			tv_tishi.setVisibility(View.GONE);
			cb_ok.setText("您已成功付款！");
			tv_cash.setVisibility(View.GONE);
			tv_help.setText("查看交易详情");
		} else {
			tv_tishi.setVisibility(View.VISIBLE);
			cb_ok.setText("恭喜，您已成功订购该商品！");
			tv_cash.setVisibility(View.VISIBLE);
			tv_help.setText("货到付款帮助");
		}
		// The amount arrives as a string; a missing extra is shown as "null元".
		tv_money.setText(getIntent().getStringExtra("money") + "元");
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("info", "back_click");
				MApplication.activityAtack.popAllActivityExceptOne(DianPuActivity.class);
			}
		});
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cash_delivery_gouwu:
			MApplication.activityAtack.popAllActivityExceptOne(DianPuActivity.class);
			break;
		case R.id.btn_cash_delivery_shouye:
			MApplication.activityAtack.popAllActivitys();
			break;
		case R.id.tv_cash_delivery_baobei:
			// The order screen is started before the stack is popped.
			startActivity(new Intent(this, DingdanLingshouActivity.class));
			MApplication.activityAtack.popAllActivitys();
			break;
		case R.id.tv_cash_delivery_help:
			// The label set in init() decides the action: "货到付款帮助" (delivery mode) opens
			// HelpActivity with "isDlivery" true, and any other text (Alipay mode) pops all
			// activities.
			if ("货到付款帮助".equals(tv_help.getText().toString())) {
				Intent intent = new Intent(this, HelpActivity.class);
				intent.putExtra("isDlivery", true);
				startActivity(intent);
			} else {
				MApplication.activityAtack.popAllActivitys();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves the same way as the back arrow, then runs the default back handling.
		MApplication.activityAtack.popAllActivityExceptOne(DianPuActivity.class);
		super.onBackPressed();
	}
	
}
