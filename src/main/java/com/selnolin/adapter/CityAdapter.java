/*
 * Binds each ProvinceInfo's name into one item_city_list row. The row layout is fixed here, so
 * callers pass only the context and the list.
 */
package com.selnolin.adapter;

import android.content.Context;

import com.selnolin.model.ProvinceData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.List;

/**
 * One row per province, city or district, showing its name (ShengActivity, ShiActivity, QuActivity).
 */
public class CityAdapter extends CommonAdapter<ProvinceData.ProvinceInfo> {

	public CityAdapter(Context context, List<ProvinceData.ProvinceInfo> list) {
		super(context, list, R.layout.item_city_list);
	}

	@Override
	public void convert(ViewHolder helper, ProvinceData.ProvinceInfo item) {
		helper.setText(R.id.tv_city_item_name, item.getName());
	}

}
