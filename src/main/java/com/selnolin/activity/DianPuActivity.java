/*
 * Shows a pageable, searchable list of shops near the device and opens a shop screen when one is
 * picked. Loading starts only once the location client reports a position. Its listener stores
 * longitude and latitude and calls getData, which posts the intent's filters, the stored community
 * id, the coordinates and an optional key, then fills the shared list that the adapter shows. The
 * fields index and isSearch carry paging and search state between pulls, the search box and
 * location fixes. Pull-down and a submitted search reset index to 1, while pull-up reuses it to
 * fetch the next page.
 */
package com.selnolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.adapter.DianpuAdapter;
import com.selnolin.model.DianPuData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.DateTime;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DianPuActivity extends BaseActivity {
	private PullToRefreshListView lv;
	/**
	 * Shared with the adapter, so it is cleared and filled in place rather than replaced. Item
	 * clicks and the single-shop check read it directly.
	 */
	private List<DianPuData.DianPuInfo> list = new ArrayList<DianPuData.DianPuInfo>();
	private DianpuAdapter adapter;
	/**
	 * Page to request next: 1 for a fresh query, otherwise one past the last page that returned
	 * shops. An empty page leaves it unchanged, so a further pull-up asks for that same page
	 * again.
	 */
	private int index = 1;

	private EditText et_search;
	/**
	 * Set true when a search is submitted and false once the box is emptied. While true, both
	 * pulls send the box's current text as key.
	 */
	private boolean isSearch;
	/**
	 * Read from the intent. It picks which screen a shop opens in, both on item click and on the
	 * single-shop auto-open.
	 */
	private boolean isType;

	Map<String, Object> params;
	/**
	 * Holds only the latest request, which finish cancels. Earlier tasks are not kept.
	 */
	UpdateTask updatetask;

	private LocationClient mLocClient;
	/**
	 * Coordinates from the last location fix. Until one arrives they stay 0.0, so a pull made
	 * before any fix sends "0.0" for both.
	 */
	private double lng;
	private double lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dian_pu);
		MApplication.activityAtack.pushActivity(this);
		init();
		changeTitle(getIntent().getStringExtra("title"), null);
		setOnBackListener();

		isType = getIntent().getBooleanExtra("isType", false);

		// This dialog stays up until some request's onFinally closes it, and the first request
		// waits for a location fix.
		Tools.showDialog(DianPuActivity.this, "正在加载...");

		myLocation();
	}

	/**
	 * Fetches page pindex; the key is sent only when it is non-empty. Clearing depends on the field
	 * index, not pindex, so a fresh query empties the list before the response arrives.
	 */
	private void getData(final int pindex, String key) {
		if (index == 1) {
			list.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
		}

		params = new HashMap<String, Object>();
		params.put("shop_type", getIntent().getStringExtra("shop_type"));
		params.put("is_weishop", getIntent().getStringExtra("is_weishop"));
		params.put("pindex", pindex);
		// The coordinates go as strings, while pindex goes as an int.
		params.put("lng", lng + "");
		params.put("lat", lat + "");
		params.put("profession_class", getIntent().getStringExtra("profession_class"));
		params.put("community_id", PreferencesUtils.getString(DianPuActivity.this, "community_id"));
		if (!TextUtils.isEmpty(key)) params.put("key", key);
		updatetask = new UpdateTask(DianPuActivity.this, HttpIP.queryShopByKeyAndPro, new UpdateTask.TaskCallBack() {
			@Override
			public void onFinally(JSONObject result) {
				// Runs after every response, so the dialog and the pull indicator are cleared
				// whether or not shops came back.
				Tools.closeDialog();
				lv.onRefreshComplete();

				// A first page of exactly one shop skips the list and opens that shop.
				if (pindex == 1 && list.size() == 1) {
					long now = DateTime.getNowSecond();

					boolean isSleep1 = true;
					boolean isSleep2 = true;
					boolean isSleep3 = true;
					int mday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

					// A closed shop or its weekend day off opens nothing
					if ( "3".equals(list.get(0).getStatus()) ||
							(mday == Calendar.SATURDAY && "2".equals(list.get(0).getOff_on_saturday())) ||
							(mday == Calendar.SUNDAY && "2".equals(list.get(0).getOff_on_sunday()))  ) {
						return;
					}

					// An empty business_hour skips the time check, and the shop opens. Otherwise
					// slots 1 to 3 count only if their digit appears in business_hour, a slot is
					// open only strictly between its start and end, and unlisted slots stay
					// asleep. Example: with business_hour "13" and now inside slot 3's range but
					// outside slot 1's, isSleep3 becomes false, so the shop opens.
					if (!TextUtils.isEmpty(list.get(0).getBusiness_hour())) {
						if (list.get(0).getBusiness_hour().contains("1")) {
							long st1 = DateTime.stringToLong(list.get(0).getBusiness_start_hour1());
							long et1 = DateTime.stringToLong(list.get(0).getBusiness_end_hour1());

							if (now > st1 && now < et1) {
								isSleep1 = false;
							} else {
								isSleep1 = true;
							}
						}

						if (list.get(0).getBusiness_hour().contains("2")) {
							long st2 = DateTime.stringToLong(list.get(0).getBusiness_start_hour2());
							long et2 = DateTime.stringToLong(list.get(0).getBusiness_end_hour2());

							if (now > st2 && now < et2) {
								isSleep2 = false;
							} else {
								isSleep2 = true;
							}
						}

						if (list.get(0).getBusiness_hour().contains("3")) {
							long st3 = DateTime.stringToLong(list.get(0).getBusiness_start_hour3());
							long et3 = DateTime.stringToLong(list.get(0).getBusiness_end_hour3());

							if (now > st3 && now < et3) {
								isSleep3 = false;
							} else {
								isSleep3 = true;
							}
						}

						if (isSleep1 && isSleep2 && isSleep3) {
							return;
						}
					}

					// These two branches send the same extras as the item click handler, so keep
					// both in step when adding or renaming a field.
					if (isType) {
						Intent intent = new Intent(DianPuActivity.this, ShangJiaActivity.class);
						intent.putExtra("title", list.get(0).getShop_name());
						intent.putExtra("shop_id", list.get(0).getId());
						intent.putExtra("shop_user_id", list.get(0).getShop_user_id());
						intent.putExtra("is_open_chat", list.get(0).getIs_open_chat());
						startActivity(intent);
					} else {
						Intent intent = new Intent(DianPuActivity.this, DianpuDetailActivity.class);
						intent.putExtra("title", list.get(0).getShop_name());
						intent.putExtra("shop_id", list.get(0).getId());
						intent.putExtra("notice", list.get(0).getNotice());
						intent.putExtra("delivery_fee", list.get(0).getDelivery_fee());
						intent.putExtra("free_delivery_amount", list.get(0).getFree_delivery_amount());

						intent.putExtra("shop_user_id", list.get(0).getShop_user_id());
						intent.putExtra("is_open_chat", list.get(0).getIs_open_chat());

						intent.putExtra("start_hour1", list.get(0).getBusiness_start_hour1());
						intent.putExtra("end_hour1", list.get(0).getBusiness_end_hour1());
						intent.putExtra("start_hour2", list.get(0).getBusiness_start_hour2());
						intent.putExtra("end_hour2", list.get(0).getBusiness_end_hour2());
						intent.putExtra("start_hour3", list.get(0).getBusiness_start_hour3());
						intent.putExtra("end_hour3", list.get(0).getBusiness_end_hour3());
						intent.putExtra("business_hour", list.get(0).getBusiness_hour());
						intent.putExtra("off_on_saturday", list.get(0).getOff_on_saturday());
						intent.putExtra("off_on_sunday", list.get(0).getOff_on_sunday());
						intent.putExtra("status", list.get(0).getStatus());

						startActivity(intent);
					}
				}
			}

			@Override
			public void doTask(JSONObject result) {
				Gson gson = new Gson();
				DianPuData data = gson.fromJson(result.toString(), DianPuData.class);

				// An empty page leaves list and index untouched, so a later pull-up repeats the
				// same page number.
				if (data.getInfo().size() == 0) {
					CommonUtil.showToask(DianPuActivity.this, "已经是最后一页！！");
				} else { 
					// Clearing on page 1 here as well makes this answer replace whatever the list
					// holds when it arrives, instead of adding to it.
					if (pindex == 1) list.clear();
					list.addAll(data.getInfo());
					adapter.notifyDataSetChanged();
					// index always names the next page to request, the one after this answer's.
					index = pindex + 1;
				}
			}
		}); 
		updatetask.execute(params);
	}

	@Override
	public void init() {
		super.init();

		lv = (PullToRefreshListView)findViewById(R.id.lv_dianpu_list);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		View head = View.inflate(DianPuActivity.this, R.layout.head_search, null);
		et_search = (EditText)head.findViewById(R.id.et_list_search);
		// This search row sits ahead of the data rows, which is why clicks subtract 2 from the
		// position. It is not selectable, so picking it (with the keys) is no item click.
		lv.getRefreshableView().addHeaderView(head, null, false);
		adapter = new DianpuAdapter(DianPuActivity.this, list);
		lv.setAdapter(adapter);

		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// The label is computed at each pull, so every refresh shows its own time.
			String label() { return DateUtils.formatDateTime(DianPuActivity.this, System.currentTimeMillis(), 
					DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_ABBREV_ALL); }

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();  
				startLables.setLastUpdatedLabel(label());
				// Pull-down always restarts at page 1 and keeps any active search key.
				index = 1;
				if (!isSearch) {
					getData(index, "");
				} else {
					getData(index, et_search.getText().toString());
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();  
				startLables.setLastUpdatedLabel(label());
				// There is no reset here: index already names the page after the last one that
				// returned shops.
				if (!isSearch) {
					getData(index, "");
				} else {
					getData(index, et_search.getText().toString());
				}
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				Log.i("position----", position + "");
				Log.i("id----", id + "");
				// Same two destinations and extras as the single-shop auto-open in getData.
				if (isType) { 
					Intent intent = new Intent(DianPuActivity.this, ShangJiaActivity.class);
					intent.putExtra("title", list.get(position - 2).getShop_name());
					intent.putExtra("shop_id", list.get(position - 2).getId());
					intent.putExtra("shop_user_id", list.get(position - 2).getShop_user_id());
					intent.putExtra("is_open_chat", list.get(position - 2).getIs_open_chat());
					startActivity(intent); 
				} else { 
					Intent intent = new Intent(DianPuActivity.this, DianpuDetailActivity.class);
					intent.putExtra("title", list.get(position - 2).getShop_name());
					intent.putExtra("shop_id", list.get(position - 2).getId());
					intent.putExtra("notice", list.get(position - 2).getNotice());
					intent.putExtra("delivery_fee", list.get(position - 2).getDelivery_fee());
					intent.putExtra("free_delivery_amount", list.get(position - 2).getFree_delivery_amount());

					intent.putExtra("shop_user_id", list.get(position - 2).getShop_user_id());
					intent.putExtra("is_open_chat", list.get(position - 2).getIs_open_chat());

					intent.putExtra("start_hour1", list.get(position - 2).getBusiness_start_hour1());
					intent.putExtra("end_hour1", list.get(position - 2).getBusiness_end_hour1());
					intent.putExtra("start_hour2", list.get(position - 2).getBusiness_start_hour2());
					intent.putExtra("end_hour2", list.get(position - 2).getBusiness_end_hour2());
					intent.putExtra("start_hour3", list.get(position - 2).getBusiness_start_hour3());
					intent.putExtra("end_hour3", list.get(position - 2).getBusiness_end_hour3());
					intent.putExtra("business_hour", list.get(position - 2).getBusiness_hour()); 
					intent.putExtra("off_on_saturday", list.get(position - 2).getOff_on_saturday());
					intent.putExtra("off_on_sunday", list.get(position - 2).getOff_on_sunday());
					intent.putExtra("status", list.get(position - 2).getStatus());
					startActivity(intent); 
				}
			}
		});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.i("actionId", actionId + "");
				// Only the keyboard's search action submits. Other actions return false, so their
				// default handling goes on.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					if (imm.isActive()) {  
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);  
					}
					Tools.showDialog(DianPuActivity.this, "正在加载...");
					// Submitting resets to page 1 and sets isSearch, so later pulls keep sending
					// the box's text.
					index = 1;
					isSearch = true;
					getData(index, et_search.getText().toString());
					return true;
				}
				return false;
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("onTextChanged", "onTextChanged");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("beforeTextChanged", "beforeTextChanged");
			}

			public void afterTextChanged(Editable s) {
				Log.i("afterTextChanged", "afterTextChanged");
				// Every edit reaches this point, but only clearing the box reloads: it drops the
				// search and fetches page 1 without a key. Typing without submitting fetches
				// nothing.
				if (TextUtils.isEmpty(et_search.getText().toString())) { 
					Tools.showDialog(DianPuActivity.this, "正在加载...");
					index = 1;
					isSearch = false;
					getData(index, "");
				}
			}
		});
	}

	/**
	 * Configures and starts the location client. Results arrive through MyLocationListener, which
	 * triggers the data load.
	 */
	private void myLocation() {
		mLocClient = new LocationClient(this);  
		mLocClient.registerLocationListener(new MyLocationListener());  
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("\ncity : ");
				sb.append(location.getCity());
				sb.append("\nnetwork : ");
				sb.append(location.getNetworkLocationType());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());

				// The address is added to the logged text only for network fixes.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}

				// Each fix updates the coordinates and loads with the current index and no key,
				// even while a search is active.
				lng = location.getLongitude();
				lat = location.getLatitude();
				getData(index, "");

				Log.i("BDLocation", sb.toString());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void finish() {
		// Cancels the latest request and stops the location client before the activity closes, so
		// neither can start work for a closed screen.
		if (updatetask != null) {
			updatetask.cancel(true);
		}

		mLocClient.stop();
		super.finish();
	}

}
