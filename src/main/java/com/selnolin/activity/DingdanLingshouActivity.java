/*
 * Pages through the user's retail orders from the server into one shared list shown by a
 * pull-to-refresh list. Every load goes through getData, which stores the next page in index once
 * an answer arrives. Pulling down restarts at page 1, pulling up asks for index, and a tab change
 * or the all-orders button resets the list through reload. Tapping a row opens the order's status
 * screen, and a review reported back from it reloads the current status.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.adapter.DingdanLingshouAdapter;
import com.selnolin.model.DingdanLingshouData;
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

/**
 * Lists the user's retail orders in pages, filtered by a tab (status 1 to 3) or showing all
 * orders (status 4). A row opens the order's progress and details.
 */
public class DingdanLingshouActivity extends BaseActivity {
	private RadioButton rb_1, rb_2, rb_3;
	private RadioGroup rg;
	private PullToRefreshListView lv;
	private DingdanLingshouAdapter adapter;
	private List<DingdanLingshouData.DingdanLingshouInfo> list = new ArrayList<DingdanLingshouData.DingdanLingshouInfo>();
	/**
	 * Rebuilt on every getData call; only the latest request's map is kept.
	 */
	private Map<String, Object> params;

	/** The next page to request, starting at 1. */
	private int index = 1;
	/**
	 * Starts at 1, the first tab's status, and is sent with every page request.
	 */
	private int status = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan_lingshou);

		init();
		changeTitle("零售订单", "所有订单");
		setOnBackListener();
		// The dialog is closed in getData's onFinally.
		Tools.showDialog(this, "正在加载...");
		getData(status, index);
	}

	/**
	 * status is passed in, but every caller hands over the field.
	 */
	private void getData(int status, final int pindex) {
		params = new HashMap<String, Object>();
		params.put("user_id", PreferencesUtils.getString(this, "user_id"));
		params.put("status", status);
		params.put("pindex", pindex);

		new UpdateTask(DingdanLingshouActivity.this, HttpIP.myOrderList, new UpdateTask.TaskCallBack() {

			@Override
			public void onFinally(JSONObject obj) {
				Tools.closeDialog();
				// Both pull directions are ended here.
				lv.onRefreshComplete();
			}

			@Override
			public void doTask(JSONObject obj) {
				DingdanLingshouData data = new Gson().fromJson(obj.toString(), DingdanLingshouData.class);
				// Page 1 replaces the list; later pages append to it. Both go by the page this
				// answer is for, so a late next page does not take the place of a newer page 1.
				if (pindex == 1) {
					list.clear();
				}
				list.addAll(data.getInfo());
				adapter.notifyDataSetChanged();
				// Example: an answer for page 2 sets index to 3, so the next pull-up asks for page
				// 3.
				index = pindex + 1;
			}
		}).execute(params);
	}

	/** Clears the rows and loads page 1 of the current status. */
	private void reload() {
		// Emptied before the request so rows of the old status are not shown while loading.
		list.clear();
		adapter.notifyDataSetChanged();
		Tools.showDialog(this, "正在加载...");
		index = 1;
		getData(status, index);
	}

	@Override
	public void init() {
		super.init();

		rg = (RadioGroup) findView(R.id.rg_dingdan_lingshou_select);
		rb_1 = (RadioButton) findView(R.id.rb_dingdan_lingshou_select_1);
		rb_2 = (RadioButton) findView(R.id.rb_dingdan_lingshou_select_2);
		rb_3 = (RadioButton) findView(R.id.rb_dingdan_lingshou_select_3);

		lv = (PullToRefreshListView) findView(R.id.lv_dingdan_lingshou_list);
		// BOTH enables pull-down and pull-up, which map to the two callbacks below.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setEmptyView(findView(R.id.tv_dingdan_lingshou_hint));
		adapter = new DingdanLingshouAdapter(this, list, R.layout.item_dingdan_lingshou_list);
		lv.setAdapter(adapter);

		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Time shown as the last-updated label on both pulls.
			String label() { return DateUtils.formatDateTime(DingdanLingshouActivity.this,
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); }

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				// Setting index to 1 here keeps the old rows until page 1 answers and replaces
				// them.
				index = 1;
				getData(status, index);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				// Asks for index, the page after the last one loaded.
				getData(status, index);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the pull-to-refresh header row.
				DingdanLingshouData.DingdanLingshouInfo info = list.get(position - 1);
				Intent intent = new Intent(DingdanLingshouActivity.this, DingdanStatusActivity.class);
				// The order's numbers serve as its ids.
				intent.putExtra("order_id", info.getOrder_no());
				intent.putExtra("sub_order_id", info.getSub_order_no());
				intent.putExtra("status", info.getStatus());
				// The status screen answers under 410; onActivityResult reloads on 412.
				startActivityForResult(intent, 410);
			}
		});

		// 所有订单
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the tab runs onCheckedChanged, which empties the list without a request.
				rg.check(-1);
				status = 4;
				reload();
			}
		});

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rb_1.isChecked()) {
					status = 1;
				} else if (rb_2.isChecked()) {
					status = 2;
				} else if (rb_3.isChecked()) {
					status = 3;
				} else {
					// No tab is checked, as after rg.check(-1): the list is emptied and status is
					// left for the caller to set.
					list.clear();
					adapter.notifyDataSetChanged();
					return;
				}
				reload();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 412: a review was written on the order's page.
		if (requestCode == 410 && resultCode == 412) {
			reload();
		}
	}
}
