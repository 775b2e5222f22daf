/*
 * Shows the user's saved addresses in a pull-to-refresh list, loaded one page at a time from
 * HttpIP.getAddressList. Each response is parsed with Gson and appended to list, which is cleared
 * first when page 1 loads. The entry flagged default is copied into preferences, and a load that
 * leaves the list empty blanks those keys. With isCenter true, tapping an entry asks the server to
 * make it the default; otherwise the tapped address goes back to the caller with result code 132.
 * New addresses are added through EditAddressActivity, after which page 1 reloads, and finish()
 * picks the result code the caller sees.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.adapter.AddressAdapter;
import com.selnolin.model.AddressData;
import com.selnolin.model.AddressInfo;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {

	/**
	 * The same list object is handed to AddressAdapter, so the view updates by changing this list
	 * and then notifying the adapter.
	 */
	private List<AddressInfo> list = new ArrayList<>();
	private PullToRefreshListView lv;
	private AddressAdapter adapter;
	
	/**
	 * Address returned by EditAddressActivity, read later in finish().
	 */
	private AddressInfo data_addr;
    /**
     * Next page to request: it starts at 1 and doTask raises it after each successful load, so a
     * pull-up asks for the page after the last one loaded.
     */
    private int index;
    /**
     * Id of the address the caller currently holds, compared with data_addr in finish().
     */
    private String addr_id;
    /**
     * True when the screen manages the default address; false when it picks an address and returns
     * it.
     */
    private boolean isCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		
		isCenter = getIntent().getBooleanExtra("isCenter", false);
		addr_id = getIntent().getStringExtra("addr_id");
		
		init();
		changeTitle("我的地址", "新增");
		setOnBackListener();
		index = 1; //设置加载第一页
		
		Tools.showDialog(AddressActivity.this, "正在加载...");
		getData(index);
	}

	private void getData(final int pindex) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", PreferencesUtils.getString(this, "user_id"));
		params.put("pindex", pindex);
		new UpdateTask(AddressActivity.this, HttpIP.getAddressList, new UpdateTask.TaskCallBack() {
			@Override
			public void onFinally(JSONObject obj) {
				Tools.closeDialog();
	    		// An empty list after a load means there is no default to keep, so the stored
	    		// default-address keys are set to empty strings.
	    		if (list.size() == 0) {
	    			PreferencesUtils.putString(AddressActivity.this, "def_name", "");
					PreferencesUtils.putString(AddressActivity.this, "def_tel", "");
					PreferencesUtils.putString(AddressActivity.this, "def_addr", "");
					PreferencesUtils.putString(AddressActivity.this, "def_house", "");
					PreferencesUtils.putString(AddressActivity.this, "addr_id", "");
				}
				lv.onRefreshComplete();
			}
			
			@Override
			public void doTask(JSONObject obj) {
				Gson gson = new Gson();
				AddressData data = gson.fromJson(obj.toString(), AddressData.class);

				// Page 1 replaces earlier rows; later pages are appended.
				if (index == 1) { //清除所有数据
					list.clear();
				}
				list.addAll(data.getInfo());
				
				// Scans the whole accumulated list, not only the new page; if several entries
				// carry "1", the last one scanned is what preferences keep.
				for (int i = 0; i < list.size(); i++) {
					if ("1".equals(list.get(i).getIs_default())) {
						PreferencesUtils.putString(AddressActivity.this, "def_name", list.get(i).getReal_name());
						PreferencesUtils.putString(AddressActivity.this, "def_tel", list.get(i).getMobile());
						PreferencesUtils.putString(AddressActivity.this, "def_addr", list.get(i).getAddress());
						PreferencesUtils.putString(AddressActivity.this, "def_house", list.get(i).getHouse_number());
						PreferencesUtils.putString(AddressActivity.this, "addr_id", list.get(i).getId());
					}
				}
				
				// The adapter is built for page 1. Later pages add to the same list object and tell it.
				if (index == 1) {
					adapter = new AddressAdapter(AddressActivity.this, list, R.layout.item_address_list);
					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				
				// Example: after page 1 loads, index becomes 2, so the next pull-up requests
				// pindex 2.
				index++;
			}
		}).execute(params);
	}

	@Override
	public void init() {
		super.init();
		lv = (PullToRefreshListView) findViewById(R.id.lv_address_list);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setEmptyView(findView(R.id.tv_address_hint));
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Computed at each pull, so the label shows the time of that pull.
			String label() { return DateUtils.formatDateTime(AddressActivity.this, System.currentTimeMillis(), 
        			DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL); }
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				// Resetting to page 1 makes doTask clear the list before adding rows.
				index = 1; //设置加载第一页
				getData(index);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				// Pull-up reuses index as it stands, which is the page after the last one loaded.
				getData(index);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (isCenter) {
					// Positions reported here are one ahead of list indices, so the first address
					// arrives as position 1 and is read with list.get(0).
					if ("1".equals(list.get(position - 1).getIs_default())) {
						// The entry is already the default, so only a toast is shown and no
						// request is sent.
						CommonUtil.showToask(AddressActivity.this, "已设置默认");
					} else {
						Tools.showDialog(AddressActivity.this, "正在提交...");
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("user_id", PreferencesUtils.getString(AddressActivity.this, "user_id"));
						params.put("address_id", list.get(position - 1).getId());
						
						new UpdateTask(AddressActivity.this, HttpIP.setDefaultAddress, new UpdateTask.TaskCallBack() {
							@Override
							public void onFinally(JSONObject obj) {
								Tools.closeDialog();
							}
							
							@Override
							public void doTask(JSONObject obj) {
								try {
									CommonUtil.showToask(AddressActivity.this, obj.getString("msg"));
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								// Once the server replies, every local entry is reset to "0" and
								// only the tapped one is set to "1". At most one row then shows as
								// default without a reload, and preferences get the same address.
								for (int i = 0; i < list.size(); i++) {
									list.get(i).setIs_default("0");
								}
								list.get(position - 1).setIs_default("1");
								adapter.notifyDataSetChanged();
								
								PreferencesUtils.putString(AddressActivity.this, "def_name", list.get(position - 1).getReal_name());
								PreferencesUtils.putString(AddressActivity.this, "def_tel", list.get(position - 1).getMobile());
								PreferencesUtils.putString(AddressActivity.this, "def_addr", list.get(position - 1).getAddress());
								PreferencesUtils.putString(AddressActivity.this, "def_house", list.get(position - 1).getHouse_number());
								PreferencesUtils.putString(AddressActivity.this, "addr_id", list.get(position - 1).getId());
							}
							
						}).execute(params);
					}
				} else {
					// In picker mode the tapped address goes back with result code 132. finish()
					// below replaces this result when data_addr is set.
					Intent data = new Intent();
					data.putExtra("def_name", list.get(position - 1).getReal_name());
					data.putExtra("def_tel", list.get(position - 1).getMobile());
					data.putExtra("def_addr", list.get(position - 1).getAddress());
					data.putExtra("def_house", list.get(position - 1).getHouse_number());
					data.putExtra("addr_id", list.get(position - 1).getId());
					setResult(132, data);
					finish();
				}
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressActivity.this, EditAddressActivity.class);
				intent.putExtra("isAdd", true);
				// Request code 5 is matched in onActivityResult together with result code 6.
				startActivityForResult(intent, 5);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5 && resultCode == 6) {
			if (data != null) {
				// Kept for finish(); a null data leaves the earlier value in place.
				data_addr = (AddressInfo) data.getSerializableExtra("data");
			}
			// The list is emptied and the adapter notified before the reload, so old rows
			// disappear while page 1 loads. The adapter exists only after a first page has loaded,
			// hence the null check.
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
            index = 1; //设置加载第一页
            
            Tools.showDialog(AddressActivity.this, "正在加载...");
            getData(index);
		}
	}
	
	@Override
	public void finish() {
		// Result codes are set only in picker mode.
		if (!isCenter) {
			// 133 means no addresses remain; the setResult calls below override it when data_addr
			// is set.
			if (list.size() == 0) {
				setResult(133);
			}
			if (data_addr != null) {
				// Example: if the caller held address "7" and the edit screen returned "7", its
				// fresh details go back with 132; any other id gives 134.
				if (addr_id.equals(data_addr.getId())) {
					Intent data = new Intent();
					data.putExtra("def_name", data_addr.getReal_name());
					data.putExtra("def_tel", data_addr.getMobile());
					data.putExtra("def_addr", data_addr.getAddress());
					data.putExtra("def_house", data_addr.getHouse_number());
					data.putExtra("addr_id", data_addr.getId());
					setResult(132, data);
				} else {
					setResult(134);
				}
			}
		}
		// setResult runs before super.finish(), so the code chosen above is the one delivered.
		super.finish();
	}
}
