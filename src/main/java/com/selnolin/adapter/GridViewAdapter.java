/*
 * Builds one CheckBox per service option, styled as a text-only toggle with its button drawable
 * made transparent, and stores each check or uncheck back into the option's model. Because the
 * state lives in the list, the view rebuilt for a position shows what the user chose before.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selnolin.model.DetailData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonUtil;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private Context context;
	private DetailData.DetailSeverInfo info;
	private List<DetailData.DetailSeverInfo> list;

	public GridViewAdapter(Context context, List<DetailData.DetailSeverInfo> list) {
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
		// The id is just the position, since the options carry no other id here.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new CheckBox is made on every call; convertView is not reused.
		final CheckBox cb = new CheckBox(context);
		// The info field is overwritten on each call and only describes the position being built.
		info = list.get(position);

		cb.setText(info.getItem_name());
		cb.setChecked(info.isCheck());
		cb.setPadding(CommonUtil.dip2px(context, 5), CommonUtil.dip2px(context, 5), CommonUtil.dip2px(context, 5), CommonUtil.dip2px(context, 5));
		cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		cb.setTextAppearance(context, R.style.Font13_white_small);
		cb.setGravity(Gravity.CENTER);
		cb.setTextColor(context.getResources().getColorStateList(R.color.cb_shangjia_color_selector));
		cb.setBackgroundResource(R.drawable.cb_shangjia_selector);
		
		// The listener is set after setChecked, so restoring the saved state does not write back
		// to the list.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) list.get(position).setCheck(true);
				if (!isChecked) list.get(position).setCheck(false);
			}
		});
		return cb;
	}
}
