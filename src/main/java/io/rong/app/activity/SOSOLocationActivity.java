/*
 * Starts a location client once the screen is built; the first fix fills the address field and the
 * coordinates, then stops the client. The address field stays editable, and its text at the time
 * of 确定 is what gets returned.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selnolin.activity.BaseActivity;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonUtil;

/**
 * Locates the device and shows its address; the right-hand "确定" answers 11 with the String extras
 * "address", "lat" and "lng".
 */
public class SOSOLocationActivity extends BaseActivity {

	private EditText et_addr;
	private LocationClient mLocationClient;
	private String lat, lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soso_location);
		// init must run before start, because it creates the client that start uses.
		init();
		changeTitle("选择位置", "确定");
		setOnBackListener();
		mLocationClient.start();
	}

	@Override
	public void init() {
		super.init();
		et_addr = (EditText) findView(R.id.et_soso_location_addr);

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				lat = String.valueOf(location.getLatitude());
				lng = String.valueOf(location.getLongitude());
				et_addr.setText(location.getAddrStr());
				// Stopping after the first fix keeps later fixes from overwriting an address the
				// user has edited.
				mLocationClient.stop();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		// The coordinates come in the bd09ll system and are returned as strings.
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);

		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// lat is set only by the first fix, so null means there is no fix yet.
				if (lat == null) {
					CommonUtil.showToask(SOSOLocationActivity.this, "正在定位，请稍候");
					return;
				}
				Intent data = new Intent();
				data.putExtra("address", et_addr.getText().toString());
				data.putExtra("lat", lat);
				data.putExtra("lng", lng);
				setResult(11, data);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the client even when no fix ever arrived, so it does not keep locating after the
		// screen is gone.
		mLocationClient.stop();
		super.onDestroy();
	}
}
