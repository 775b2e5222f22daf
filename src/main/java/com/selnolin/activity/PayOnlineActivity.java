/*
 * A plain Activity, not a BaseActivity, that only shows the online-payment layout, with no title
 * setup or listeners.
 */
package com.selnolin.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selnolin.muzhi_user.R;

public class PayOnlineActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_online);
    }
}
