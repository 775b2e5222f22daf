package com.selnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.model.ProvinceData;
import com.selnolin.muzhi_user.R;

import java.util.List;

/**
 * One row per province, city or district, showing its name (ShengActivity, ShiActivity, QuActivity).
 */
public class CityAdapter extends BaseAdapter {

	private Context context;
	private List<ProvinceData.ProvinceInfo> list;

	public CityAdapter(Context context, List<ProvinceData.ProvinceInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_city_list, null);
		}
		((TextView) convertView.findViewById(R.id.tv_city_item_name)).setText(list.get(position).getName());
		return convertView;
	}

}
