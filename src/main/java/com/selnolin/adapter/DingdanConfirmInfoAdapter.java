/*
 * Fills each order-confirmation row from a cart entry: product image, name, price, sales count
 * after a label, and quantity. Only convert is overridden; the class keeps no state and sets no
 * listeners.
 */
package com.selnolin.adapter;

import android.content.Context;

import com.selnolin.model.ShoppingCartData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.List;

public class DingdanConfirmInfoAdapter extends CommonAdapter<ShoppingCartData.ShoppingCartInfoData> {


    public DingdanConfirmInfoAdapter(Context context, List<ShoppingCartData.ShoppingCartInfoData> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ShoppingCartData.ShoppingCartInfoData item) {

        helper.setImageByUrl(R.id.iv_dingdan_confirm_info_item_img, item.getProd_img1());
        helper.setText(R.id.tv_dingdan_confirm_info_item_name, item.getProd_name());
        helper.setText(R.id.tv_dingdan_confirm_info_item_price, item.getPrice());
        // The sales value is appended to a fixed label, so sales "30" shows as "销量30".
        helper.setText(R.id.tv_dingdan_confirm_info_item_cotent, "销量" + item.getSales());
        helper.setText(R.id.tv_dingdan_confirm_info_item_count, item.getProd_count());
    }
}
