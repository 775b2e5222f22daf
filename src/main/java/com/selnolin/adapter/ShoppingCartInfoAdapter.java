/*
 * Binds shopping cart items to list rows and lets the user change each item's quantity or check
 * it. The plus and minus buttons read the row's current count, and getData posts the new count
 * with the user, shop and product ids through UpdateTask. The row text and the item's count change
 * only in the task's callback. An item taken to zero is removed from the shared list. The Handler
 * is then told either that the list emptied (what 2, obj the constructor's position) or which
 * change happened (what 3 or 4).
 */
package com.selnolin.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.model.ShoppingCartData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;
import com.selnolin.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShoppingCartInfoAdapter extends CommonAdapter<ShoppingCartData.ShoppingCartInfoData> {
    private List<ShoppingCartData.ShoppingCartInfoData> list;
    private Context context;
    private Handler handler;
    /**
     * Sent back unchanged as msg.obj in the what-2 message when the list becomes empty.
     */
    private int position;

    public ShoppingCartInfoAdapter(Context context, List<ShoppingCartData.ShoppingCartInfoData> mDatas, int itemLayoutId, Handler handler, int position) {
        super(context, mDatas, itemLayoutId);
        // Kept so getData can remove a zeroed item from the same list object the caller passed in.
        this.list = mDatas;
        this.context = context;
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void convert(ViewHolder helper, final ShoppingCartData.ShoppingCartInfoData item) {
        helper.setImageByUrl(R.id.iv_shopping_cart_info_item_img, item.getProd_img1());
        helper.setText(R.id.tv_shopping_cart_info_item_name, item.getProd_name());
        helper.setText(R.id.tv_shopping_cart_info_item_count, item.getSales());
        // Price and unit form one string, e.g. price "12" and unit "kg" give "12元/kg".
        helper.setText(R.id.tv_shopping_cart_info_item_price, item.getPrice() + "元/" + item.getUnit());
        helper.setText(R.id.tv_shopping_cart_info_item_num, item.getProd_count());


        final ImageView mJia = helper.getView(R.id.iv_shopping_cart_info_item_jia);
        final ImageView mJian = helper.getView(R.id.iv_shopping_cart_info_item_jian);
        final TextView mNum = helper.getView(R.id.tv_shopping_cart_info_item_num);
        CheckBox cb_check = helper.getView(R.id.cb_shopping_cart_info_item_xuanze);
        // A reused row may have been taken to zero, which hid its minus button and count.
        mJian.setVisibility(View.VISIBLE);
        mNum.setVisibility(View.VISIBLE);

        // The box shows item's own flag; a reused row's old listener is taken off first, so
        // setting the box writes nothing to the row's previous item. The listener below keeps
        // item's checked flag in step with later taps.
        cb_check.setOnCheckedChangeListener(null);
        cb_check.setChecked(item.isChecked());

        mJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read back from the row's text, not from the item, so that text must
                // parse as an int or parseInt throws NumberFormatException.
                int num = Integer.parseInt(mNum.getText().toString());
                getData(item, mNum, num, 3, mJian);
            }
        });

        mJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int num = Integer.parseInt(mNum.getText().toString());
                getData(item, mNum, num, 4, mJian);
            }
        });

        cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    item.setChecked(true);
                }
                if (!isChecked) {
                    item.setChecked(false);
                }
            }
        });
    }

    // what: 3 adds one, 4 removes one
    private void getData(final ShoppingCartData.ShoppingCartInfoData item, final TextView tvNum, final int num, final int what, final ImageView mJian) {
        Tools.showDialog(context, "正在提交...");
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", PreferencesUtils.getString(context, "user_id"));
        params.put("shop_id", item.getShop_id());
        params.put("prod_id", item.getProd_id());
        // The server receives the target count, not a delta: with 2 shown, plus sends 3 and minus
        // sends 1.
        if (what == 3)
        params.put("prod_count", num + 1);
        else params.put("prod_count", num - 1);

        new UpdateTask(context, HttpIP.addProd,
                new UpdateTask.TaskCallBack() {
                    @Override
                    public void doTask(JSONObject obj) {
                        // The row and the item change here, in the task's callback, and not at the
                        // moment the button is tapped.
                        if (what == 3) {
                            tvNum.setText(num + 1 + "");
                            item.setProd_count(num + 1 + "");
                            // num is the count before the tap, so 0 here means the row's controls
                            // were hidden and now show 1 again.
                            if (num == 0) {
                                mJian.setVisibility(View.VISIBLE);
                                tvNum.setVisibility(View.VISIBLE);
                            }
                        }
                        if (what == 4) {
                            tvNum.setText(num - 1 + "");
                            item.setProd_count(num - 1 + "");
                            // Going from 1 to 0 hides the controls and drops the item;
                            // notifyDataSetChanged then rebinds the remaining rows.
                            if (num - 1 == 0) {
                                mJian.setVisibility(View.INVISIBLE);
                                tvNum.setVisibility(View.INVISIBLE);
                                list.remove(item);
                                // If that was the last item, only the what-2 message goes out, and
                                // the return skips the what-3/4 message below.
                                if (list.size() == 0) {
                                    Message msg = handler.obtainMessage();
                                    msg.obj = position;
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                    return;
                                }
                                notifyDataSetChanged();
                            }
                        }

                        // Otherwise the handler gets 3 or 4, matching the button that was tapped.
                        handler.sendEmptyMessage(what);
                    }

                    @Override
                    public void onFinally(JSONObject obj) {
                        // Closes the dialog opened at the start of getData.
                        Tools.closeDialog();
                    }
                }).execute(params);
    }
}
