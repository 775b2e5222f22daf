/*
 * Binds shop entries into rows inflated from item_dianpu_list: logo, name, a one-to-five star
 * rating with score text, summary, address, distance in m or km, and a status line. The status
 * line shows the shop's notice in blue unless the shop counts as resting, when it turns red with a
 * resting message. A shop is resting if its status says so, if the off flag is set for today's
 * Saturday or Sunday, or if the current time is outside every enabled business-hour period. Child
 * views are cached in a ViewHolder kept as the row's tag.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.model.DianPuData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.DateTime;
import com.selnolin.utils.ImageLoader;

import java.util.Calendar;
import java.util.List;

public class DianpuAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing list, held by reference and read on each call; changes to it show once the adapter
	 * is notified.
	 */
	private List<DianPuData.DianPuInfo> list;

	public DianpuAdapter(Context context, List<DianPuData.DianPuInfo> list) {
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

		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dianpu_list, null);

			vh = new ViewHolder();
			vh.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_dianpu_item_img);
			vh.tv_name = (TextView) convertView
					.findViewById(R.id.tv_dianpu_item_name);
			vh.tv_score = (TextView) convertView
					.findViewById(R.id.tv_dianpu_item_score);
			vh.tv_content = (TextView) convertView
					.findViewById(R.id.tv_dianpu_item_content);
			vh.tv_addr = (TextView) convertView
					.findViewById(R.id.tv_dianpu_item_addr);
			vh.tv_length = (TextView) convertView
					.findViewById(R.id.tv_dianpu_item_length);
			vh.tv_msg = (TextView) convertView
					.findViewById(R.id.tv_dianpu_item_msg);

			vh.cb_1 = (CheckBox) convertView
					.findViewById(R.id.cb_dianpu_item_check_1);
			vh.cb_2 = (CheckBox) convertView
					.findViewById(R.id.cb_dianpu_item_check_2);
			vh.cb_3 = (CheckBox) convertView
					.findViewById(R.id.cb_dianpu_item_check_3);
			vh.cb_4 = (CheckBox) convertView
					.findViewById(R.id.cb_dianpu_item_check_4);
			vh.cb_5 = (CheckBox) convertView
					.findViewById(R.id.cb_dianpu_item_check_5);

			convertView.setTag(vh);
		}

		// Rows are reused, so every view below is set on each bind to avoid showing the previous
		// shop's values.
		vh = (ViewHolder) convertView.getTag();

		DianPuData.DianPuInfo info = list.get(position);

		ImageLoader.showImage(info.getLogo(), vh.iv_img);
		vh.tv_name.setText(info.getShop_name());

		String rating = info.getRating();

		// Rating visibility and the score text are reset on every bind before the exact-value
		// blocks below trim them; empty or "0" hides the score and all stars.
		if ("".equals(rating) || "0".equals(rating)) {
			vh.tv_score.setVisibility(View.GONE);
			vh.cb_1.setVisibility(View.GONE);
			vh.cb_2.setVisibility(View.GONE);
			vh.cb_3.setVisibility(View.GONE);
			vh.cb_4.setVisibility(View.GONE);
			vh.cb_5.setVisibility(View.GONE);
		} else {
			vh.tv_score.setVisibility(View.VISIBLE);
			vh.tv_score.setText("");
			vh.cb_1.setVisibility(View.VISIBLE);
			vh.cb_2.setVisibility(View.VISIBLE);
			vh.cb_3.setVisibility(View.VISIBLE);
			vh.cb_4.setVisibility(View.VISIBLE);
			vh.cb_5.setVisibility(View.VISIBLE);
		}

		// Only the exact strings "1" to "5" reach these blocks, each showing that many leading
		// stars and a score such as "3分". Any other non-empty value keeps all five stars with
		// empty score text. So does null, because it fails both equality checks above.
		if ("1".equals(rating)) {
			vh.cb_1.setVisibility(View.VISIBLE);
			vh.cb_2.setVisibility(View.GONE);
			vh.cb_3.setVisibility(View.GONE);
			vh.cb_4.setVisibility(View.GONE);
			vh.cb_5.setVisibility(View.GONE);
			vh.tv_score.setText("1分");
		}
		if ("2".equals(rating)) {
			vh.cb_1.setVisibility(View.VISIBLE);
			vh.cb_2.setVisibility(View.VISIBLE);
			vh.cb_3.setVisibility(View.GONE);
			vh.cb_4.setVisibility(View.GONE);
			vh.cb_5.setVisibility(View.GONE);
			vh.tv_score.setText("2分");
		}
		if ("3".equals(rating)) {
			vh.cb_1.setVisibility(View.VISIBLE);
			vh.cb_2.setVisibility(View.VISIBLE);
			vh.cb_3.setVisibility(View.VISIBLE);
			vh.cb_4.setVisibility(View.GONE);
			vh.cb_5.setVisibility(View.GONE);
			vh.tv_score.setText("3分");
		}
		if ("4".equals(rating)) {
			vh.cb_1.setVisibility(View.VISIBLE);
			vh.cb_2.setVisibility(View.VISIBLE);
			vh.cb_3.setVisibility(View.VISIBLE);
			vh.cb_4.setVisibility(View.VISIBLE);
			vh.cb_5.setVisibility(View.GONE);
			vh.tv_score.setText("4分");
		}
		if ("5".equals(rating)) {
			vh.cb_1.setVisibility(View.VISIBLE);
			vh.cb_2.setVisibility(View.VISIBLE);
			vh.cb_3.setVisibility(View.VISIBLE);
			vh.cb_4.setVisibility(View.VISIBLE);
			vh.cb_5.setVisibility(View.VISIBLE);
			vh.tv_score.setText("5分");
		}

		// An empty or null summary shows a placeholder text instead.
		if (TextUtils.isEmpty(info.getSummary())) {
			vh.tv_content.setText("暂无简介");
		} else {
			vh.tv_content.setText(info.getSummary());
		}

		vh.tv_addr.setText(info.getAddress());

		// Distances below 1000 are shown as given plus "m", so "850" gives "850m". Larger values
		// are divided by 1000 and shown to two decimals, so "1234.5" gives "1.23km". A non-numeric
		// value makes parseDouble throw out of getView.
		if (!TextUtils.isEmpty(info.getDistance())) {
			double distance = Double.parseDouble(info.getDistance());
			if (distance < 1000) {
				vh.tv_length.setText(info.getDistance() + "m");
			} else {
				vh.tv_length.setText(new StringBuilder().append(
						String.format("%.2f", distance / 1000)).append("km"));
			}
		} else {
			vh.tv_length.setText("");
		}

		// The colour goes back to blue on each bind, since a recycled row may still be red from a
		// resting shop.
		vh.tv_msg.setTextColor(context.getResources().getColor(R.color.blue));
		if (TextUtils.isEmpty(info.getNotice())) {
			vh.tv_msg.setText("暂无公告");
		} else {
			vh.tv_msg.setText(info.getNotice());
		}

		long now = DateTime.getNowSecond();

		Calendar cal = Calendar.getInstance();
		// Weekday of the device's current time, compared with the Saturday and Sunday off flags.
		int mday = cal.get(Calendar.DAY_OF_WEEK);

		// Status "3" marks the shop resting whatever the day or hours; the weekend flags and hours
		// are checked only otherwise.
		if ("3".equals(info.getStatus())) {
			vh.tv_msg.setTextColor(context.getResources().getColor(R.color.red));
			vh.tv_msg.setText("商铺正在休息中，您所提交的订单会在营业后第一时间处理");
		} else {
			if (mday == Calendar.SATURDAY && "2".equals(info.getOff_on_saturday())) {
				vh.tv_msg.setTextColor(context.getResources()
						.getColor(R.color.red));
				vh.tv_msg.setText("商铺正在休息中，您所提交的订单会在营业后第一时间处理");
			} else if (mday == Calendar.SUNDAY && "2".equals(info.getOff_on_sunday())) {
				vh.tv_msg.setTextColor(context.getResources()
						.getColor(R.color.red));
				vh.tv_msg.setText("商铺正在休息中，您所提交的订单会在营业后第一时间处理");
			} else {
				// All three flags start as resting, so a period the shop has not enabled never
				// counts as open. A non-empty business_hour naming none of "1", "2" or "3"
				// therefore gives the resting message. An empty business_hour leaves the notice
				// shown.
				boolean isSleep1, isSleep2, isSleep3;
				isSleep1 = isSleep2 = isSleep3 = true;
				// the shop is resting unless now falls inside one of its enabled business-hour periods
				if (!TextUtils.isEmpty(info.getBusiness_hour())) {
					// Enabled periods are found by substring, so business_hour "13" enables
					// periods 1 and 3. The bounds are exclusive, so now equal to a start or an end
					// counts as outside. now and the stringToLong results must be in the same
					// units for these comparisons to hold.
					if (info.getBusiness_hour().contains("1")) {
						long time_start1 = DateTime.stringToLong(info.getBusiness_start_hour1());
						long time_end1 = DateTime.stringToLong(info.getBusiness_end_hour1());
						if (now > time_start1 && now < time_end1) {
							isSleep1 = false;
						} else {
							isSleep1 = true;
						}
					}

					if (info.getBusiness_hour().contains("2")) {
						long time_start2 = DateTime.stringToLong(info.getBusiness_start_hour2());
						long time_end2 = DateTime.stringToLong(info.getBusiness_end_hour2());
						if (now > time_start2 && now < time_end2) {
							isSleep2 = false;
						} else {
							isSleep2 = true;
						}
					}

					if (info.getBusiness_hour().contains("3")) {
						long time_start3 = DateTime.stringToLong(info.getBusiness_start_hour3());
						long time_end3 = DateTime.stringToLong(info.getBusiness_end_hour3());
						if (now > time_start3 && now < time_end3) {
							isSleep3 = false;
						} else {
							isSleep3 = true;
						}
					}

					if (isSleep1 && isSleep2 && isSleep3) {
						vh.tv_msg.setTextColor(context.getResources()
								.getColor(R.color.red));
						vh.tv_msg.setText("商铺正在休息中，您所提交的订单会在营业后第一时间处理");
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Child views found once at inflate time. The stars cb_1 to cb_5 are shown in order to draw
	 * the rating.
	 */
	class ViewHolder {
		ImageView iv_img;
		TextView tv_name;
		TextView tv_score;
		TextView tv_content;
		TextView tv_addr;
		TextView tv_length;
		TextView tv_msg;
		CheckBox cb_1;
		CheckBox cb_2;
		CheckBox cb_3;
		CheckBox cb_4;
		CheckBox cb_5;
	}

}
