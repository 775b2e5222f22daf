/*
 * Loads one service shop's details, shows its service items in a checkable grid and collects what
 * a booking needs. onCreate fetches the shop into data, which every doClick action waits for.
 * onStart asks whether the logged-in user has collected the shop and keeps the answer in
 * sc_status, which the collect button toggles. The visiting time lives in date_ps, set by the two
 * radio buttons and the time popup, and the booking hands data, both times and the memo to the
 * order screen.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.GridViewAdapter;
import com.selnolin.model.DetailData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import io.rong.imkit.RongIM;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service shop: its service items to check, a visiting time (now or booked), a memo, collect, chat
 * and call. The booking goes on to DingdanConfirmSActivity.
 */
public class ShangJiaActivity extends BaseActivity {

	/**
	 * Both the default visiting time and the marker that no time has been booked; date_ps is
	 * compared against it.
	 */
	private static final String NOW = "立即上门";

	private ImageView iv_logo;
	private TextView tv_name, tv_addr, tv_summary, tv_sc;
	private GridView gv;
	private RadioButton rb_now, rb_yuyue;
	private EditText et_memo;
	private PopupWindow popupWindow;

	/**
	 * Read once from the intent in onCreate; title is also the chat title and shop_user_id the
	 * chat target.
	 */
	private String title, shop_id, shop_user_id, is_open_chat;
	private String date_ps = NOW;
	/**
	 * Null until the detail answer is parsed; doClick ignores every tap until then.
	 */
	private DetailData data;
	private int sc_status = 1;// 收藏状态，1-未收藏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shang_jia);
		MApplication.activityAtack.pushActivity(this);

		title = getIntent().getStringExtra("title");
		shop_id = getIntent().getStringExtra("shop_id");
		shop_user_id = getIntent().getStringExtra("shop_user_id");
		is_open_chat = getIntent().getStringExtra("is_open_chat");

		init();
		changeTitle(title, "商家详情");
		setOnBackListener();

		Tools.showDialog(this, "正在加载...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shop_id", shop_id);
		params.put("user_id", PreferencesUtils.getString(this, "user_id"));
		new UpdateTask(this, HttpIP.getServShopDetail, new UpdateTask.TaskCallBack() {

			@Override
			public void doTask(JSONObject obj) {
				try {
					// Without an info object the screen stays empty and data stays null, so every
					// doClick action stays inert.
					data = new Gson().fromJson(obj.getJSONObject("info").toString(), DetailData.class);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				ImageLoader.showImage(data.getLogo(), iv_logo);
				tv_name.setText(data.getShop_name());
				tv_addr.setText(data.getAddress());
				tv_summary.setText(data.getSummary());
				// The adapter writes each cell's checked state into the item, so data carries the
				// chosen items on to the order screen.
				gv.setAdapter(new GridViewAdapter(ShangJiaActivity.this, data.getServe_item()));
			}

			@Override
			public void onFinally(JSONObject obj) {
				Tools.closeDialog();
			}
		}).execute(params);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so logging in from the prompt in doClick and returning refreshes
		// the collect state.
		if (PreferencesUtils.getBoolean(this, "isLogin", false)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", PreferencesUtils.getString(this, "user_id"));
			params.put("collect_id", shop_id);
			// collect_type 2 is the same value sent when adding a collection.
			params.put("collect_type", 2);
			new UpdateTask(this, HttpIP.isCollect, new UpdateTask.TaskCallBack() {

				@Override
				public void doTask(JSONObject obj) {
					try {
						// info 1 means not collected
						sc_status = obj.getInt("info");
						showCollect();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinally(JSONObject obj) {
				}
			}).execute(params);
		}
	}

	@Override
	public void init() {
		super.init();
		iv_logo = (ImageView) findViewById(R.id.iv_shang_jia_logo);
		tv_name = (TextView) findViewById(R.id.tv_shang_jia_name);
		tv_addr = (TextView) findViewById(R.id.tv_shang_jia_addr);
		tv_summary = (TextView) findViewById(R.id.tv_shang_jia_summary);
		tv_sc = (TextView) findViewById(R.id.tv_shang_jia_shoucang);
		gv = (GridView) findViewById(R.id.gv_shang_jia_items);
		rb_now = (RadioButton) findViewById(R.id.rb_shang_jia_now);
		rb_yuyue = (RadioButton) findViewById(R.id.rb_shang_jia_yuyue);
		et_memo = (EditText) findViewById(R.id.et_shang_jia_memo);

		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShangJiaActivity.this, ShangjiaDetailActivity.class);
				intent.putExtra("shop_id", shop_id);
				startActivity(intent);
			}
		});

		rb_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back to now resets the booked label.
				date_ps = NOW;
				rb_yuyue.setText("预约时间");
			}
		});

		rb_yuyue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup decides date_ps; closing it without confirming falls back to now only
				// while no booked time exists.
				showTimePopup();
			}
		});
	}

	private void showCollect() {
		// Any value other than 1 counts as collected.
		if (sc_status == 1) {
			tv_sc.setText("收藏");
			tv_sc.setTextColor(getResources().getColor(R.color.shang_jia_grey));
		} else {
			tv_sc.setText("已收藏");
			tv_sc.setTextColor(getResources().getColor(R.color.shang_jia_accent));
		}
	}

	/**
	 * Day wheel: today and the next six days; time wheel: whole hours 08:00 to 21:00. The pick
	 * becomes date_ps, e.g. "2016-05-03 09:00".
	 */
	private void showTimePopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.popmenu_time_edit, null);
		final WheelView day = (WheelView) view.findViewById(R.id.wv_time_popu_day);
		final WheelView time = (WheelView) view.findViewById(R.id.wv_time_popu_time);

		final String[] days = new String[7];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		// Adding one day at a time lets Calendar carry over month and year ends, so the seven
		// labels are always consecutive days.
		for (int i = 0; i < days.length; i++) {
			days[i] = sdf.format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		final String[] times = new String[14];
		for (int i = 0; i < times.length; i++) {
			// i from 0 to 13 gives 08:00 to 21:00.
			times[i] = String.format(Locale.CHINA, "%02d:00", i + 8);
		}
		day.setViewAdapter(new ArrayWheelAdapter<String>(this, days));
		time.setViewAdapter(new ArrayWheelAdapter<String>(this, times));

		view.findViewById(R.id.tv_time_popu_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.tv_time_popu_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wheel positions index the same arrays that were shown, e.g. day 1 and time 1
				// give tomorrow's date plus " 09:00".
				date_ps = days[day.getCurrentItem()] + " " + times[time.getCurrentItem()];
				rb_yuyue.setText("预约时间：" + date_ps);
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setOutsideTouchable(true);
		// Closed without a pick: back to "立即上门".
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (NOW.equals(date_ps)) rb_now.setChecked(true);
			}
		});
		// Full-screen, so the anchor view only supplies the window.
		popupWindow.showAtLocation(rb_yuyue, Gravity.NO_GRAVITY, 0, 0);
	}

	public void doClick(View v) {
		// The call button needs data for the hotline and the other actions need it too, so taps
		// before the details load do nothing.
		if (data == null) return;
		if (v.getId() == R.id.tv_shang_jia_call) {// 电话
			Tools.startCall(this, data.getHotline());
			return;
		}
		// Calling needs no login; every other action does.
		if (!PreferencesUtils.getBoolean(this, "isLogin", false)) {
			Tools.showDialog(this, "请先登录，确定要登录吗？", new Tools.MsgCallBack() {
				@Override
				public void doTask() {
					startActivity(new Intent(ShangJiaActivity.this, LoginActivity.class));
				}
			});
			return;
		}

		switch (v.getId()) {
		case R.id.tv_shang_jia_lianxi:// 进入聊天
			// Chat opens only when the shop's is_open_chat extra is "1".
			if (RongIM.getInstance() != null && "1".equals(is_open_chat)) {
				RongIM.getInstance().startPrivateChat(this, shop_user_id, title);
			} else {
				CommonUtil.showToask(this, "该商家暂未开通聊天功能！");
			}
			break;

		case R.id.tv_shang_jia_shoucang:// 收藏店铺
			Tools.showDialog(this, "正在加载...");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", PreferencesUtils.getString(this, "user_id"));
			params.put("collect_id", shop_id);
			// Removing sends only the user and shop ids; adding also sends the type.
			if (sc_status == 1) params.put("collect_type", 2);
			// The endpoint is chosen from the state at tap time, before the answer flips it.
			new UpdateTask(this, sc_status == 1 ? HttpIP.addCollect : HttpIP.delCollect, new UpdateTask.TaskCallBack() {

				@Override
				public void doTask(JSONObject obj) {
					try {
						CommonUtil.showToask(ShangJiaActivity.this, obj.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The new state comes from flipping the old one, not from the answer.
					sc_status = sc_status == 1 ? 2 : 1;
					showCollect();
				}

				@Override
				public void onFinally(JSONObject obj) {
					Tools.closeDialog();
				}
			}).execute(params);
			break;

		case R.id.btn_shang_jia_submit:// 预约
			boolean checked = false;
			// At least one item must be checked; the check flags were set by the grid's adapter on
			// these same objects.
			for (DetailData.DetailSeverInfo item : data.getServe_item()) {
				if (item.isCheck()) checked = true;
			}
			if (!checked) {
				CommonUtil.showToask(this, "请选择服务项目");
				return;
			}
			Intent intent = new Intent(this, DingdanConfirmSActivity.class);
			intent.putExtra("data", data);
			// date_now is the moment of booking, formatted like date_ps, so the order screen gets
			// both.
			intent.putExtra("date_now", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
			intent.putExtra("date_ps", date_ps);
			intent.putExtra("memo", et_memo.getText().toString());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Opened from the collections: 22 makes that list reload.
		if (getIntent().getBooleanExtra("is_collect", false)) {
			setResult(22);
		}
		// The result is set before super.finish so it reaches the caller.
		super.finish();
	}
}
