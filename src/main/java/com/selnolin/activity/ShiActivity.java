/*
 * Lists the cities of the province whose id arrives in the province_id extra, and returns the
 * tapped city to the caller. onCreate fetches the list once and binds it to a CityAdapter, and the
 * item click reads the same list by position before ending the activity.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.selnolin.adapter.CityAdapter;
import com.selnolin.model.ProvinceData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择城市
 */
public class ShiActivity extends BaseActivity {

	private ListView lv;
	private List<ProvinceData.ProvinceInfo> list;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shi);
		init();
		changeTitle("选择城市", null);
		setOnBackListener();
		Tools.showDialog(this, "正在加载...");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("province_id", getIntent().getStringExtra("province_id"));
		
		new UpdateTask(this, HttpIP.getCityList, new UpdateTask.TaskCallBack() {
			
			public void onFinally(JSONObject result) {
				Tools.closeDialog();
			}
			
			public void doTask(JSONObject result) {
				Gson gson = new Gson();
				ProvinceData obj = gson.fromJson(result.toString(),
						ProvinceData.class);
				// Kept in a field because the click listener set up in init reads it. Rows only
				// exist once this assignment has run.
				list = obj.getInfo();
				lv.setAdapter(new CityAdapter(ShiActivity.this, list));
			}
		}).execute(params);
	}
	
	public void init() {
		super.init();
		
		lv = (ListView) findViewById(R.id.lv_shi_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", list.get(position).getName());
				intent.putExtra("city_id", list.get(position).getId());
				// Result code 123 carries the city name and city_id extras back to the caller.
				setResult(123, intent);
				finish();
			}
		});
		
	}

}
