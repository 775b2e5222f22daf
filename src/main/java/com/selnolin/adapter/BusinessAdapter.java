/*
 * Builds each category cell in code rather than from a layout. Each cell is a vertical,
 * horizontally centered LinearLayout holding a 50dp square icon above the category name. A
 * recycled cell is emptied and refilled with fresh child views on every call.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.model.BusinessData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.ImageLoader;

import java.util.List;

public class BusinessAdapter extends BaseAdapter {

	private Context context;
	private List<BusinessData.BusinessInfo> list;

	public BusinessAdapter(Context context, List<BusinessData.BusinessInfo> list) {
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

		// Any convertView is cast to LinearLayout below, so it must be a cell this method
		// returned. A reused one has its old children removed before the new icon and text are
		// added.
		if (convertView == null) {
			convertView = new LinearLayout(context);
		}

		((LinearLayout) convertView).removeAllViews();
		((LinearLayout) convertView).setGravity(Gravity.CENTER_HORIZONTAL);
		((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);

		BusinessData.BusinessInfo info = list.get(position);

		ImageView iv = new ImageView(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				CommonUtil.dip2px(context, 50), CommonUtil.dip2px(context, 50));
		iv.setLayoutParams(param);
		// An empty or null icon falls back to the bundled not_1 drawable; otherwise ImageLoader
		// loads the icon value into the view.
		if (TextUtils.isEmpty(info.getIcon())) {
			iv.setImageResource(R.drawable.not_1);
		} else {
			ImageLoader.showRECImage(info.getIcon(), iv);
		}
		((LinearLayout) convertView).addView(iv);

		TextView tv = new TextView(context);
		tv.setText(info.getClass_name());
		tv.setTextAppearance(context, R.style.Font13_grey_new);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// The 5dp top padding separates the name from the icon above it.
		tv.setPadding(0, CommonUtil.dip2px(context, 5), 0, 0);
		((LinearLayout) convertView).addView(tv);

		return convertView;
	}

}
