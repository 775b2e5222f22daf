/*
 * Binds collected shops, given as DetailData entries, into the same item_dianpu_list row layout
 * the shop list uses: logo, name, star rating with score, summary, address and distance. Unlike
 * that list, the status line is set GONE once when a row is inflated and is never made visible.
 * Stars and score start hidden on every bind and appear only for ratings "1" to "5". Child views
 * are cached in a ViewHolder kept as the row's tag, so each row view is looked up only once.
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

import com.selnolin.model.DetailData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.ImageLoader;

import java.util.List;

public class DianpuCollectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing list, held by reference and read on each call; changes to it show once the adapter
     * is notified.
     */
    private List<DetailData> list;

    public DianpuCollectAdapter(Context context, List<DetailData> list) {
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

        // vh is filled here only to attach it with setTag; the binding below always uses the
        // instance read back from the tag.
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

            // 隐藏掉
            vh.tv_msg.setVisibility(View.GONE);

            // Hiding happens before setTag, once per inflated row. Since no later line makes the
            // status line visible, it stays hidden on reused rows too.
            convertView.setTag(vh);
        }

        // Read back from the tag on every call, for fresh and recycled rows alike.
        vh = (ViewHolder) convertView.getTag();

        // Hidden on every bind, so a recycled row keeps no score or stars of its previous item.
        vh.tv_score.setVisibility(View.GONE);
        vh.cb_1.setVisibility(View.GONE);
        vh.cb_2.setVisibility(View.GONE);
        vh.cb_3.setVisibility(View.GONE);
        vh.cb_4.setVisibility(View.GONE);
        vh.cb_5.setVisibility(View.GONE);

        DetailData info = list.get(position);

        ImageLoader.showImage(info.getLogo(), vh.iv_img);
        vh.tv_name.setText(info.getShop_name());

        String rating = info.getRating();

        // Only ratings "1" to "5" show the stars and score, each showing that many leading stars;
        // any other value, including empty or "0", leaves them hidden.
        if ("1".equals(rating)) {
            vh.cb_1.setVisibility(View.VISIBLE);
            vh.cb_2.setVisibility(View.GONE);
            vh.cb_3.setVisibility(View.GONE);
            vh.cb_4.setVisibility(View.GONE);
            vh.cb_5.setVisibility(View.GONE);
            vh.tv_score.setVisibility(View.VISIBLE);
            vh.tv_score.setText("1分");
        }
        if ("2".equals(rating)) {
            vh.cb_1.setVisibility(View.VISIBLE);
            vh.cb_2.setVisibility(View.VISIBLE);
            vh.cb_3.setVisibility(View.GONE);
            vh.cb_4.setVisibility(View.GONE);
            vh.cb_5.setVisibility(View.GONE);
            vh.tv_score.setVisibility(View.VISIBLE);
            vh.tv_score.setText("2分");
        }
        if ("3".equals(rating)) {
            vh.cb_1.setVisibility(View.VISIBLE);
            vh.cb_2.setVisibility(View.VISIBLE);
            vh.cb_3.setVisibility(View.VISIBLE);
            vh.cb_4.setVisibility(View.GONE);
            vh.cb_5.setVisibility(View.GONE);
            vh.tv_score.setVisibility(View.VISIBLE);
            vh.tv_score.setText("3分");
        }
        if ("4".equals(rating)) {
            vh.cb_1.setVisibility(View.VISIBLE);
            vh.cb_2.setVisibility(View.VISIBLE);
            vh.cb_3.setVisibility(View.VISIBLE);
            vh.cb_4.setVisibility(View.VISIBLE);
            vh.cb_5.setVisibility(View.GONE);
            vh.tv_score.setVisibility(View.VISIBLE);
            vh.tv_score.setText("4分");
        }
        if ("5".equals(rating)) {
            vh.cb_1.setVisibility(View.VISIBLE);
            vh.cb_2.setVisibility(View.VISIBLE);
            vh.cb_3.setVisibility(View.VISIBLE);
            vh.cb_4.setVisibility(View.VISIBLE);
            vh.cb_5.setVisibility(View.VISIBLE);
            vh.tv_score.setVisibility(View.VISIBLE);
            vh.tv_score.setText("5分");
        }

        // An empty or null summary gets a placeholder text in its place.
        if (TextUtils.isEmpty(info.getSummary())) {
            vh.tv_content.setText("暂无简介");
        } else {
            vh.tv_content.setText(info.getSummary());
        }

        vh.tv_addr.setText(info.getAddress());

        // Same conversion as the shop list. Values under 1000 are shown as given plus "m", so
        // "999" gives "999m". Larger values become kilometres to two decimals, so "2500" gives
        // "2.50km". A non-numeric value makes parseDouble throw.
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

        // The notice or its placeholder goes into the status line, which this adapter keeps GONE.
        if (TextUtils.isEmpty(info.getNotice())) {
            vh.tv_msg.setText("暂无公告");
        } else {
            vh.tv_msg.setText(info.getNotice());
        }

        return convertView;
    }

    /**
     * Child views found once at inflate time from item_dianpu_list. The stars cb_1 to cb_5 are
     * shown in order for the rating.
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
