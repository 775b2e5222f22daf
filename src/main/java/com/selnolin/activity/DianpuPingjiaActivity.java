/*
 * Lists the reviews of the shop named by the "shop_id" extra, page by page, in a pull-to-refresh
 * list that works in both directions. onCreate, pull-down, pull-up and the return from the review
 * editor all call getData, which reuses one params map and lets the shared counter index decide
 * whether a reply replaces the list or extends it. The right-hand button sends a user who is not
 * logged in to LoginActivity after a confirm dialog, and otherwise opens WritePingjiaActivity; a
 * result of 112 from it reloads page 1.
 */
package com.selnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.adapter.DianpuPingjiaAdapter;
import com.selnolin.model.DianpuPingjiaData;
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
 * 店铺评价
 */
public class DianpuPingjiaActivity extends Activity {

	private PullToRefreshListView lv;
	private List<DianpuPingjiaData.PingjiaInfo> list = new ArrayList<DianpuPingjiaData.PingjiaInfo>();
	private DianpuPingjiaAdapter adapter;

	private ImageView iv_back, iv_right;

	/**
	 * Next page to load; it grows by one after each successful reply and is set back to 1 for
	 * pull-down and after a new review.
	 */
	private int index = 1;
	private String shop_id;
	/**
	 * Created once in onCreate and reused; getData overwrites both keys before each request.
	 */
	private Map<String, Object> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianpu_pingjia);
		MApplication.activityAtack.pushActivity(this);
		// init must come before getData, whose callbacks use lv.
		init();
		shop_id = getIntent().getStringExtra("shop_id");
		Tools.showDialog(this, "正在加载...");
		// The map must exist before the first getData call puts into it.
		params = new HashMap<String, Object>();
		getData(index);

	}

	private void getData(int pindex) {
		params.put("shop_id", shop_id);
		params.put("pindex", pindex);
		new UpdateTask(this, HttpIP.commentList, new UpdateTask.TaskCallBack() {

			@Override
			public void onFinally(JSONObject obj) {
				Tools.closeDialog();
				// Ends the pull indicator for either direction, along with the dialog.
				lv.onRefreshComplete();
			}

			@Override
			public void doTask(JSONObject obj) {
				Gson gson = new Gson();
				DianpuPingjiaData data = gson.fromJson(obj.toString(), DianpuPingjiaData.class);

				// The branch reads the field index as it stands when the reply arrives, not the
				// pindex that was sent; at 1 the list is emptied and a new adapter is set.
				if (index == 1) {
					list.clear();
				}
				list.addAll(data.getInfo());

				if (index == 1) {
					adapter = new DianpuPingjiaAdapter(DianpuPingjiaActivity.this, list,
							R.layout.item_dianpu_pingjia_list);
					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// E.g. once page 1 has loaded, index is 2, so the next pull-up asks for page 2.
				index++;
			}
		}).execute(new Map[]{params});

	}

	public void init() {
		iv_back = (ImageView) findViewById(R.id.iv_dianpu_pingjia_back);
		iv_right = (ImageView) findViewById(R.id.iv_dianpu_pingjia_right);
		lv = (PullToRefreshListView) findViewById(R.id.lv_dianpu_pingjia_list);
		// BOTH turns on pull-down reload and pull-up next page.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// The current date and time, abbreviated, shown as the last-updated label when either
			// pull starts.
			String label() { return DateUtils.formatDateTime(DianpuPingjiaActivity.this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); }

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				// Reset so the reply takes the replace branch.
				index = 1;
				getData(index);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				getData(index);
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isLogin defaults to false when it was never stored, so that case also gets the
				// login prompt.
				if (!PreferencesUtils.getBoolean(DianpuPingjiaActivity.this, "isLogin", false)) {
					Tools.showDialog(DianpuPingjiaActivity.this, "请先登录，确定要登录吗？", new Tools.MsgCallBack() {

						@Override
						public void doTask() {
							startActivity(new Intent(DianpuPingjiaActivity.this, LoginActivity.class));
						}
					});
				} else {
					Intent intent = new Intent(DianpuPingjiaActivity.this, WritePingjiaActivity.class);
					intent.putExtra("isSeller", true);
					intent.putExtra("shop_id", shop_id);
					// isSeller true and the shop id go to the editor; request code 111 is matched
					// in onActivityResult.
					startActivityForResult(intent, 111);
				}
			}
		});

	}

	/** 评价刷新 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 112 for request 111 reloads; the old rows stay visible until the page-1
		// reply clears them.
		if (requestCode == 111 && resultCode == 112) {
			Tools.showDialog(this, "正在加载...");
			index = 1;
			getData(index);
		}
	}
}
