/*
 * Lists shops with their logo, name, business scope and address, and opens a shop screen from each
 * row's enter button. Rows are reused through a ViewHolder kept in the view's tag. The click
 * handler picks ShangJiaActivity for shop type "2" and DianpuDetailActivity for any other type. It
 * passes the shop's name and ids to both, and also the notice and delivery fields to the detail
 * screen.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selnolin.activity.DianpuDetailActivity;
import com.selnolin.activity.ShangJiaActivity;
import com.selnolin.model.WeiShangData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.ImageLoader;

import java.util.List;

public class WeiShangAdapter extends BaseAdapter {
    private Context context;
    private List<WeiShangData.WeiShangInfo> list;

    public WeiShangAdapter(Context context, List<WeiShangData.WeiShangInfo> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        // The layout is inflated and its children found only for a new row; reused rows get their
        // holder back from the tag.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_fragment_shangjia_list, null);
            vh = new ViewHolder();
            vh.iv_img = (RoundedImageView) convertView.findViewById(R.id.iv_fragmeng_shangjia_item_img);
            vh.tv_msg = (TextView) convertView.findViewById(R.id.tv_fragmeng_shangjia_item_msg);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_fragmeng_shangjia_item_name);
            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_fragmeng_shangjia_item_content);
            vh.tv_addr = (TextView) convertView.findViewById(R.id.tv_fragmeng_shangjia_item_addr);
            vh.bt = (Button) convertView.findViewById(R.id.btn_fragmeng_shangjia_item_enter);
            convertView.setTag(vh);
        }
        vh = (ViewHolder) convertView.getTag();

        // bound on every call so a recycled row opens the shop it currently shows
        vh.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("position----", position + "");
                Intent intent = null;
                // The shop is read from list at click time, using the position captured for this
                // bind, so the list must still hold it at that index when the button is pressed.
                if ("2".equals(list.get(position).getShop_type())) {
                    intent = new Intent(context, ShangJiaActivity.class);
                    intent.putExtra("title", list.get(position).getShop_name());
                    intent.putExtra("shop_id", list.get(position).getId());
                    intent.putExtra("shop_user_id", list.get(position).getShop_user_id());
                } else {
                    // Only this screen also receives the notice, the delivery fee and the
                    // free-delivery amount.
                    intent = new Intent(context, DianpuDetailActivity.class);
                    intent.putExtra("title", list.get(position).getShop_name());
                    intent.putExtra("shop_id", list.get(position).getId());
                    intent.putExtra("notice", list.get(position).getNotice());
                    intent.putExtra("shop_user_id", list.get(position).getShop_user_id());
                    intent.putExtra("delivery_fee", list.get(position).getDelivery_fee());
                    intent.putExtra("free_delivery_amount", list.get(position).getFree_delivery_amount());
                }

                context.startActivity(intent);
            }
        });

        WeiShangData.WeiShangInfo info = list.get(position);
        ImageLoader.showImage(info.getLogo(), vh.iv_img);
        vh.tv_name.setText(info.getShop_name());
        vh.tv_content.setText(info.getBuss_scope());
        vh.tv_addr.setText(info.getAddress());

        return convertView;
    }

    /**
     * Keeps the row's child views, found once when the row is inflated.
     */
    class ViewHolder {
        RoundedImageView iv_img;
        TextView tv_msg;
        TextView tv_name;
        TextView tv_content;
        TextView tv_addr;
        Button bt;

    }
}
