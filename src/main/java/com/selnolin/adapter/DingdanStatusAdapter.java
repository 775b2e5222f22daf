/*
 * Binds each product of a retail sub-order into an item_dingdan_status_list row. It shows the
 * name, the count after "x" and the price after "¥", all as the strings received, so count "3"
 * reads "x3".
 */
package com.selnolin.adapter;

import android.content.Context;

import com.selnolin.model.LingShouData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.List;

/**
 * The products of one retail sub-order: name, count and price.
 */
public class DingdanStatusAdapter extends CommonAdapter<LingShouData.LingShouInfoData> {

	public DingdanStatusAdapter(Context context, List<LingShouData.LingShouInfoData> mDatas) {
		super(context, mDatas, R.layout.item_dingdan_status_list);
	}

	@Override
	public void convert(ViewHolder helper, LingShouData.LingShouInfoData item) {
		helper.setText(R.id.tv_dingdan_status_item_name, item.getProd_name());
		helper.setText(R.id.tv_dingdan_status_item_count, "x" + item.getProd_count());
		helper.setText(R.id.tv_dingdan_status_item_price, "¥" + item.getPrice());
	}
}
