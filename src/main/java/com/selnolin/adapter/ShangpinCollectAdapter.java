/*
 * Binds one collected product: image, name, sales, price with unit and count. It hides the row's
 * shop section for every item.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.selnolin.model.DianpuDetailData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.List;

/**
 * 商品收藏 列表 适配器
 *
 */
public class ShangpinCollectAdapter extends CommonAdapter<DianpuDetailData.DianpuDetailInfo> {
	
	public ShangpinCollectAdapter(Context context, List<DianpuDetailData.DianpuDetailInfo> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, DianpuDetailData.DianpuDetailInfo item) {
		
		helper.setImageByUrl(R.id.iv_dianpu_detail_item_img, item.getImg1());
		helper.setText(R.id.tv_dianpu_detail_item_name, item.getProd_name());
		helper.setText(R.id.tv_dianpu_detail_item_count, item.getSales());
		// The price is shown with its unit, so price "5" and unit "斤" give "5元/斤".
		helper.setText(R.id.tv_dianpu_detail_item_price, item.getPrice() + "元/" + item.getUnit());
		// Appending "" turns the count into a string for setText.
		helper.setText(R.id.tv_dianpu_detail_item_num, item.getCount() + "");
		
		LinearLayout ll_shop = helper.getView(R.id.ll_dianpu_detail_item_shop);
		ll_shop.setVisibility(View.GONE);
	}
}
