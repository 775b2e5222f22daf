/*
 * Binds comment entries into rows inflated from item_dianpu_pingjia_list, showing avatar, user
 * name, content and creation time. Each inflated row has its child views looked up once and kept
 * in a ViewHolder stored as the row's tag, so recycled rows skip findViewById. The picture grid in
 * the layout is set GONE for every comment.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.model.GonggaoDetailComment;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.ImageLoader;
import com.selnolin.view.CircleImageView;
import com.selnolin.view.CustomGridView;

import java.util.List;

public class DetailPingjiaAdapter extends BaseAdapter {

    private Context context;
    private List<GonggaoDetailComment> list;

    public DetailPingjiaAdapter(Context context, List<GonggaoDetailComment> list) {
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
            convertView = View.inflate(context,
                    R.layout.item_dianpu_pingjia_list, null);

            vh = new ViewHolder();
            vh.iv_img = (CircleImageView) convertView
                    .findViewById(R.id.civ_dianpu_pingjia_item_img);
            vh.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_dianpu_pingjia_item_name);
            vh.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_dianpu_pingjia_item_content);
            vh.tv_date = (TextView) convertView
                    .findViewById(R.id.tv_dianpu_pingjia_item_time);
            vh.gv_img = (CustomGridView) convertView
                    .findViewById(R.id.gv_diangpu_pingjia_item_img);

            convertView.setTag(vh);
        }

        // Read back from the tag on every call, covering both a just-inflated row and a recycled
        // one.
        vh = (ViewHolder) convertView.getTag();

        GonggaoDetailComment info = list.get(position);

        ImageLoader.showImage(info.getAvatar(), vh.iv_img);
        vh.tv_name.setText(info.getUser_name());
        vh.tv_content.setText(info.getContent());
        vh.tv_date.setText(info.getCreate_time());

        // Set GONE on each bind, so no row shows the picture grid.
        vh.gv_img.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Holds the row's child views found at inflate time, one instance per row view, reached
     * through its tag.
     */
    class ViewHolder {
        CircleImageView iv_img;
        TextView tv_name;
        TextView tv_content;
        TextView tv_date;
        CustomGridView gv_img;
    }

}
