/*
 * Lets the user pick a district of a city. onCreate sends the city_id extra to the district-list
 * endpoint and, on response, fills the list with the returned entries through CityAdapter. Tapping
 * an entry returns its name and id to the caller under result code 0x7c and closes the screen.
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

public class QuActivity extends BaseActivity {

	private ListView lv;
	/**
	 * Null until the district response arrives; the click handler reads names and ids from it by
	 * position.
	 */
	private List<ProvinceData.ProvinceInfo> list;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qu);
		
		// init runs before the request so that lv exists when the callback sets its adapter.
		init();
		
		changeTitle("选择区域", null);
		setOnBackListener();
		
		Tools.showDialog(this, "正在加载...");
		
		Map<String,Object> params = new HashMap<>();
		params.put("city_id", getIntent().getStringExtra("city_id"));
		
		new UpdateTask(QuActivity.this, HttpIP.getDistrictList,
                new UpdateTask.TaskCallBack() {

                    @Override
                    public void onFinally(JSONObject obj) {
                        Tools.closeDialog();
                    }

                    @Override
                    public void doTask(JSONObject obj) {
                        Gson gson = new Gson();
                        // The ProvinceData model is reused to parse the district entries, and each
                        // entry's name and id are read from it.
                        ProvinceData data = gson.fromJson(obj.toString(), ProvinceData.class);
                        
                        list = data.getInfo();
                        
                        lv.setAdapter(new CityAdapter(QuActivity.this, list));
                    }
                }).execute(params);
	}

	@Override
	public void init() {
		super.init();
		
		lv = (ListView) findViewById(R.id.lv_qu_list);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Positions map one-to-one to list entries, since no header is added to this list.
				intent.putExtra("district", list.get(position).getName());
				intent.putExtra("district_id", list.get(position).getId());
				QuActivity.this.setResult(0x7c, intent);
				QuActivity.this.finish();
			}
		});
	}
	
}
