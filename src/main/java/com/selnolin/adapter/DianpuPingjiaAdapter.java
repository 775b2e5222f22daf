/*
 * Fills each review row with avatar, user name, text and time, plus a grid of up to nine attached
 * images. Non-empty image fields img1 to img9 are gathered in order into mList, which backs both
 * the grid and the full-screen viewer. The grid is hidden when there are none, and tapping an
 * image opens ImagePagerActivity at that image.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.selnolin.model.DianpuPingjiaData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;
import com.selnolin.view.CustomGridView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.demo.ImagePagerActivity;

public class DianpuPingjiaAdapter extends CommonAdapter<DianpuPingjiaData.PingjiaInfo> {

    private Context context;

    public DianpuPingjiaAdapter(Context context, List<DianpuPingjiaData.PingjiaInfo> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, final DianpuPingjiaData.PingjiaInfo item) {

        helper.setImageByUrl(R.id.civ_dianpu_pingjia_item_img, item.getAvatar());
        helper.setText(R.id.tv_dianpu_pingjia_item_name, item.getUser_name());
        helper.setText(R.id.tv_dianpu_pingjia_item_content, item.getContent());
        helper.setText(R.id.tv_dianpu_pingjia_item_time, item.getCreate_time());

        CustomGridView gv_img = (CustomGridView) helper.getView(R.id.gv_diangpu_pingjia_item_img);

        final List<String> mList = new ArrayList<String>();

        // TextUtils.isEmpty skips null and "" so gaps are dropped. With only img1 and img3 set,
        // mList holds two URLs at indexes 0 and 1.
        if (!TextUtils.isEmpty(item.getImg1())) {
            mList.add(item.getImg1());
        }

        if (!TextUtils.isEmpty(item.getImg2())) {
            mList.add(item.getImg2());
        }

        if (!TextUtils.isEmpty(item.getImg3())) {
            mList.add(item.getImg3());
        }

        if (!TextUtils.isEmpty(item.getImg4())) {
            mList.add(item.getImg4());
        }

        if (!TextUtils.isEmpty(item.getImg5())) {
            mList.add(item.getImg5());
        }

        if (!TextUtils.isEmpty(item.getImg6())) {
            mList.add(item.getImg6());
        }

        if (!TextUtils.isEmpty(item.getImg7())) {
            mList.add(item.getImg7());
        }

        if (!TextUtils.isEmpty(item.getImg8())) {
            mList.add(item.getImg8());
        }

        if (!TextUtils.isEmpty(item.getImg9())) {
            mList.add(item.getImg9());
        }


        if (mList.size() != 0) {
            gv_img.setVisibility(View.VISIBLE);
            gv_img.setAdapter(new GonggaoDetailAdapter(context, mList, R.layout.gridview_item));
        } else {
            // GONE rather than INVISIBLE, so a review without images takes no grid space.
            gv_img.setVisibility(View.GONE);
        }


        gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                // The viewer gets every URL of this review as an array, and the tapped grid
                // position is its starting index.
                intent.putExtra("image_urls", mList.toArray(new String[mList.size()]));
                intent.putExtra("image_index", pos);
                context.startActivity(intent);
            }
        });
    }
}
