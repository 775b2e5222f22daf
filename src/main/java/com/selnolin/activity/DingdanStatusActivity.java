/*
 * Shows one sub-order's progress and details. onCreate builds the views through init, then getData
 * sends the user, order and sub-order ids to the order-detail endpoint and fills the screen from
 * the first order returned. A radio group switches between a progress timeline and a scrollable
 * detail panel. The loaded order, held in info, is shared by the call, chat, review and
 * image-viewer handlers, and the call and chat icons do nothing until it has arrived. A review
 * submitted from here comes back as result 112 for request 411, which reloads the order and makes
 * finish report 412 to the caller.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.DingdanStatusAdapter;
import com.selnolin.adapter.GonggaoDetailAdapter;
import com.selnolin.model.DingdanStatusData;
import com.selnolin.model.LingShouData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;
import com.selnolin.view.CircleImageView;
import com.selnolin.view.CustomGridView;
import com.selnolin.view.CustomListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import uk.co.senab.photoview.demo.ImagePagerActivity;

public class DingdanStatusActivity extends BaseActivity {

	private RadioGroup rg;
	private LinearLayout ll_type, ll_queren, ll_paisong, ll_wancheng,
			ll_jiedan, ll_pj, ll_pinglun;
	private ScrollView sv_xq;
	private TextView tv_danhao, tv_name, tv_tel, tv_qtime, tv_ptime, tv_wtime,
			tv_jtime, tv_xname, tv_total, tv_peisong, tv_beizhu, tv_xdanhao,
			tv_time, tv_way, tv_phone, tv_addr, tv_nicheng, tv_content, tv_stime;
	private View v_line1, v_line2, v_line3;
	private Button btn;
	private ImageView iv_img, iv_zixun, iv_tel;
	private CustomListView lv;
	private CustomGridView gv_img;
	private CircleImageView iv_pimg;

	/**
	 * Request parameters, rebuilt on every getData call.
	 */
	private Map<String, Object> params;
	/**
	 * Products of the loaded sub-order. The list object is reused: it is cleared and refilled on
	 * each load, and the adapter is then rebuilt around it.
	 */
	private List<LingShouData.LingShouInfoData> list = new ArrayList<LingShouData.LingShouInfoData>();
	/**
	 * URLs of the review images, in order from img1 to img9 with empty ones skipped. The image
	 * grid and the full-screen viewer both read from this list.
	 */
	private List<String> mList = new ArrayList<String>();
	/**
	 * The first order in the detail response. It stays null until the first load succeeds, and the
	 * click handlers read it.
	 */
	private DingdanStatusData.DingdanStatusInfo info;

	/**
	 * Holds the status from the launching intent at first. The server's status replaces it once
	 * data arrives, and only that value chooses which timeline steps are shown.
	 */
	private String status;
	/**
	 * Set once a review has been submitted from this screen. finish reads it to choose the result
	 * code.
	 */
	private boolean isAssess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan_status);
		status = getIntent().getStringExtra("status");
		init();
		setOnBackListener();
		// init must run before getData, because the response callback writes into the views that
		// init looks up.
		getData();
	}

	/**
	 * Shows a loading dialog and sends the ids to the order-detail endpoint. The request is built
	 * from the saved user_id and from the order_id and sub_order_id extras. The response is
	 * handled in doTask, and onFinally closes the dialog. This method is also called again after a
	 * review is submitted, to refresh the screen.
	 */
	private void getData() {
		Tools.showDialog(DingdanStatusActivity.this, "正在加载...");
		params = new HashMap<String, Object>();
		params.put("user_id", PreferencesUtils.getString(this, "user_id"));
		params.put("order_id", getIntent().getStringExtra("order_id"));
		params.put("sub_order_id", getIntent().getStringExtra("sub_order_id"));
		new UpdateTask(DingdanStatusActivity.this, HttpIP.myOrderDetail, new UpdateTask.TaskCallBack() {

			@Override
			public void onFinally(JSONObject obj) {
				Tools.closeDialog();
			}

			@Override
			public void doTask(JSONObject obj) {
				Gson gson = new Gson();
				DingdanStatusData data = gson.fromJson(obj.toString(), DingdanStatusData.class);
				// Only the first entry of the response's info array is used, so the response must
				// hold at least one order.
				info = data.getInfo().get(0);
				list.clear();
				list.addAll(data.getInfo().get(0).getProds());
				lv.setAdapter(new DingdanStatusAdapter(DingdanStatusActivity.this, list));
				changeTitle(info.getShop_name(), "");
				status = info.getStatus();
				tv_danhao.setText(info.getSub_order_no());
				tv_qtime.setText(info.getSub_create_time());
				// The status blocks build on each other. Status 4 repeats everything status 3 does
				// and adds the delivery step, and status 5 adds the finished step on top of that.
				// Any other status leaves the init defaults in place: only the confirmation row is
				// shown and all three lines stay grey.
				if ("3".equals(status)) { // 商家接单
					v_line1.setBackgroundColor(getResources().getColor(R.color.red));
					ll_jiedan.setVisibility(View.VISIBLE);
					tv_jtime.setText(info.getReceive_time());
				}
				if ("4".equals(status)) { // 商家配送
					v_line1.setBackgroundColor(getResources().getColor(R.color.red));
					ll_jiedan.setVisibility(View.VISIBLE);
					tv_jtime.setText(info.getReceive_time());
					v_line2.setBackgroundColor(getResources().getColor(R.color.red));
					ll_paisong.setVisibility(View.VISIBLE);
					tv_name.setText(info.getDelivery_staff_info().getName());
					tv_tel.setText(info.getDelivery_staff_info().getMobile());
					tv_ptime.setText(info.getDelivery_time());
				}
				if ("5".equals(status)) { // 配送完成
					v_line1.setBackgroundColor(getResources().getColor(R.color.red));
					ll_jiedan.setVisibility(View.VISIBLE);
					tv_jtime.setText(info.getReceive_time());
					v_line2.setBackgroundColor(getResources().getColor(R.color.red));
					ll_paisong.setVisibility(View.VISIBLE);
					tv_name.setText(info.getDelivery_staff_info().getName());
					tv_tel.setText(info.getDelivery_staff_info().getMobile());
					tv_ptime.setText(info.getDelivery_time());

					v_line3.setBackgroundColor(getResources().getColor(R.color.red));
					ll_wancheng.setVisibility(View.VISIBLE);
					// The review panel is made visible here, but the branch below hides it again
					// when no review exists yet.
					ll_pinglun.setVisibility(View.VISIBLE);
					tv_wtime.setText(info.getFinish_time());

					// A missing is_comment value is handled the same as "1": the review button is
					// shown and the review panel is hidden. The button's label is what later lets
					// a tap open the review screen.
					if ("1".equals(info.getIs_comment()) || TextUtils.isEmpty(info.getIs_comment())) {
						ll_pj.setVisibility(View.VISIBLE);
						ll_pinglun.setVisibility(View.GONE);
						btn.setText("去评价");
					} else {
						// The review is shown with the avatar and nickname saved on this device,
						// not with data from the response.
						ImageLoader.showImage(PreferencesUtils.getString(DingdanStatusActivity.this, "avatar"), iv_pimg);
						tv_nicheng.setText(PreferencesUtils.getString(DingdanStatusActivity.this, "nick_name"));
						tv_content.setText(info.getComment().getContent());
						tv_stime.setText(info.getComment().getCreate_time());

						if (!TextUtils.isEmpty(info.getComment().getImg1())) {
							mList.add(info.getComment().getImg1());
						}
						if (!TextUtils.isEmpty(info.getComment().getImg2())) {
							mList.add(info.getComment().getImg2());
						}
						if (!TextUtils.isEmpty(info.getComment().getImg3())) {
							mList.add(info.getComment().getImg3());
						}
						if (!TextUtils.isEmpty(info.getComment().getImg4())) {
							mList.add(info.getComment().getImg4());
						}
						if (!TextUtils.isEmpty(info.getComment().getImg5())) {
							mList.add(info.getComment().getImg5());
						}
						if (!TextUtils.isEmpty(info.getComment().getImg6())) {
							mList.add(info.getComment().getImg6());
						}
						if (!TextUtils.isEmpty(info.getComment().getImg7())) {
							mList.add(info.getComment().getImg7());
						}
						if (!TextUtils.isEmpty(info.getComment().getImg8())) {
							mList.add(info.getComment().getImg8());
						}
						if (!TextUtils.isEmpty(info.getComment().getImg9())) {
							mList.add(info.getComment().getImg9());
						}

						// The grid is shown only when at least one of the nine image slots held a
						// URL.
						if (mList.size() != 0) {
							gv_img.setVisibility(View.VISIBLE);
							gv_img.setAdapter(new GonggaoDetailAdapter(DingdanStatusActivity.this, mList, R.layout.gridview_item));
						} else {
							gv_img.setVisibility(View.GONE);
						}
					}
				}

				ImageLoader.showImage(data.getInfo().get(0).getLogo(), iv_img);
				tv_xname.setText(info.getShop_name());
				double total = 0; // 总金额 = 商品amount总和，未达免运费金额时加运费
				for (int i = 0; i < info.getProds().size(); i++) {
					total += Double.parseDouble(info.getProds().get(i).getAmount());
				}
				// If free_delivery_amount is empty, no delivery fee is added. Example: product
				// amounts "12.5" and "10" give 22.5. That is below a threshold of "30", so a
				// delivery_fee of "5" is added, making 27.5, which is shown as "27.50".
				if (!TextUtils.isEmpty(info.getFree_delivery_amount()) && total < Double.parseDouble(info.getFree_delivery_amount())) {
					total += Double.parseDouble(info.getDelivery_fee()); // +运费
				}
				// Shown rounded to cents, e.g. "30.00", as the other amounts are.
				tv_total.setText(String.format("%.2f", total));
				tv_peisong.setText(info.getSend_time());
				tv_beizhu.setText(info.getMemo());
				tv_xdanhao.setText(info.getSub_order_no());
				tv_time.setText(info.getSub_create_time());
				if ("1".equals(info.getPay_type())) { // 1支付宝 2 微信 3到付
					tv_way.setText("支付宝支付");
				}
				if ("2".equals(info.getPay_type())) {
					tv_way.setText("微信支付");
				}
				if ("3".equals(info.getPay_type())) {
					tv_way.setText("货到付款");
				}
				tv_phone.setText(info.getDelivery_address().getMobile());
				// The street address and the house number are joined with no separator between
				// them.
				tv_addr.setText(info.getDelivery_address().getAddress() + info.getDelivery_address().getHouse_number());
			}
		} ).execute(params) ;
	}

	@Override
	public void init() {
		super.init();

		rg = (RadioGroup) findViewById(R.id.rg_dingdan_status_select);
		ll_type = (LinearLayout) findViewById(R.id.ll_dingdan_status_type);
		ll_queren = (LinearLayout) findViewById(R.id.ll_dingdan_status_queren);
		ll_paisong = (LinearLayout) findViewById(R.id.ll_dingdan_status_paisong);
		ll_wancheng = (LinearLayout) findViewById(R.id.ll_dingdan_status_wancheng);
		ll_jiedan = (LinearLayout) findViewById(R.id.ll_dingdan_status_jiedan);
		ll_pj = (LinearLayout) findViewById(R.id.ll_dingdan_status_pingjia);
		sv_xq = (ScrollView) findViewById(R.id.sv_dingdan_status_xiangqing);
		tv_danhao = (TextView) findViewById(R.id.tv_dingdan_status_danhao);
		tv_name = (TextView) findViewById(R.id.tv_dingdan_status_name);
		tv_tel = (TextView) findViewById(R.id.tv_dingdan_status_tel);
		tv_qtime = (TextView) findViewById(R.id.tv_dingdan_status_time1);
		tv_ptime = (TextView) findViewById(R.id.tv_dingdan_status_time2);
		tv_wtime = (TextView) findViewById(R.id.tv_dingdan_status_time3);
		tv_jtime = (TextView) findViewById(R.id.tv_dingdan_status_time4);
		v_line1 = findViewById(R.id.v_dingdan_status_line1);
		v_line2 = findViewById(R.id.v_dingdan_status_line2);
		v_line3 = findViewById(R.id.v_dingdan_status_line3);
		btn = (Button) findViewById(R.id.btn_dingdan_status_pingjia);
		ll_pinglun = (LinearLayout) findViewById(R.id.ll_dingdan_status_spingjia);
		iv_img = (ImageView) findViewById(R.id.iv_dingdan_status_simg);
		iv_zixun = (ImageView) findViewById(R.id.iv_dingdan_status_zixun);
		iv_tel = (ImageView) findViewById(R.id.iv_dingdan_status_tel);
		gv_img = (CustomGridView) findView(R.id.gv_diangpu_status_img);
		tv_xname = (TextView) findViewById(R.id.tv_dingdan_status_sname);
		tv_total = (TextView) findViewById(R.id.tv_dingdan_status_total);
		tv_peisong = (TextView) findViewById(R.id.tv_dingdan_status_peisong);
		tv_beizhu = (TextView) findViewById(R.id.tv_dingdan_status_beizhu);
		tv_xdanhao = (TextView) findViewById(R.id.tv_dingdan_status_sdanhao);
		tv_time = (TextView) findViewById(R.id.tv_dingdan_status_stime);
		tv_way = (TextView) findViewById(R.id.tv_dingdan_status_way);
		tv_phone = (TextView) findViewById(R.id.tv_dingdan_status_phone);
		tv_addr = (TextView) findViewById(R.id.tv_dingdan_status_saddr);
		tv_nicheng = (TextView) findViewById(R.id.tv_dingdan_status_nicheng);
		tv_content = (TextView) findViewById(R.id.tv_dingdan_status_content);
		tv_stime = (TextView) findViewById(R.id.tv_dingdan_status_time);
		lv = (CustomListView) findViewById(R.id.lv_dingdan_status_list);
		iv_pimg = (CircleImageView) findViewById(R.id.civ_dingdan_status_img);

		// Start on the timeline tab. The detail panel is INVISIBLE, so it still keeps its layout
		// space.
		ll_type.setVisibility(View.VISIBLE);
		sv_xq.setVisibility(View.INVISIBLE);

		// Default timeline: only the confirmation step is shown and the connecting lines are grey.
		// getData then reveals the later steps according to the status.
		ll_queren.setVisibility(View.VISIBLE);
		ll_paisong.setVisibility(View.INVISIBLE);
		ll_wancheng.setVisibility(View.INVISIBLE);
		ll_jiedan.setVisibility(View.INVISIBLE);

		v_line1.setBackgroundColor(getResources().getColor(R.color.divider));
		v_line2.setBackgroundColor(getResources().getColor(R.color.divider));
		v_line3.setBackgroundColor(getResources().getColor(R.color.divider));

		ll_pj.setVisibility(View.GONE);
		ll_pinglun.setVisibility(View.GONE);

		// Switches between the timeline and the details. Any other checked id leaves both views as
		// they are.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_dingdan_status_select_1:
					ll_type.setVisibility(View.VISIBLE);
					sv_xq.setVisibility(View.INVISIBLE);
					break;

				case R.id.rb_dingdan_status_select_2:
					ll_type.setVisibility(View.INVISIBLE);
					sv_xq.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action depends on the button's label. getData sets that label only after it
				// has assigned info, so info is available here. The screen waits for result code
				// 112 on request 411.
				if ("去评价".equals(btn.getText().toString())) {
					Intent intent = new Intent(DingdanStatusActivity.this, WritePingjiaActivity.class);
					intent.putExtra("shop_id", info.getShop_id());
					intent.putExtra("sub_order_no", info.getSub_order_no());
					intent.putExtra("isOrder", true);
					startActivityForResult(intent, 411);
				}
			}
		});

		iv_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to call or chat with until the order has loaded.
				if (info == null) return;
				Tools.startCall(DingdanStatusActivity.this, info.getHotline());
			}
		});

		iv_zixun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info == null) return;
				// Chat opens only if the messaging SDK instance exists and the shop has
				// is_open_chat set to "1". Otherwise a toast says the shop has not enabled chat.
				if (RongIM.getInstance() != null && "1".equals(info.getIs_open_chat())) {
					RongIM.getInstance().startPrivateChat(DingdanStatusActivity.this, info.getShop_user_id(), info.getShop_name());
				} else {
					CommonUtil.showToask(DingdanStatusActivity.this, "该商家暂未开通聊天功能！");
				}
			}
		});

		gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(DingdanStatusActivity.this, ImagePagerActivity.class);
				// Passes every review image URL and the tapped position, so the pager opens on the
				// image that was tapped.
				intent.putExtra("image_urls", mList.toArray(new String[mList.size()]));
				intent.putExtra("image_index", pos);
				startActivity(intent);
			}
		});
	}

	@Override
	public void finish() {
		// The caller receives 412 only if a review was submitted during this visit. Otherwise the
		// result is left as it was.
		if (isAssess) {
			setResult(412);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the review screen returns 112, the review button is hidden and the order is
		// reloaded, so the new review shows in the panel.
		if (requestCode == 411 && resultCode == 112) {
			isAssess = true;
			ll_pj.setVisibility(View.GONE);
			getData();
		}
	}

}
