/*
 * Shows the user's favourited products in a pull-to-refresh list that pages through the
 * getCollectList endpoint, lets a row be swiped open to delete it, and opens a product's detail on
 * tap. getData fills the shared params map and posts it. Its callback either replaces the list
 * (page 1) or appends to it, then advances index. Refresh, load-more and a returning detail screen
 * all go through getData, and the delete menu also overwrites the same params field, so the most
 * recently started request is the one that owns it.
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

import com.google.gson.Gson;
import com.selnolin.adapter.ShangpinCollectAdapter;
import com.selnolin.model.DianpuDetailData;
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
 * 收藏的商品
 */
public class ShangpinCollectActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

	/**
	 * Backing data for the adapter. The same instance is kept across reloads and only cleared and
	 * refilled, so the adapter built for page 1 stays bound to it.
	 */
	private List<DianpuDetailData.DianpuDetailInfo> list = new ArrayList<DianpuDetailData.DianpuDetailInfo>();
	private PullToRefreshSwipeMenuListView lv;
	private ShangpinCollectAdapter adapter;
	
	/**
	 * Next page to request, starting at 1. It moves to pindex + 1 only inside doTask, so a request
	 * that never reaches doTask leaves it unchanged and load-more asks for the same page again.
	 */
	private int index = 1; 
	Map<String, Object> params;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangpin_collect);
		init();
		changeTitle("收藏的商品", null);
		setOnBackListener();
		// The dialog opened here is closed by the onFinally of the first getData request.
		Tools.showDialog(this, "正在加载...");
		
		getData(index);
	}
	
	private void getData(final int pindex) {
		params = new HashMap<String, Object>();
		params.put("user_id", PreferencesUtils.getString(this, "user_id"));
		// collect_type is always 1 here, and pindex selects the page.
		params.put("collect_type", 1);
		params.put("pindex", pindex);
		
		new UpdateTask(this, HttpIP.getCollectList, new UpdateTask.TaskCallBack() {
			
			// Stops both the refresh and load-more indicators whichever one started the request,
			// and shows the time stored by onRefresh.
			public void onFinally(JSONObject result) {
				Tools.closeDialog();
				// 更新刷新时间
				lv.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
				lv.stopRefresh();
				lv.stopLoadMore();
			}
			
			public void doTask(JSONObject result) {
				Gson gson = new Gson();
				DianpuDetailData obj = gson.fromJson(result.toString(),
						DianpuDetailData.class);
				// Page 1 means a fresh load, so old rows are dropped to keep a refresh from
				// duplicating them. Example: with pages 1 and 2 shown, a refresh clears both, adds
				// page 1 and sets index to 2.
				if (pindex == 1) {
					list.clear();
				}
				list.addAll(obj.getInfo());
				if (pindex == 1) {
					// A new adapter is made only for page 1. Later pages reuse this one and only
					// notify it of the appended rows.
					adapter = new ShangpinCollectAdapter(ShangpinCollectActivity.this, list,
							R.layout.item_dianpu_detail_list);
					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				index = pindex + 1;
			}
		}).execute(params);
	}
	
	public void init() {
		super.init();

		lv = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_shangpin_collect_list);
		lv.setEmptyView(findView(R.id.tv_shangpin_collect_hint));
		lv.setPullRefreshEnable(true); // 设置可刷新
		lv.setPullLoadEnable(true); // 设置可加载更多数据
		// This activity itself receives onRefresh and onLoadMore.
		lv.setXListViewListener(this);
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(CommonUtil.dip2px(ShangpinCollectActivity.this, 90));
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
		// set creator
		lv.setMenuCreator(creator);
		lv.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			
			// The row is looked up with position as given. Its prod_id is sent as collect_id.
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				params = new HashMap<String, Object>();
				Log.i("postion----", position + "");
				Tools.showDialog(ShangpinCollectActivity.this, "正在提交...");
				params.put("user_id", PreferencesUtils.getString(ShangpinCollectActivity.this, "user_id"));
				params.put("collect_id", list.get(position).getProd_id());

				new UpdateTask(ShangpinCollectActivity.this, HttpIP.delCollect, new UpdateTask.TaskCallBack() {

					public void onFinally(JSONObject result) {
						Tools.closeDialog();
					}
					
					public void doTask(JSONObject result) {
						try {
							CommonUtil.showToask(ShangpinCollectActivity.this,
									result.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The row is removed locally only after the server replied, without
						// reloading the page. position is the value captured when the menu item
						// was tapped.
						list.remove(position);
						adapter.notifyDataSetChanged();
					}
				}).execute(params);
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("position---", position + "");
				Intent intent = new Intent(ShangpinCollectActivity.this, ShangpinDetailActivity.class);
				intent.putExtra("isShoucang", true);
				// The click position is lowered by one before indexing the list: a tap reported at
				// position 1 reads list item 0.
				intent.putExtra("info", list.get(position - 1));
				// Request code 21 is the one matched in onActivityResult.
				startActivityForResult(intent, 21);
			}
		});
		
		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 22 from the detail screen triggers a full reload from page 1. The list is emptied
		// first so stale rows are not shown while it loads.
		if (requestCode == 21 && resultCode == 22) {
			list.clear();
			adapter.notifyDataSetChanged();
			Tools.showDialog(this, "正在加载...");
			
			index = 1; 
			getData(index);
		}
	}
	
	public void onRefresh() {
		// The refresh time is stored in MM-dd HH:mm form before the request, so onFinally can read
		// it back when the request ends.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
		index = 1;
		getData(index);
	}

	public void onLoadMore() {
		// Requests whatever page index holds, which the last successful load set.
		getData(index);
	}
	
}
