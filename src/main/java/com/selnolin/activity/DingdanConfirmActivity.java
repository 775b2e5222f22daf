/*
 * Builds the retail order confirmation: the lines to pay for arrive either ready-made in the
 * intent or from a cart fetch that keeps one shop's lines, and both paths meet in setShops.
 * setShops fills the shared shops and items lists that the adapter shows. It then fires one
 * shop-detail request per shop, whose answers land in details and re-run show, so the total grows
 * as delivery fees arrive. The address starts from preferences and changes through
 * onActivityResult; submit then sends one cash-on-delivery order per shop in sequence, each
 * started from the previous one's onFinally.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.DingdanConfirmInfoAdapter;
import com.selnolin.model.DetailData;
import com.selnolin.model.ShoppingCartData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;
import com.selnolin.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms a retail order. The items come from the cart screen as "data" (the checked lines, by
 * shop), or, with "shop_id", are that shop's lines in the cart. Cash on delivery submits the order;
 * online payment opens the payment screen.
 */
public class DingdanConfirmActivity extends BaseActivity {
	private TextView tv_pname, tv_tel, tv_addr, tv_peisong, tv_tishi, tv_total;
	private EditText et_beizhu;
	private RadioButton rb_cash;
	private CustomListView lv;
	/**
	 * Empty means no address; doClick refuses to submit while it is empty.
	 */
	private String addr_id;

	private List<ShoppingCartData.ShoppingCartInfo> shops = new ArrayList<ShoppingCartData.ShoppingCartInfo>();
	/**
	 * Shop details by shop id, filled as each getShopDetail answer comes in; show reads it to add
	 * fees.
	 */
	private Map<String, DetailData> details = new HashMap<String, DetailData>();
	/**
	 * All shops' lines in one list, given to the list adapter in init.
	 */
	private List<ShoppingCartData.ShoppingCartInfoData> items = new ArrayList<ShoppingCartData.ShoppingCartInfoData>();
	private DingdanConfirmInfoAdapter adapter;
	/**
	 * Set by show and sent as the money extra when the last order is submitted.
	 */
	private double total;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan_confirm);
		init();
		changeTitle("确认订单", null);
		setOnBackListener();

		// A non-null "data" extra wins; only without it is shop_id read.
		List<ShoppingCartData.ShoppingCartInfo> data = (List<ShoppingCartData.ShoppingCartInfo>) getIntent().getSerializableExtra("data");
		if (data != null) {
			setShops(data);
		} else {
			getCart(getIntent().getStringExtra("shop_id"));
		}
	}

	/** The shop's lines in the cart, lines with a count of 0 left out. */
	private void getCart(final String shop_id) {
		Tools.showDialog(this, "正在加载...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", PreferencesUtils.getString(this, "user_id"));
		new UpdateTask(this, HttpIP.showCart, new UpdateTask.TaskCallBack() {

			@Override
			public void onFinally(JSONObject obj) {
				Tools.closeDialog();
			}

			@Override
			public void doTask(JSONObject obj) {
				ShoppingCartData cart = new Gson().fromJson(obj.toString(), ShoppingCartData.class);
				List<ShoppingCartData.ShoppingCartInfo> data = new ArrayList<ShoppingCartData.ShoppingCartInfo>();
				// Each cart group is trimmed to this shop's lines, and groups left with none are
				// dropped, so with an unknown shop_id setShops gets an empty list and nothing is
				// shown or requested.
				for (ShoppingCartData.ShoppingCartInfo info : cart.getInfo()) {
					List<ShoppingCartData.ShoppingCartInfoData> prods = new ArrayList<ShoppingCartData.ShoppingCartInfoData>();
					for (ShoppingCartData.ShoppingCartInfoData prod : info.getProd_info()) {
						if (prod.getShop_id().equals(shop_id) && !"0".equals(prod.getProd_count())) {
							prods.add(prod);
						}
					}
					if (prods.size() != 0) {
						info.setProd_info(prods);
						data.add(info);
					}
				}
				setShops(data);
			}
		}).execute(params);
	}

	/** Lists the lines, then asks for each shop's delivery fee and free-delivery amount. */
	private void setShops(List<ShoppingCartData.ShoppingCartInfo> data) {
		// Appends to what is already listed; both onCreate paths call it once.
		shops.addAll(data);
		for (ShoppingCartData.ShoppingCartInfo info : shops) {
			items.addAll(info.getProd_info());
		}
		// show runs once right away with no details, so the total first holds only the goods.
		adapter.notifyDataSetChanged();
		show();
		for (ShoppingCartData.ShoppingCartInfo info : shops) {
			// Each shop is keyed by its first line's shop id, the same key show uses to look up
			// the details.
			final String shop_id = info.getProd_info().get(0).getShop_id();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("shop_id", shop_id);
			new UpdateTask(this, HttpIP.getShopDetail, new UpdateTask.TaskCallBack() {

				@Override
				public void onFinally(JSONObject obj) {
				}

				@Override
				public void doTask(JSONObject obj) {
					try {
						// A missing info object leaves this shop without a detail, so it keeps
						// adding no fee.
						details.put(shop_id, new Gson().fromJson(obj.getJSONObject("info").toString(), DetailData.class));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					show();
				}
			}).execute(params);
		}
	}

	/**
	 * Works out the total: each shop's goods plus its delivery fee while they stay below its
	 * free-delivery amount (an empty amount means no fee). A shop whose details have not arrived
	 * adds no fee yet.
	 */
	private void show() {
		double fee = 0, goods = 0;
		StringBuilder hint = new StringBuilder();
		for (ShoppingCartData.ShoppingCartInfo info : shops) {
			double amount = 0;
			for (ShoppingCartData.ShoppingCartInfoData prod : info.getProd_info()) {
				// Example: lines of 12.5 × 2 and 3 × 1 give an amount of 28.0.
				amount += Double.parseDouble(prod.getPrice()) * Integer.parseInt(prod.getProd_count());
			}
			goods += amount;
			DetailData detail = details.get(info.getProd_info().get(0).getShop_id());
			if (detail != null && !TextUtils.isEmpty(detail.getFree_delivery_amount())) {
				// With a free-delivery amount of 30 and a delivery fee of 5, an amount of 28 adds
				// 5, while 30 or more adds nothing; the hint line is added either way.
				if (amount < Double.parseDouble(detail.getFree_delivery_amount())) {
					fee += Double.parseDouble(detail.getDelivery_fee());
				}
				if (hint.length() != 0) {
					hint.append("\n");
				}
				hint.append(info.getShop_name() + "：配送费" + detail.getDelivery_fee() + "元，满"
						+ detail.getFree_delivery_amount() + "元免配送费");
			}
		}
		// Goods plus fees, formatted to two decimals for display and later for the money extra.
		total = goods + fee;
		tv_peisong.setText(String.format("%.2f元", fee));
		tv_tishi.setText(hint.toString());
		tv_total.setText(String.format("合计：¥%.2f", total));
	}

	@Override
	public void init() {
		super.init();
		tv_pname = (TextView) findView(R.id.tv_dingdan_confirm_pname);
		tv_tel = (TextView) findView(R.id.tv_dingdan_confirm_tel);
		tv_addr = (TextView) findView(R.id.tv_dingdan_confirm_addr);
		tv_peisong = (TextView) findView(R.id.tv_dingdan_confirm_peisong);
		tv_tishi = (TextView) findView(R.id.tv_dingdan_confirm_tishi);
		tv_total = (TextView) findView(R.id.tv_dingdan_confirm_total);
		et_beizhu = (EditText) findView(R.id.et_dingdan_confirm_beizhu);
		rb_cash = (RadioButton) findView(R.id.rb_dingdan_confirm_cash);
		lv = (CustomListView) findView(R.id.lv_dingdan_confirm_list);

		adapter = new DingdanConfirmInfoAdapter(this, items, R.layout.item_dingdan_confirm_info);
		lv.setAdapter(adapter);

		// The stored default address until the address screen picks another one.
		addr_id = PreferencesUtils.getString(this, "addr_id", "");
		tv_pname.setText(PreferencesUtils.getString(this, "def_name"));
		tv_tel.setText(PreferencesUtils.getString(this, "def_tel"));
		tv_addr.setText(PreferencesUtils.getString(this, "def_addr", "")
				+ PreferencesUtils.getString(this, "def_house", ""));
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.ll_dingdan_confirm_addr: { // 地址
			Intent intent = new Intent(this, AddressActivity.class);
			// Passes the current address id along; the result arrives in onActivityResult under
			// request 0x83.
			intent.putExtra("addr_id", addr_id);
			startActivityForResult(intent, 0x83);
			break;
		}
		case R.id.btn_dingdan_confirm_submit: // 提交
			// Checks run in this order: address, then lines, then payment type, so online payment
			// also needs an address and lines.
			if (TextUtils.isEmpty(addr_id)) {
				CommonUtil.showToask(this, "请先选择收货地址");
				return;
			}
			if (items.size() == 0) {
				CommonUtil.showToask(this, "没有要结算的商品");
				return;
			}
			if (!rb_cash.isChecked()) {
				// Online payment is the payment provider's; nothing is submitted here.
				startActivity(new Intent(this, PayOnlineActivity.class));
				return;
			}
			// Starts the chain at the first shop; items being non-empty means shops has at least
			// one entry.
			submit(0);
			break;

		default:
			break;
		}
	}

	/**
	 * Submits the listed lines as cash-on-delivery orders (pay_type 3), one request per shop, in
	 * turn from shop i; the last one opens the cash-on-delivery page.
	 */
	private void submit(final int i) {
		Tools.showDialog(this, "正在提交...");
		ShoppingCartData.ShoppingCartInfo info = shops.get(i);
		StringBuilder ids = new StringBuilder();
		for (ShoppingCartData.ShoppingCartInfoData prod : info.getProd_info()) {
			if (ids.length() != 0) {
				ids.append(",");
			}
			ids.append(prod.getProd_id());
		}
		String memo = et_beizhu.getText().toString().trim();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", PreferencesUtils.getString(this, "user_id"));
		params.put("community_id", PreferencesUtils.getString(this, "community_id"));
		params.put("address_id", addr_id);
		params.put("shop_id", info.getProd_info().get(0).getShop_id());
		params.put("prod_ids", ids.toString());
		params.put("pay_type", 3);
		// An empty memo is sent as a single space.
		params.put("memo", TextUtils.isEmpty(memo) ? " " : memo);
		new UpdateTask(this, HttpIP.submitOrder, new UpdateTask.TaskCallBack() {

			@Override
			public void onFinally(JSONObject obj) {
				Tools.closeDialog();
				// After a stored order (code 0) the next shop's order follows.
				if (obj != null && obj.optInt("code", -1) == 0 && i + 1 < shops.size()) {
					submit(i + 1);
				}
			}

			@Override
			public void doTask(JSONObject obj) {
				// Answers for earlier shops show nothing; only the last shop's answer shows its
				// message, opens the page with the full total and closes this screen.
				if (i + 1 < shops.size()) {
					return;
				}
				try {
					CommonUtil.showToask(DingdanConfirmActivity.this, obj.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(DingdanConfirmActivity.this, CashDeliveryActivity.class);
				intent.putExtra("isDelivery", true);
				// The total covers every shop, not just the last one submitted.
				intent.putExtra("money", String.format("%.2f", total));
				startActivity(intent);
				finish();
			}
		}).execute(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0x84 is a picked address, 0x85 means no address, 0x86 means the stored default address.
		if (requestCode == 0x83 && resultCode == 0x84) {
			// The picked address arrives as extras with the same keys as the stored default.
			tv_pname.setText(data.getStringExtra("def_name"));
			tv_tel.setText(data.getStringExtra("def_tel"));
			tv_addr.setText(data.getStringExtra("def_addr") + data.getStringExtra("def_house"));
			addr_id = data.getStringExtra("addr_id");
		}
		if (requestCode == 0x83 && resultCode == 0x85) {
			tv_pname.setText("");
			tv_tel.setText("");
			tv_addr.setText("");
			addr_id = "";
		}
		// 0x86 restores the stored default only when no address is chosen, so a picked address is
		// kept.
		if (requestCode == 0x83 && resultCode == 0x86 && TextUtils.isEmpty(addr_id)) {
			tv_pname.setText(PreferencesUtils.getString(this, "def_name"));
			tv_tel.setText(PreferencesUtils.getString(this, "def_tel"));
			tv_addr.setText(PreferencesUtils.getString(this, "def_addr", "")
					+ PreferencesUtils.getString(this, "def_house", ""));
			addr_id = PreferencesUtils.getString(this, "addr_id", "");
		}
	}
}
