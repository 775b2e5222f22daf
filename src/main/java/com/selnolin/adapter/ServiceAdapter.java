/*
 * Reuses BusinessAdapter's row for each class and adds a click that opens DianPuActivity. The
 * extras carry shop_type "2", the class id as profession_class, the class name as title, and
 * isType true.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.selnolin.activity.DianPuActivity;
import com.selnolin.model.BusinessData;

import java.util.List;

/**
 * Service class grid of the home tab: BusinessAdapter's icon above its class name. A tap lists the
 * service shops of that class; isType makes DianPuActivity open a shop in ShangJiaActivity.
 */
public class ServiceAdapter extends BusinessAdapter {

	/**
	 * Kept so the click listener can start the shop list from this context.
	 */
	private Context context;

	public ServiceAdapter(Context context, List<BusinessData.BusinessInfo> list) {
		super(context, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent builds and fills the row. Only the click listener is added here, and it is
		// replaced on every bind so a recycled row opens its current class.
		convertView = super.getView(position, convertView, parent);
		final BusinessData.BusinessInfo info = (BusinessData.BusinessInfo) getItem(position);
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
