/*
 * Lists provinces to pick from. onCreate binds the list in init, then requests the province list
 * with an empty parameter map while a loading dialog is up. Gson parses the reply into
 * ProvinceData, and its info list is kept in list and shown through CityAdapter. A tap returns
 * that province's name and id to the caller with result code 122 and closes the screen.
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
 * 选择省份
 */
public class ShengActivity extends BaseActivity {

	private ListView lv;
	/**
	 * Set only when the reply is parsed. The click listener indexes it by row position, which
	 * matches because the adapter is built from this same list.
	 */
	private List<ProvinceData.ProvinceInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sheng);
		init();
		changeTitle("选择省份", null);
		setOnBackListener();
		Tools.showDialog(this, "正在加载...");

		Map<String, Object> params = new HashMap<String, Object>();

		new UpdateTask(this, HttpIP.getProvinceList, new UpdateTask.TaskCallBack() {

			@Override
			public void onFinally(JSONObject result) {
				Tools.closeDialog();
			}

			@Override
			public void doTask(JSONObject result) {
				Gson gson = new Gson();
				// The whole reply, not just an "info" member, goes to Gson; ProvinceData itself
				// holds the info list.
				ProvinceData obj = gson.fromJson(result.toString(), ProvinceData.class);
				list = obj.getInfo();
				lv.setAdapter(new CityAdapter(ShengActivity.this, list));
			}
		}).execute(params);
	}

	@Override
	public void init() {
		super.init();

		lv = (ListView) findViewById(R.id.lv_sheng_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The name and id come from the same list entry, so the caller receives a matching
				// pair.
				intent.putExtra("province", list.get(position).getName());
				intent.putExtra("province_id", list.get(position).getId());
				setResult(122, intent);
				finish();
			}
		});
	}

}
