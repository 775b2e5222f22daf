/*
 * Shows a list of shops, each row with a logo, name, star rating, summary, address, distance and a
 * notice line that may be replaced by a resting message. Rows are inflated once and reused through
 * a ViewHolder kept in the view's tag, so getView resets every field it may have changed for an
 * earlier shop. The notice line turns red and shows the resting text when the shop's status is
 * "3", when today is Saturday or Sunday and that day's flag is "2", or when the current time falls
 * outside every listed business period.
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

import com.selnolin.model.WeiShangData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.DateTime;
import com.selnolin.utils.ImageLoader;

import java.util.Calendar;
import java.util.List;

public class WeiAdapter extends BaseAdapter {
    private Context context;
    private List<WeiShangData.WeiShangInfo> list;

    public WeiAdapter(Context context, List<WeiShangData.WeiShangInfo> list) {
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
        // A new row is inflated only when there is no view to reuse; its child views are stored in
        // the tag, and the line after this block reads them back in both cases.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_dianpu_list, null);
            vh = new ViewHolder();
            vh.iv_img = (ImageView) convertView.findViewById(R.id.iv_dianpu_item_img);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_dianpu_item_name);
            vh.tv_score = (TextView) convertView.findViewById(R.id.tv_dianpu_item_score);
            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_dianpu_item_content);
            vh.tv_addr = (TextView) convertView.findViewById(R.id.tv_dianpu_item_addr);
            vh.tv_length = (TextView) convertView.findViewById(R.id.tv_dianpu_item_length);
            vh.tv_msg = (TextView) convertView.findViewById(R.id.tv_dianpu_item_msg);
            vh.cb_1 = (CheckBox) convertView.findViewById(R.id.cb_dianpu_item_check_1);
            vh.cb_2 = (CheckBox) convertView.findViewById(R.id.cb_dianpu_item_check_2);
            vh.cb_3 = (CheckBox) convertView.findViewById(R.id.cb_dianpu_item_check_3);
            vh.cb_4 = (CheckBox) convertView.findViewById(R.id.cb_dianpu_item_check_4);
            vh.cb_5 = (CheckBox) convertView.findViewById(R.id.cb_dianpu_item_check_5);
            convertView.setTag(vh);
        }
        vh = (ViewHolder) convertView.getTag();
        WeiShangData.WeiShangInfo info = list.get(position);

        // The placeholder goes in first so a reused row does not keep the previous shop's logo
        // while the new one loads.
        vh.iv_img.setImageResource(R.drawable.not_2);
        ImageLoader.showImage(info.getLogo(), vh.iv_img);
        vh.tv_name.setText(info.getShop_name());

        // Empty or "0" hides the score and all stars. Any other value, null included, shows them
        // first with the score text cleared; "1" to "5" then narrow the stars and set the score,
        // and other values keep five stars with no score text.
        String rating = info.getRating();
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

        // An empty or null summary shows the fallback text, since TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(info.getSummary())) {
            vh.tv_content.setText("暂无简介");
        } else {
            vh.tv_content.setText(info.getSummary());
        }
        vh.tv_addr.setText(info.getAddress());

        // Below 1000 the raw distance string gets "m"; otherwise it is divided by 1000 and printed
        // with two decimals. For example, "850" gives "850m" and "1534" gives "1.53km". A
        // non-empty value that is not a number makes parseDouble throw.
        if (!TextUtils.isEmpty(info.getDistance())) {
            double distance = Double.parseDouble(info.getDistance());
            if (distance < 1000) {
                vh.tv_length.setText(info.getDistance() + "m");
            } else {
                vh.tv_length.setText(String.format("%.2f", distance / 1000) + "km");
            }
        } else {
            vh.tv_length.setText("");
        }

        // Blue is set on every bind because the resting branches below turn this same view red,
        // and a reused row would otherwise keep that colour.
        vh.tv_msg.setTextColor(context.getResources().getColor(R.color.blue));

        if (TextUtils.isEmpty(info.getNotice())) {
            vh.tv_msg.setText("暂无公告");
        } else {
            vh.tv_msg.setText(info.getNotice());
        }

        // now is compared with the business hour values parsed by DateTime.stringToLong; mday
        // holds one of Calendar's day constants, SUNDAY through SATURDAY.
        long now = DateTime.getNowSecond();
        int mday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The checks run in order and the first match wins: status "3" first, then a Saturday or
        // Sunday flagged "2" on that day, and only after those the business hours.
        if ("3".equals(info.getStatus())) {
            vh.tv_msg.setTextColor(context.getResources().getColor(R.color.red));
            vh.tv_msg.setText("商铺正在休息中，您所提交的订单会在营业后第一时间处理");
        } else if (mday == Calendar.SATURDAY && "2".equals(info.getOff_on_saturday())) {
            vh.tv_msg.setTextColor(context.getResources().getColor(R.color.red));
            vh.tv_msg.setText("商铺正在休息中，您所提交的订单会在营业后第一时间处理");
        } else if (mday == Calendar.SUNDAY && "2".equals(info.getOff_on_sunday())) {
            vh.tv_msg.setTextColor(context.getResources().getColor(R.color.red));
            vh.tv_msg.setText("商铺正在休息中，您所提交的订单会在营业后第一时间处理");
        } else {

            // the shop is closed unless now falls inside one of its listed business periods
            boolean isSleep1 = true;
            boolean isSleep2 = true;
            boolean isSleep3 = true;
            // With no business_hour text nothing is checked and the notice stays. Otherwise
            // contains looks for each digit, so "13" checks periods 1 and 3 and leaves period 2
            // counted as closed. Text with none of the three digits leaves all three flags true.
            if (!TextUtils.isEmpty(info.getBusiness_hour())) {

                if (info.getBusiness_hour().contains("1")) {
                    long start1 = DateTime.stringToLong(info.getBusiness_start_hour1());
                    long end1 = DateTime.stringToLong(info.getBusiness_end_hour1());
                    // Both bounds are strict, so a time equal to a start or end counts as outside
                    // that period.
                    if (now > start1 && now < end1) {
                        isSleep1 = false;
                    } else {
                        isSleep1 = true;
                    }
                }

                if (info.getBusiness_hour().contains("2")) {
                    long start2 = DateTime.stringToLong(info.getBusiness_start_hour2());
                    long end2 = DateTime.stringToLong(info.getBusiness_end_hour2());
                    if (now > start2 && now < end2) {
                        isSleep2 = false;
                    } else {
                        isSleep2 = true;
                    }
                }

                if (info.getBusiness_hour().contains("3")) {
                    long start3 = DateTime.stringToLong(info.getBusiness_start_hour3());
                    long end3 = DateTime.stringToLong(info.getBusiness_end_hour3());
                    if (now > start3 && now < end3) {
                        isSleep3 = false;
                    } else {
                        isSleep3 = true;
                    }
                }

                // One open period is enough to keep the notice; only when all three count as
                // closed does the resting text replace it.
                if (isSleep1 && isSleep2 && isSleep3) {
                    vh.tv_msg.setTextColor(context.getResources().getColor(R.color.red));
                    vh.tv_msg.setText("商铺正在休息中，您所提交的订单会在营业后第一时间处理");
                }
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views so that getView looks them up once per inflated row.
     */
    class ViewHolder {
        ImageView iv_img;

        TextView tv_name;
        TextView tv_score;
        TextView tv_content;
        TextView tv_addr;
        TextView tv_length;
        TextView tv_msg;
        /**
         * Used only as star markers: the rating code shows or hides them and never touches their
         * checked state.
         */
        CheckBox cb_1, cb_2, cb_3, cb_4, cb_5;

    }
}
