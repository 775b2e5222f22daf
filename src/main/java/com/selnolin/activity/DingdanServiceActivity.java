/*
 * Lists the user's service orders page by page for one status. The three radio tabs pick statuses
 * 1 to 3, and the title's right button picks 4. getData posts user_id, status and pindex to
 * myServeOrderList and parses the answer with Gson. Page 1 replaces the list and gets a new
 * adapter, while later pages are appended. Pull down reloads page 1, and pull up asks for index.
 * The adapter gets handler so it can post row removals. A click opens DingdanStatusSActivity, and
 * for status "5" rows two result codes reload page 1.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.adapter.DingdanServiceAdapter;
import com.selnolin.model.DingdanServiceData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DingdanServiceActivity extends BaseActivity {
	private RadioButton rb_1, rb_2 , rb_3;
	private RadioGroup rg;
	private PullToRefreshListView lv;
	private DingdanServiceAdapter adapter;
	/**
	 * Shared with the adapter by reference. It is cleared and filled in place, so
	 * notifyDataSetChanged shows the changes.
	 */
	private List<DingdanServiceData.DingdanServiceInfo> list = new ArrayList<DingdanServiceData.DingdanServiceInfo>();
	private Map<String, Object> params;
	
	/**
	 * Next page to request. Tab changes, pull down and the handled results reset it to 1.
	 */
	private int index = 1;
	/**
	 * Value sent as "status": 1 to 3 from the tabs, 4 for all orders.
	 */
	private int status = 1;
	
	/**
	 * msg.what is a position in list. The all-orders view reloads from page 1; in a tab view the
	 * row is removed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (status == 4) {
				index = 1;
				getData(status, index);
			}else{
				// remove(int) removes by position, not by value.
				list.remove(msg.what);
			}
			
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan_service);
		
		init();
		changeTitle("服务类订单", "所有订单");
		setOnBackListener();
		Tools.showDialog(this, "正在加载...");
		getData(status, index);
	}
	
	private void getData(int status , final int pindex){
		// A new map per call, so a later call never writes into a map already passed to an earlier
		// execute.
		params = new HashMap<String, Object>();
		params.put("user_id", PreferencesUtils.getString(this, "user_id"));
		params.put("status", status);
		params.put("pindex", pindex);
		
		new UpdateTask(DingdanServiceActivity.this, HttpIP.myServeOrderList , new UpdateTask.TaskCallBack() {

			@Override
			public void onFinally(JSONObject obj) {
				Tools.closeDialog();
				lv.onRefreshComplete();
			}

			@Override
			public void doTask(JSONObject obj) {
				Gson gson = new Gson();
				DingdanServiceData data = gson.fromJson(obj.toString(), DingdanServiceData.class);
				// For example, a page-1 answer of 10 rows followed by page 2 with 10 rows leaves
				// 20 rows. Another page-1 answer brings it back to 10.
				if (pindex == 1) {
					list.clear();
				}
				list.addAll(data.getInfo());
			
				if (pindex == 1) {
					// Every page-1 answer builds a new adapter over the same list and hands it
					// handler.
					adapter = new DingdanServiceAdapter(DingdanServiceActivity.this, list, R.layout.item_dingdan_service_list,handler);
					lv.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				
				// The page number advances only here, so a request that never reaches doTask asks
				// for the same page again on the next pull-up. It follows the page this answer is
				// for, so a late answer to an earlier request does not move it on.
				index = pindex + 1;
			}
		}).execute(params);
	}

	@Override
	public void init() {
		super.init();
		
		rg = (RadioGroup) findViewById(R.id.rg_dingdan_service_select);
		rb_1 = (RadioButton) findView(R.id.rb_dingdan_service_select_1);
		rb_2 = (RadioButton) findView(R.id.rb_dingdan_service_select_2);
		rb_3 = (RadioButton) findView(R.id.rb_dingdan_service_select_3);
		
		lv = (PullToRefreshListView) findViewById(R.id.lv_dingdan_service_list);
		// BOTH turns on pull down (reload) and pull up (next page).
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setEmptyView(findView(R.id.tv_dingdan_service_hint));
		
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Current date and time, abbreviated, shown as the last-updated label.
			String label() { return DateUtils.formatDateTime(
					DingdanServiceActivity.this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL); }

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLables = refreshView
						.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				index = 1;
				getData(status, index);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLables = refreshView
						.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				getData(status, index);
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("position", position+"");
				Intent intent = new Intent(DingdanServiceActivity.this , DingdanStatusSActivity.class);
				// Positions count the list's refresh header row, so row 0 of list arrives as
				// position 1.
				intent.putExtra("sub_order_id", list.get(position-1).getSub_order_no());
				intent.putExtra("title", list.get(position-1).getShop_name());
				// Only rows with status "5" wait for a result under 0x9b.
				if (!"5".equals(list.get(position - 1).getStatus())) {
					startActivity(intent);
				}else{
					startActivityForResult(intent, 0x9b);
				}
			}
		});
		
		// 选择订单全部显示
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the tabs fires onCheckedChanged, which empties list and sets index to 1
				// but starts no request because no tab is checked. The request below then asks for
				// page 1 of status 4.
				rg.check(-1);
				Tools.showDialog(DingdanServiceActivity.this, "正在加载...");
				status = 4;
				getData(status, index);
			}
		});
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Old rows are hidden at once, before the new status loads.
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			
				index = 1;
				// A RadioGroup keeps at most one button checked, so at most one of these requests
				// starts.
				if (rb_1.isChecked()) {
					Tools.showDialog(DingdanServiceActivity.this, "正在加载...");
					status = 1;
					getData(status, index);
				}
				if (rb_2.isChecked()) {
					Tools.showDialog(DingdanServiceActivity.this, "正在加载...");
					status = 2;
					getData(status, index);
				}
				if (rb_3.isChecked()) {
					Tools.showDialog(DingdanServiceActivity.this, "正在加载...");
					status = 3;
					getData(status, index);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Result codes 0x70 and 0x19d do the same thing: reload page 1 of the current status.
		if (requestCode == 0x9b && resultCode == 0x70) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		
			Tools.showDialog(this, "正在加载...");
			index = 1;
			getData(status, index);
		}
		
		if (requestCode == 0x9b && resultCode == 0x19d) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		
			Tools.showDialog(this, "正在加载...");
			index = 1;
			getData(status, index);
		}
	}
}
