/*
 * Shows the signed-in user's collected shops in a pull-to-refresh list whose rows can be swiped to
 * delete. Loading starts only after the Baidu location client reports a position, because every
 * list request sends the current latitude and longitude. The location callback, pull-down refresh,
 * load-more and the shop-screen result all funnel into getData, which shares the list, the adapter
 * and the next-page counter index. A successful page 1 builds a new adapter, and later pages
 * append to it. Swipe deletes and item taps look up rows in that same list, and the location
 * client started in onCreate is stopped in onDestroy.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.swu.pulltorefresh.PullToRefreshSwipeMenuListView;
import cn.swu.pulltorefresh.RefreshTime;
import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.selnolin.adapter.DianpuCollectAdapter;
import com.selnolin.model.DetailData;
import com.selnolin.model.DianpuCollectData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺收藏
 */
public class DianpuCollectActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

	private PullToRefreshSwipeMenuListView lv;
	/**
	 * Rows shown by the adapter; page 1 replaces the contents, later pages append, and a delete
	 * removes one entry.
	 */
	private List<DetailData> list = new ArrayList<>();
	private DianpuCollectAdapter adapter;
	/**
	 * Next page to request; getData sets it to one past the page that last loaded, so after page 1
	 * succeeds it is 2 and onLoadMore asks for page 2.
	 */
	private int index = 1;
	/**
	 * Shared by list loading and swipe deletes; each builds a new map here before running its
	 * request.
	 */
	Map<String, Object> params;
	private LocationClient mLocClient;
	/**
	 * These stay 0.0 until the first location fix, which is why the first load waits for
	 * MyLocationListener.
	 */
	private double lat,lng;// 当前位置经纬度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianpu_collect);
		// init runs before anything touches lv, since getData's callbacks use it.
		init();
		changeTitle("收藏的店铺", null);
		setOnBackListener();
		// The loading dialog stays up until a list request finishes in onFinally, and no request
		// is sent until a location arrives.
		Tools.showDialog(this, "正在加载...");
		myLocation();
	}

	/** 定位请求回调接口 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix sends no request.
			if (location != null) {
				// The text built here is only written to the log; it does not affect the loaded
				// data.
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
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}

				// Each non-null fix stores its coordinates first and then requests the page in
				// index, which is page 1 only until a page has loaded.
				lat = location.getLatitude();
				lng = location.getLongitude();

				// 定位成功后加载收藏列表
				getData(index);
				Log.i("BDLocation", sb.toString());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Loads page pindex of collections with type 2. The replace-or-append decision in doTask reads
	 * pindex, so a late answer to an earlier request does not take the place of a newer page 1.
	 */
	private void getData(final int pindex) {

		// A fresh map per call, so a pending request keeps its own values even after params is
		// reassigned by a later load or delete.
		params = new HashMap<String, Object>();
		params.put("user_id", PreferencesUtils.getString(this, "user_id"));
		params.put("collect_type", 2);
		params.put("pindex", pindex);
		params.put("lng", lng);
		params.put("lat", lat);
		// UpdateTask posts params to getCollectList and hands the JSON answer to the two callbacks
		// below.
		new UpdateTask(DianpuCollectActivity.this,HttpIP.getCollectList,new UpdateTask.TaskCallBack() {
			
			@Override
			public void onFinally(JSONObject obj) {
				// Closes the dialog, shows the time stored by onRefresh in the header, and ends
				// whichever of the pull-down and load-more indicators is running.
				Tools.closeDialog();
				lv.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
				lv.stopRefresh();
				lv.stopLoadMore();
			}
			
			@Override
			public void doTask(JSONObject obj) {
				Gson gson = new Gson();
				// The whole response is parsed as DianpuCollectData; its info list holds the rows.
				DianpuCollectData data = gson.fromJson(obj.toString(), DianpuCollectData.class);
				// For page 1 the old rows are dropped first, so a refresh does not duplicate
				// shops.
				if (pindex == 1) {
					list.clear();
				}
				list.addAll(data.getInfo());

				// A new adapter is set only for page 1; later pages reuse it, so they depend on
				// page 1 having loaded once.
				if(pindex == 1){
					// 首次加载
					adapter = new DianpuCollectAdapter(DianpuCollectActivity.this, list);
					lv.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				// Set from pindex rather than incremented, e.g. a reply for page 3 leaves index at
				// 4.
				index = pindex + 1;
			}
		}).execute(new Map[]{params});
	}

	@Override
	public void init() {
		super.init();
		lv = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_dianpu_collect_list);
		// The hint view is shown while the list has no rows.
		lv.setEmptyView(findView(R.id.tv_dianpu_collect_hint));
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(CommonUtil.dip2px(DianpuCollectActivity.this, 90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(15);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// Each row gets the single red delete button built above.
		lv.setMenuCreator(creator);

		// listener item click event
		lv.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Replaces the shared params with the delete request's own map.
				params = new HashMap<String, Object>();
				Log.i("postion----", position + "");
				Tools.showDialog(DianpuCollectActivity.this, "正在提交...");
				params.put("user_id", PreferencesUtils.getString(DianpuCollectActivity.this, "user_id"));
				// Indexes list by position directly and sends that row's shop_id as collect_id.
				params.put("collect_id", list.get(position).getShop_id());
				new UpdateTask(DianpuCollectActivity.this, HttpIP.delCollect, new UpdateTask.TaskCallBack() {
					
					@Override
					public void onFinally(JSONObject obj) {
						Tools.closeDialog();
					}
					
					@Override
					public void doTask(JSONObject obj) {
						try {
							// If the response has no msg, the exception is only printed and the
							// row is still removed below.
							CommonUtil.showToask(DianpuCollectActivity.this, obj.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The row is removed locally and no page is reloaded, so index keeps its
						// value.
						list.remove(position);
						adapter.notifyDataSetChanged();
					}
				}).execute(new Map[]{params});

			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 商家 店铺 跳转界面判断
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position counts one row ahead of the data, so position - 1 indexes
				// list. A shop_type of "2" opens ShangJiaActivity with only the name, ids and chat
				// flag; any other value opens DianpuDetailActivity with fees, opening hours and
				// rest-day fields as well.
				if ("2".equals(list.get(position-1).getShop_type())) {
					Intent intent = new Intent(DianpuCollectActivity.this, ShangJiaActivity.class);
					intent.putExtra("title", list.get(position- 1).getShop_name());
					intent.putExtra("shop_id", list.get(position- 1).getShop_id());
					intent.putExtra("shop_user_id", list.get(position- 1).getShop_user_id());
					intent.putExtra("is_open_chat", list.get(position- 1).getIs_open_chat());
					// Passed as true because every row here comes from the collection list.
					intent.putExtra("is_collect", true);
					// Both branches use request code 21, which onActivityResult checks.
					startActivityForResult(intent, 21);
				} else {
					Intent intent = new Intent(DianpuCollectActivity.this, DianpuDetailActivity.class);
					intent.putExtra("title", list.get(position -  1).getShop_name());
					intent.putExtra("shop_id", list.get(position -  1).getShop_id());
					intent.putExtra("notice", list.get(position -  1).getNotice()); // 公告
					intent.putExtra("delivery_fee", list.get(position -  1).getDelivery_fee()); // 配送费
					intent.putExtra("free_delivery_amount", list.get(position -  1).getFree_delivery_amount()); // 满减金额
					intent.putExtra("shop_user_id", list.get(position -  1).getShop_user_id()); // 店铺用户Id
					intent.putExtra("is_open_chat", list.get(position -  1).getIs_open_chat()); // 是否开通聊天功能
					intent.putExtra("is_collect", true);
					intent.putExtra("start_hour1", list.get(position -  1).getBusiness_start_hour1()); // 营业开始时间段1
					intent.putExtra("end_hour1", list.get(position -  1).getBusiness_end_hour1()); // 营业结束时间段1
					intent.putExtra("start_hour2", list.get(position -  1).getBusiness_start_hour2()); // 营业开始时间段2
					intent.putExtra("end_hour2", list.get(position -  1).getBusiness_end_hour2()); // 营业结束时间段2
					intent.putExtra("start_hour3", list.get(position -  1).getBusiness_start_hour3()); // 营业开始时间段3
					intent.putExtra("end_hour3", list.get(position -  1).getBusiness_end_hour3()); // 营业结束时间段3
					intent.putExtra("business_hour", list.get(position -  1).getBusiness_hour()); // 营业天数
					intent.putExtra("off_on_saturday", list.get(position -  1).getOff_on_saturday());
					intent.putExtra("off_on_sunday", list.get(position -  1).getOff_on_sunday());
					intent.putExtra("status", list.get(position -  1).getStatus()); // 公休日状态
					startActivityForResult(intent, 21);

				}
			}
		});

	}


	/** 收藏刷新 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 22 from either shop screen reloads the collection from page 1; other results
		// leave the list as it is.
		if (requestCode == 21 && resultCode == 22) {
			// Rows are cleared and the adapter notified at once, so the old list disappears while
			// the reload runs; this needs an adapter from an earlier load.
			list.clear();
			adapter.notifyDataSetChanged();
			Tools.showDialog(this, "正在加载...");
			index = 1;
			getData(index);
		}
	}

	@Override
	public void onRefresh() {
		// Stores the refresh moment as month-day hour:minute text, which onFinally shows in the
		// header.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
		// Resetting index makes getData take its page-1 branch, replacing the list.
		index = 1;
		getData(index);
	}

	@Override
	public void onLoadMore() {
		// Requests the page after the last one that loaded.
		getData(index);
	}
	
	private void myLocation() {

		mLocClient = new LocationClient(this);
		// The listener is registered before start so the first fix reaches it.
		mLocClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// "all" asks for address details, which the listener logs for network fixes.
		option.setAddrType("all");

		option.setCoorType("bd09ll");// 设置坐标类型
		// GPS is tried before network positioning, and coordinates come back as bd09ll.
		option.setPriority(LocationClientOption.GpsFirst);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates so no fix triggers getData after the screen is gone.
		mLocClient.stop();
	}

}
