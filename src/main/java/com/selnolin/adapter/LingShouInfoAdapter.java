/*
 * Binds one product row of a confirmed order: image, name, price, a sales line and the count, all
 * taken from the item model. It then sets fixed text colours on five of the row's labels, dark
 * grey for the price and its label and light grey for the rest, so this list shows that colour
 * scheme.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.widget.TextView;

import com.selnolin.model.LingShouData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.List;

public class LingShouInfoAdapter extends CommonAdapter<LingShouData.LingShouInfoData> {
	private Context context;

	public LingShouInfoAdapter(Context context, List<LingShouData.LingShouInfoData> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder helper, LingShouData.LingShouInfoData item) {

		helper.setImageByUrl(R.id.iv_dingdan_confirm_info_item_img, item.getImg1());
		helper.setText(R.id.tv_dingdan_confirm_info_item_name, item.getProd_name());
		helper.setText(R.id.tv_dingdan_confirm_info_item_price, item.getPrice());
		// The sales value is shown after the "销量" prefix, so sales "12" appears as "销量12".
		helper.setText(R.id.tv_dingdan_confirm_info_item_cotent, "销量" + item.getSales());
		helper.setText(R.id.tv_dingdan_confirm_info_item_count, item.getProd_count());
		
		TextView tv_color = helper.getView(R.id.tv_dingdan_confirm_info_item_price_color);
		TextView tv_price = helper.getView(R.id.tv_dingdan_confirm_info_item_price);
		TextView tv_content = helper.getView(R.id.tv_dingdan_confirm_info_item_cotent);
		TextView tv_cColor = helper.getView(R.id.tv_dingdan_confirm_info_item_count_color);
		TextView tv_count = helper.getView(R.id.tv_dingdan_confirm_info_item_count);
		
		// The price and its label use dark grey; the content and count labels use light grey.
		tv_color.setTextColor(context.getResources().getColor(R.color.grey_dark));
		tv_price.setTextColor(context.getResources().getColor(R.color.grey_dark));
		tv_content.setTextColor(context.getResources().getColor(R.color.grey_light));
		tv_cColor.setTextColor(context.getResources().getColor(R.color.grey_light));
		tv_count.setTextColor(context.getResources().getColor(R.color.grey_light));

	}
}
