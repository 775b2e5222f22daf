/*
 * Shows a confirmation screen for a shop service order and posts it to the server. The shop comes
 * from the "data" extra, the dates and note from other intent strings, and the default address
 * from preferences. An address picked in AddressActivity comes back through onActivityResult and
 * replaces the shown address and addr_id. On submit, doClick fills params on top of the defaults
 * set in onCreate, adds the item ids gathered in init, and sends everything through UpdateTask. On
 * an answer it opens CashDeliverySActivity and closes this screen.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.model.DetailData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DingdanConfirmSActivity extends BaseActivity {
	private TextView tv_name,tv_pname, tv_tel, tv_addr , tv_time , 
					 tv_type , tv_date;
	private EditText et_beizhu;
	private ImageView iv_img;
	private Intent intent;
	private DetailData data;
	private String addr_id;
	/**
	 * Created once per activity. onCreate puts its defaults, and each submit overwrites keys in
	 * place, so a second submit still carries values from the first.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * Comma-joined ids of the checked serve items, built once in init and trimmed only when it is
	 * read at submit.
	 */
	private StringBuilder item = new StringBuilder();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan_confirm_s);
		
        intent = getIntent();
        // init reads this object without a check, so the extra has to be present.
        data = (DetailData) intent.getSerializableExtra("data");
        // delivery_time stays 1 unless the date_ps extra is something other than "立即上门" at submit.
        params.put("delivery_time", 1);
        params.put("memo", " ");
		
		// Runs after data and intent are set, because init reads both.
		init();
		changeTitle("确认订单", null);
		setOnBackListener();
	}
	
	@Override
	public void init() {
		super.init();
		
		tv_pname = (TextView) findView(R.id.tv_dingdan_confirm_s_pname);
		tv_name = (TextView) findView(R.id.tv_dingdan_confirm_s_name);
		tv_tel = (TextView) findViewById(R.id.tv_dingdan_confirm_s_tel);
		tv_addr = (TextView) findViewById(R.id.tv_dingdan_confirm_s_addr);
		tv_time = (TextView) findViewById(R.id.tv_dingdan_confirm_s_time);
		tv_type = (TextView) findViewById(R.id.tv_dingdan_confirm_s_neirong);
		tv_date = (TextView) findViewById(R.id.tv_dingdan_confirm_s_ddate);
		et_beizhu = (EditText) findViewById(R.id.et_dingdan_confirm_s_beizhu);
		iv_img = (ImageView) findViewById(R.id.iv_dingdan_confirm_s_img);
		
		// This is the starting value. onActivityResult may replace it or blank it.
		addr_id = PreferencesUtils.getString(this, "addr_id");
		ImageLoader.showImage(data.getLogo(), iv_img);
		tv_pname.setText(PreferencesUtils.getString(this, "def_name"));
		tv_tel.setText(PreferencesUtils.getString(this, "def_tel"));
		tv_addr.setText(PreferencesUtils.getString(this, "def_addr")
				+ PreferencesUtils.getString(this, "def_house"));
		tv_name.setText(data.getShop_name());
		tv_time.setText(intent.getStringExtra("date_now"));
		tv_date.setText(intent.getStringExtra("date_ps"));
		et_beizhu.setText(intent.getStringExtra("memo"));
		
		// Names and ids of checked items are collected in the same order. For example, checked
		// items A (id 3) and C (id 7) give "A,C," here and "3,7," in item.
		List<DetailData.DetailSeverInfo> info = data.getServe_item();
		StringBuilder str = new StringBuilder();
        for (int i = 0; i < info.size(); i++) {
        	DetailData.DetailSeverInfo obj = info.get(i);
        	if (obj.isCheck()) {
        		str.append(obj.getItem_name()+",");
        		item.append(obj.getItem_id()+",");
			}
        }
        
        // Drops the trailing comma, so "A,C," is shown as "A,C".
        tv_type.setText(str.substring(0, str.length() - 1));
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.ll_dingdan_confirm_s_addr: { // 地址相关
			Intent intent = new Intent(this, AddressActivity.class);
			// The chosen address returns to onActivityResult under request code 0x83.
			intent.putExtra("addr_id", addr_id);
			startActivityForResult(intent, 0x83);
			break;
		}
		case R.id.iv_dingdan_confirm_s_zixun: // 咨询
			// Chat opens only when a RongIM instance exists and the shop's is_open_chat is exactly
			// "1". Otherwise a toast is shown.
			if (RongIM.getInstance() != null&& "1".equals(data.getIs_open_chat())) {
				RongIM.getInstance().startPrivateChat(this,
						data.getShop_user_id(), data.getShop_name());
			} else {
				CommonUtil.showToask(this,"该商家暂未开通聊天功能！");
			}
			break;
		case R.id.iv_dingdan_confirm_s_tel: // 电话
			Tools.startCall(this, data.getHotline());
			break;
		case R.id.btn_dingdan_confirm_s_submit: // 提交
			// The name is blank after result code 0x85, or when no def_name is saved, so either
			// case stops the submit here.
			if (TextUtils.isEmpty(tv_pname.getText().toString())) {
				CommonUtil.showToask(this, "请先选择收货地址");
				return;
			}
			
			Tools.showDialog(this, "正在提交...");
			params.put("user_id", PreferencesUtils.getString(this, "user_id"));
			params.put("community_id", PreferencesUtils.getString(this, "community_id"));
			// An empty addr_id, as left by result 0x85, falls back to the addr_id saved in
			// preferences.
			if (!TextUtils.isEmpty(addr_id)) {
				params.put("address_id", addr_id);
			} else {
				params.put("address_id", PreferencesUtils.getString(this, "addr_id"));
			}
			params.put("shop_id", data.getId());
			// Exact string match. Any other value, including null when the extra is absent, is
			// sent as delivery_time.
			if (!"立即上门".equals(intent.getStringExtra("date_ps"))) {
				params.put("delivery_time", intent.getStringExtra("date_ps"));
			}
			// Only when the edited note is not empty is it sent; otherwise the single-space
			// default stays.
			if (!"".equals(et_beizhu.getText().toString())) {
				params.put("memo", et_beizhu.getText().toString());
			}
			// item itself is not changed, so every submit sends the same trimmed list. For
			// example, "3,7," is sent as "3,7".
			params.put("serve_item", item.substring(0, item.length() - 1));
			Log.i("item", item.toString());
			new UpdateTask(this, HttpIP.serveShopSubmit,
					new UpdateTask.TaskCallBack() {

						@Override
						public void onFinally(JSONObject obj) {
							// Closes the dialog shown just before the request.
							Tools.closeDialog();
						}

						@Override
						public void doTask(JSONObject obj) {
							// If "msg" is missing, the exception is printed and the move on below
							// still happens.
							try {
								CommonUtil.showToask(
										DingdanConfirmSActivity.this,
										obj.getString("msg"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// finish removes this screen, so going back from CashDeliverySActivity
							// skips the confirmation.
							startActivity(new Intent(DingdanConfirmSActivity.this, CashDeliverySActivity.class));
							finish();
						}
					}).execute(params);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Inside this method, data is the result Intent, which hides the DetailData field. Result
		// code 0x84 takes the chosen address and its id from it.
		if (requestCode == 0x83 && resultCode == 0x84) {
			// 地址相关
			tv_pname.setText(data.getStringExtra("def_name"));
			tv_tel.setText(data.getStringExtra("def_tel"));
			tv_addr.setText(data.getStringExtra("def_addr")
					+ data.getStringExtra("def_house"));
			this.addr_id = data.getStringExtra("addr_id");
		}
		if(requestCode == 0x83 && resultCode == 0x85){
			//选择<不选择地址>   
			tv_pname.setText("");
			tv_tel.setText("");
			tv_addr.setText("");
			this.addr_id = "";
		}
		if (requestCode == 0x83 && resultCode == 0x86) {
			// 选择<默认社区地址>   
			if (TextUtils.isEmpty(addr_id)) {
				tv_pname.setText(PreferencesUtils.getString(this, "def_name"));
				tv_tel.setText(PreferencesUtils.getString(this, "def_tel"));
				tv_addr.setText(PreferencesUtils.getString(this, "def_addr")
						+ PreferencesUtils.getString(this, "def_house"));
				this.addr_id = PreferencesUtils.getString(this, "addr_id");
			}
		}
	}
}
