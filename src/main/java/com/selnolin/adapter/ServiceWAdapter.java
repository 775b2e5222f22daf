/*
 * Class grid in which each cell shows the class icon, or not_1 when there is none, and the class
 * name. A tap starts nothing here: the cell's position goes as an empty message to the caller's
 * handler. That handler must therefore map msg.what back to the same list.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.model.BusinessData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.ImageLoader;

import java.util.List;

/**
 * Class grid of the weishang tab. A tap sends the cell's position as msg.what to the handler, which
 * lists the shops of that class.
 */
public class ServiceWAdapter extends BaseAdapter {

	private Context context;
	private List<BusinessData.BusinessInfo> list;
	/**
	 * Gets one empty message per tap, with what set to the tapped position.
	 */
	private Handler handler;

	public ServiceWAdapter(Context context, List<BusinessData.BusinessInfo> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the cell it is given; otherwise inflates a new one with no parent.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_service_w_grid, null);
		}
		BusinessData.BusinessInfo info = list.get(position);

		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_service_w_item_icon);
		// An empty or null icon shows not_1 instead of starting a load.
		if (TextUtils.isEmpty(info.getIcon())) {
			iv.setImageResource(R.drawable.not_1);
		} else {
			ImageLoader.showRECImage(info.getIcon(), iv);
		}
		((TextView) convertView.findViewById(R.id.tv_service_w_item_name)).setText(info.getClass_name());

		// The listener is replaced on every bind, so a recycled cell sends the position it was
		// last bound to.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(position);
			}
		});
		return convertView;
	}

}
