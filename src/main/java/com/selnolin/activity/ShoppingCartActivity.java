/*
 * Shows the user's cart as shops that each hold product entries, and reloads it from the server
 * every time the activity starts. The adapter reports row deletions through the handler, which
 * trims the list and recomputes the count and amount kept in preferences under cart_prod_count and
 * cart_amount. A select-all box flips every entry's checked flag, and the title's right button
 * empties the cart. Checkout passes only the checked, non-zero entries to DingdanConfirmActivity.
 * When opened with is_prod, finish reports how many of one product are still in the cart.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.selnolin.adapter.ShoppingCartAdapter;
import com.selnolin.model.ShoppingCartData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;
import com.selnolin.view.ParentListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShoppingCartActivity extends BaseActivity {

	private ParentListView lv;
	private CheckBox cb_all;
	private ShoppingCartAdapter adapter;
	private List<ShoppingCartData.ShoppingCartInfo> list;
	private Map<String, Object> params;
	private LinearLayout ll_task;

	/**
	 * Messages come from the adapter built in onStart. what 2 carries a row position in obj. Every
	 * message, whatever its what, ends with the totals recomputed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				int position = (Integer) msg.obj;
				list.remove(position);
				adapter.notifyDataSetChanged();
				break;
			}
			updateCartCount(list);
		}
	};

	/**
	 * Sums over every product of every shop: the count adds prod_count and the amount adds price
	 * times prod_count. Example: price 12.5 with count 2 plus price 3 with count 1 gives count 3
	 * and amount 28.00. A null list leaves the stored values untouched, while an empty list writes
	 * 0 and 0.0. Both fields must be strings that Integer.parseInt and Double.parseDouble accept.
	 */
	private void updateCartCount(List<ShoppingCartData.ShoppingCartInfo> mlist) {
		int total_count = 0;
		double total_amount = 0d;
		if (mlist != null && mlist.size() != 0) {
			for (ShoppingCartData.ShoppingCartInfo info : mlist) {
				for (ShoppingCartData.ShoppingCartInfoData data : info.getProd_info()) {
					total_count += Integer.parseInt(data.getProd_count());
					total_amount += Double.parseDouble(data.getPrice()) * Integer.parseInt(data.getProd_count());
				}	
			}
			PreferencesUtils.putString(this, "cart_prod_count", total_count + "");
			// Formatted with two decimals in the default locale, so 28 is stored as 28.00.
			PreferencesUtils.putString(this, "cart_amount", String.format("%.2f", total_amount));
		}else if (mlist != null) {
			PreferencesUtils.putString(this, "cart_prod_count", "0");
			PreferencesUtils.putString(this, "cart_amount", "0.0");
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		MApplication.activityAtack.pushActivity(this);
		init();
		changeTitle("我的购物车", "清空购物车");
		setOnBackListener();
	}

	protected void onStart() {
		super.onStart();
		// Each start begins unselected and empty. Old rows are cleared before the reload so they
		// are not shown while the request runs.
		cb_all.setChecked(false);
		if (list != null) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		Tools.showDialog(this, "正在加载...");
		
		// Kept in a field because the clear-cart button sends this same map, which holds only
		// user_id.
		params = new HashMap<String, Object>();
		params.put("user_id", PreferencesUtils.getString(this, "user_id"));
		new UpdateTask(this, HttpIP.showCart, new UpdateTask.TaskCallBack() {
			
			public void doTask(JSONObject result) {
				Gson gson = new Gson();
				ShoppingCartData obj = gson.fromJson(result.toString(),
						ShoppingCartData.class);
				list = obj.getInfo();

				// A fresh adapter is given the handler, so its row deletions come back to
				// handleMessage.
				adapter = new ShoppingCartAdapter(ShoppingCartActivity.this, list,
						R.layout.item_shopping_cart_list, handler);
				lv.setAdapter(adapter);
			}
			
			public void onFinally(JSONObject result) {
				Tools.closeDialog();
				// The checkout bar is hidden when there is nothing to buy, including when the
				// request left no list at all.
				if (list == null || list.size() == 0) {
					ll_task.setVisibility(View.INVISIBLE);
				}else {
					ll_task.setVisibility(View.VISIBLE);
				}
			}
		}).execute(params);
	}

	public void init() {
		super.init();

		lv = (ParentListView) findViewById(R.id.lv_shopping_cart_list);
		cb_all = (CheckBox) findViewById(R.id.cb_shopping_cart_quanxuan);
		ll_task = (LinearLayout) findView(R.id.ll_shopping_cart_task);
		
		lv.setEmptyView(findView(R.id.tv_shopping_cart_hint));
		
		// tvRight is the right-hand title text, set to 清空购物车 in onCreate.
		tvRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Tools.showDialog(ShoppingCartActivity.this, "正在提交...");

				new UpdateTask(ShoppingCartActivity.this, HttpIP.clearCart, new UpdateTask.TaskCallBack() {
					
					public void doTask(JSONObject result) {
						try {
							CommonUtil.showToask(ShoppingCartActivity.this,
									result.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The list is there only once the cart has loaded.
						if (list != null) {
							list.clear();
							adapter.notifyDataSetChanged();
						}
						// The stored totals are reset here directly instead of through
						// updateCartCount.
						PreferencesUtils.putString(ShoppingCartActivity.this, "cart_prod_count", "0");
						PreferencesUtils.putString(ShoppingCartActivity.this, "cart_amount", "0.0");
					}
					
					public void onFinally(JSONObject result) {
						Tools.closeDialog();
					}
				}).execute(params);
			}
		});
		
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking marks every entry of every shop, unchecking clears them all, and the
				// box text swaps between the two labels. With no list loaded, nothing changes.
				if (isChecked && list != null) {
					for (int i = 0; i < list.size(); i++) {
						List<ShoppingCartData.ShoppingCartInfoData> info = list.get(i).getProd_info();
						for (int j = 0; j < info.size(); j++) {
							info.get(j).setChecked(true);	
						}
					}
					if (adapter != null) {adapter.notifyDataSetChanged();}
					cb_all.setText("取消全选");
				}
				
				if (!isChecked && list != null) {
					for (int i = 0; i < list.size(); i++) {
						List<ShoppingCartData.ShoppingCartInfoData> info = list.get(i).getProd_info();
						for (int j = 0; j < info.size(); j++) {
							info.get(j).setChecked(false);	
						}
					}
					if (adapter != null) {adapter.notifyDataSetChanged();}
					cb_all.setText("全选");	
				}else {
					return;
				}
			}
		});
		
	}
	
	/**
	 * Overridden so that every way of leaving reports back. When is_prod is set, the result
	 * becomes 152 with the cart count of the product in sp_prod_id, or 0 if that product is absent
	 * or the cart is empty. If several entries match, the last one wins. This replaces any result
	 * set before finish, such as the 6 from the continue-shopping button.
	 */
	public void finish() {
		if (getIntent().getBooleanExtra("is_prod", false)) {
			String prod_id = getIntent().getStringExtra("sp_prod_id");
			int count = 0;
			if (list != null && list.size() != 0) {
				for (ShoppingCartData.ShoppingCartInfo info : list) {
					for (ShoppingCartData.ShoppingCartInfoData data : info.getProd_info()) {
						if (data.getProd_id().equals(prod_id)) {
							count = Integer.parseInt(data.getProd_count());
						}
					}	
				}
			}
			Intent data = new Intent();
			data.putExtra("prod_count", count);
			setResult(152, data);
		}
		super.finish();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shopping_cart_gouwu:
			setResult(6);
			finish();
			break;

		case R.id.tv_shopping_cart_jiesuan:
			ArrayList<ShoppingCartData.ShoppingCartInfo> mList = new ArrayList<ShoppingCartData.ShoppingCartInfo>();
			if (list == null) {
				CommonUtil.showToask(this, "购物车是空的");
				break;
			}
			Log.i("list-----", list.toString());
			// Each shop keeps only its entries that are checked and whose prod_count is not the
			// string 0, and shops left with no entries are skipped. Example: a shop with a checked
			// entry of count 0 and a checked entry of count 2 is passed on with only the second.
			for (int i = 0; i < list.size(); i++) {
				ShoppingCartData.ShoppingCartInfo data = list.get(i);
				List<ShoppingCartData.ShoppingCartInfoData> info = new ArrayList<ShoppingCartData.ShoppingCartInfoData>();
				for (int j = 0; j < list.get(i).getProd_info().size(); j++) {
					if (list.get(i).getProd_info().get(j).isChecked() &&
							!"0".equals(list.get(i).getProd_info().get(j).getProd_count())) {
						info.add(list.get(i).getProd_info().get(j));
					}
				}
				if (info.size() != 0) {
					data.setProd_info(info);
					mList.add(data);
				}
			}
			
			if (mList.size() == 0) {
				CommonUtil.showToask(this, "请选择要支付的商品");
				break;
			}
			
			Log.i("mlist", mList.toString());
			Intent intent = new Intent(this, DingdanConfirmActivity.class);
			// An ArrayList is Serializable, so this call uses the Serializable overload of
			// putExtra.
			intent.putExtra("data", mList);
			startActivity(intent);
			break;
		}
	}
	
}
