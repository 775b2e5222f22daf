package com.selnolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.activity.DianPuActivity;
import com.selnolin.model.BusinessData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.ImageLoader;

import java.util.List;

/**
 * Service class grid of the home tab: an icon above its class name. A tap lists the service shops of
 * that class; isType makes DianPuActivity open a shop in ShangJiaActivity.
 */
public class ServiceAdapter extends BaseAdapter {

	private Context context;
	private List<BusinessData.BusinessInfo> list;

	public ServiceAdapter(Context context, List<BusinessData.BusinessInfo> list) {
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
			convertView = View.inflate(context, R.layout.item_service_grid, null);
		}
		final BusinessData.BusinessInfo info = list.get(position);

		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_service_item_icon);
		if (TextUtils.isEmpty(info.getIcon())) {
			iv.setImageResource(R.drawable.not_1);
		} else {
			ImageLoader.showRECImage(info.getIcon(), iv);
		}
		((TextView) convertView.findViewById(R.id.tv_service_item_name)).setText(info.getClass_name());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// shop_type "2" is a service shop; no is_weishop, so every service shop of the class.
				Intent intent = new Intent(context, DianPuActivity.class);
				intent.putExtra("shop_type", "2");
				intent.putExtra("profession_class", info.getId());
				intent.putExtra("title", info.getClass_name());
				intent.putExtra("isType", true);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
