/*
 * Shows one shop's details. onCreate reads shop_id from the intent, binds the views in init, then
 * sends shop_id to the shop-detail endpoint while a loading dialog is up. Gson parses the reply's
 * "info" object into data, which fills the views. data is kept for doClick, where the hotline row
 * places a call and the review link forwards the same shop_id. init must run before the request so
 * the callback finds bound views, and data stays null until a reply has been parsed.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.model.DetailData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情: logo, name, address, hotline, opening hours, notice and summary of the shop_id extra,
 * with a link to the shop's reviews.
 */
public class ShangjiaDetailActivity extends BaseActivity {

	private ImageView iv_logo;
	private TextView tv_name, tv_addr, tv_tel, tv_hours, tv_notice, tv_summary;
	private String shop_id;
	/**
	 * Stays null until the detail reply is parsed, which is why doClick checks it before calling.
	 */
	private DetailData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangjia_detail);
		shop_id = getIntent().getStringExtra("shop_id");
		// Has to come before the request, since the callback writes straight into these views.
		init();
		changeTitle("商家详情", null);
		setOnBackListener();

		Tools.showDialog(this, "正在加载...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shop_id", shop_id);
		new UpdateTask(this, HttpIP.getShopDetail, new UpdateTask.TaskCallBack() {

			@Override
			public void doTask(JSONObject obj) {
				try {
					// Only the "info" object is parsed. If it is missing, the callback returns
					// early, leaving every view empty and data null.
					data = new Gson().fromJson(obj.getJSONObject("info").toString(), DetailData.class);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				ImageLoader.showImage(data.getLogo(), iv_logo);
				tv_name.setText(data.getShop_name());
				tv_addr.setText(data.getAddress());
				tv_tel.setText(data.getHotline());
				tv_hours.setText(getHours());
				tv_notice.setText(TextUtils.isEmpty(data.getNotice()) ? "暂无公告" : data.getNotice());
				tv_summary.setText(data.getSummary());
			}

			@Override
			public void onFinally(JSONObject obj) {
				Tools.closeDialog();
			}
		}).execute(params);
	}

	@Override
	public void init() {
		super.init();
		iv_logo = (ImageView) findViewById(R.id.iv_shangjia_detail_logo);
		tv_name = (TextView) findViewById(R.id.tv_shangjia_detail_name);
		tv_addr = (TextView) findViewById(R.id.tv_shangjia_detail_addr);
		tv_tel = (TextView) findViewById(R.id.tv_shangjia_detail_tel);
		tv_hours = (TextView) findViewById(R.id.tv_shangjia_detail_hours);
		tv_notice = (TextView) findViewById(R.id.tv_shangjia_detail_notice);
		tv_summary = (TextView) findViewById(R.id.tv_shangjia_detail_summary);
	}

	/**
	 * business_hour names the open windows by digit, e.g. "13" gives "08:00-12:00 14:00-18:00".
	 */
	private String getHours() {
		// A null business_hour becomes "", so no window is appended.
		String bh = data.getBusiness_hour() == null ? "" : data.getBusiness_hour();
		StringBuilder sb = new StringBuilder();
		// A window is appended whenever its digit appears anywhere in bh, always in the order 1,
		// 2, 3, so "31" and "13" give the same text.
		if (bh.contains("1")) sb.append(data.getBusiness_start_hour1()).append("-").append(data.getBusiness_end_hour1()).append(" ");
		if (bh.contains("2")) sb.append(data.getBusiness_start_hour2()).append("-").append(data.getBusiness_end_hour2()).append(" ");
		if (bh.contains("3")) sb.append(data.getBusiness_start_hour3()).append("-").append(data.getBusiness_end_hour3()).append(" ");
		// off_on_saturday / off_on_sunday: 1-否，2-是
		if ("2".equals(data.getOff_on_saturday())) sb.append("周六休息 ");
		// With bh "2" and off_on_saturday "2", the text so far is "start2-end2 周六休息 " before the
		// trim below.
		if ("2".equals(data.getOff_on_sunday())) sb.append("周日休息");
		// The trim drops the trailing space. When nothing was appended, for example bh "" and no
		// day off, the text is "暂无".
		return sb.length() == 0 ? "暂无" : sb.toString().trim();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shangjia_detail_tel: // 电话
			// Before the reply arrives, data is null and the tap does nothing.
			if (data != null) Tools.startCall(this, data.getHotline());
			break;
		case R.id.tv_shangjia_detail_pingjia: // 评价
			Intent intent = new Intent(this, DianpuPingjiaActivity.class);
			// The review page gets the same shop_id from the intent, whether or not the detail
			// loaded.
			intent.putExtra("shop_id", shop_id);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
