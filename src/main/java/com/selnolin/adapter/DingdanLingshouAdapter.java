/*
 * Fills one row per retail sub-order: logo, shop name, status text, creation time, its product
 * rows and a total. The product rows come from a LingShouInfoAdapter built during each bind and
 * are inflated straight into a LinearLayout. The total is the sum of each product's amount, plus
 * the delivery fee when that sum is below the free-delivery amount.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.selnolin.model.DingdanLingshouData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.List;

/**
 * One retail sub-order per row: shop, status, its products (rows of LingShouInfoAdapter), time and
 * total.
 */
public class DingdanLingshouAdapter extends CommonAdapter<DingdanLingshouData.DingdanLingshouInfo> {

	public DingdanLingshouAdapter(Context context, List<DingdanLingshouData.DingdanLingshouInfo> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, DingdanLingshouData.DingdanLingshouInfo item) {
		helper.setImageByUrl(R.id.iv_dingdan_lingshou_item_img, item.getLogo());
		helper.setText(R.id.tv_dingdan_lingshou_item_name, item.getShop_name());
		helper.setText(R.id.tv_dingdan_lingshou_item_status, statusName(item.getStatus()));
		helper.setText(R.id.tv_dingdan_lingshou_item_time, item.getSub_create_time());

		// The product rows are plain views, so a tap anywhere in the row reaches the order list.
		LinearLayout ll_prods = helper.getView(R.id.ll_dingdan_lingshou_item_prods);
		// A recycled row still holds the previous order's product views, so they are cleared
		// before new ones are added.
		ll_prods.removeAllViews();
		LingShouInfoAdapter adapter = new LingShouInfoAdapter(mContext, item.getProds(), R.layout.item_dingdan_confirm_info);
		double total = 0;
		// i indexes both the adapter and item.getProds(), which is the list the adapter was built
		// from.
		for (int i = 0; i < adapter.getCount(); i++) {
			ll_prods.addView(adapter.getView(i, null, ll_prods));
			// For example, amounts "12.5" and "7.5" give a total of 20.
			total += Double.parseDouble(item.getProds().get(i).getAmount());
		}
		// The delivery fee is added below the free-delivery amount, as on the order's detail page.
		if (!TextUtils.isEmpty(item.getFree_delivery_amount()) && total < Double.parseDouble(item.getFree_delivery_amount())) {
			total += Double.parseDouble(item.getDelivery_fee());
		}
		helper.setText(R.id.tv_dingdan_lingshou_item_total, String.format("合计：¥%.2f", total));
	}

	/**
	 * Maps status codes 2 to 6 to their labels; any other code, null included, gives an empty
	 * label.
	 */
	private static String statusName(String status) {
		if ("2".equals(status)) return "待接单";
		if ("3".equals(status)) return "商家已接单";
		if ("4".equals(status)) return "配送中";
		if ("5".equals(status)) return "已完成";
		if ("6".equals(status)) return "已取消";
		return "";
	}
}
