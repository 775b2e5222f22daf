/*
 * Fills each product row of a shop listing and handles adding or removing that product from the
 * user's cart. convert first sets the item's count from the cart list passed in, then fills the
 * row and shows or hides the plus and minus buttons from stock and count. Plus and minus clicks go
 * through getData, which posts the new quantity to the add-product endpoint. Only in the task's
 * success callback does it update the row views and the item's count, then it sends the item to
 * the shared Handler with what 3 for add or 4 for remove.
 */
package com.selnolin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.activity.LoginActivity;
import com.selnolin.activity.ShangpinDetailActivity;
import com.selnolin.model.CartInfoData;
import com.selnolin.model.DianpuDetailData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;
import com.selnolin.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DianpuDetailAdapter extends CommonAdapter<DianpuDetailData.DianpuDetailInfo> {

    private Activity context;
    private List<DianpuDetailData.DianpuDetailInfo> list;
    private Handler handler;
    /**
     * Cart entries matched by product id in convert to restore each row's quantity; may be null or
     * empty, in which case every row starts at 0.
     */
    private ArrayList<CartInfoData> prod_list ;

    public DianpuDetailAdapter(Activity context, List<DianpuDetailData.DianpuDetailInfo> mDatas, int itemLayoutId, Handler handler, ArrayList<CartInfoData> prod_list) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.list = mDatas;
        this.handler = handler;
        this.prod_list = prod_list;
    }

    @Override
    public void convert(final ViewHolder helper, final DianpuDetailData.DianpuDetailInfo item) {

        // Reset first so a product absent from the cart shows 0; if several cart entries share the
        // id, the last match wins.
        item.setCount(0);

        if (prod_list != null && prod_list.size() != 0) {
            for (CartInfoData prod_data : prod_list) {

                if (prod_data.getProd_id().equals(item.getId())) {
                    // The cart count is a string, so a non-numeric value makes parseInt throw
                    // NumberFormatException.
                    item.setCount(Integer.parseInt(prod_data.getProd_count()));
                }
            }
        }

        helper.setImageByUrl(R.id.iv_dianpu_details_item_img, item.getImg1());
        helper.setText(R.id.tv_dianpu_details_item_name, item.getProd_name());
        helper.setText(R.id.tv_dianpu_details_item_count, item.getSales());
        // Example: price "12" and unit "kg" display as "12元/kg".
        helper.setText(R.id.tv_dianpu_details_item_price, item.getPrice() + "元/" + item.getUnit());

        // The count is written as text because the click handlers read mNum's text back as the
        // current quantity.
        helper.setText(R.id.tv_dianpu_details_item_num, item.getCount() + "");

        final ImageView mImg = (ImageView) helper.getView(R.id.iv_dianpu_details_item_img);
        final ImageView mJian = (ImageView) helper.getView(R.id.iv_dianpu_details_item_jian);
        final ImageView mJia = (ImageView) helper.getView(R.id.iv_dianpu_details_item_jia);
        final TextView mNum = (TextView) helper.getView(R.id.tv_dianpu_details_item_num);

        // No stock hides the plus button; INVISIBLE keeps its space so the row layout does not
        // shift.
        if (Integer.parseInt(item.getInventory()) == 0) {
            mJia.setVisibility(View.INVISIBLE);
        } else {
            mJia.setVisibility(View.VISIBLE);
        }

        // Reads back the count just written: at zero, both the minus button and the number are
        // hidden.
        if (Integer.parseInt(mNum.getText().toString()) == 0) {
            mJian.setVisibility(View.INVISIBLE);
            mNum.setVisibility(View.INVISIBLE);
        } else {
            mJian.setVisibility(View.VISIBLE);
            mNum.setVisibility(View.VISIBLE);
        }

        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf returns the first element equal to item, and the same position is sent
                // with request code 151 so the caller can locate the row when the result returns.
                Log.i("position", list.indexOf(item) + "");
                Intent intent = new Intent(context, ShangpinDetailActivity.class);
                intent.putExtra("info", item);
                intent.putExtra("position", list.indexOf(item));
                context.startActivityForResult(intent, 151);
            }
        });


        mJia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login flag comes from preferences; when logged out, only a confirm dialog
                // that opens LoginActivity is shown and nothing is posted.
                if (!PreferencesUtils.getBoolean(context, "isLogin", false)) {

                    Tools.showDialog(context, "请先登录，确定要登录吗？", new Tools.MsgCallBack() {

                        @Override
                        public void doTask() {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                    });

                } else {
                    int num = Integer.parseInt(mNum.getText().toString());

                    // The count only rises through getData, so equality caps it at stock. With
                    // inventory "5" and a shown count of 5, the toast appears and no request is
                    // made.
                    if (num == Integer.parseInt(item.getInventory())){
                        CommonUtil.showToask(context, "库存不足");
                    } else {
                        getData(item, mNum, num, 3, mJian);
                    }
                }
            }
        });

        mJian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(mNum.getText().toString());
                // There is no login check here; the button is only visible while the count is
                // nonzero, per the check above and the success callback.
                getData(item, mNum, num, 4, mJian);
            }
        });

    }

    /**
     * num is the count shown before the click: what 3 posts num+1, any other value posts num-1.
     * The row and item change only after the server call succeeds.
     */
    private void getData(final DianpuDetailData.DianpuDetailInfo item, final TextView tvNum, final int num, final int what, final ImageView mJian) {
        Tools.showDialog(context, "正在提交...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", PreferencesUtils.getString(context, "user_id"));
        params.put("shop_id", item.getShop_id());
        params.put("prod_id", item.getId());

        if (what == 3) {
            // The absolute new quantity is sent, not a delta: num 2 sends prod_count 3 for add and
            // 1 for remove.
            params.put("prod_count", num + 1);
        } else {
            params.put("prod_count", num - 1);
        }

        UpdateTask task = new UpdateTask(context, HttpIP.addProd, new UpdateTask.TaskCallBack() {

            @Override
            public void onFinally(JSONObject obj) {
                // Closes the progress dialog opened at the start of getData.
                Tools.closeDialog();
            }

            @Override
            public void doTask(JSONObject obj) {

                if (what == 3) {
                    tvNum.setText((num + 1) + "");
                    mJian.setVisibility(View.VISIBLE);
                    tvNum.setVisibility(View.VISIBLE);
                    item.setCount(num + 1);
                }

                if (what == 4) {
                    tvNum.setText((num - 1) + "");
                    item.setCount(num - 1);
                    // Dropping to 0 hides minus and the number again, matching the rule convert
                    // applies on rebind.
                    if (num - 1 == 0) {
                        mJian.setVisibility(View.INVISIBLE);
                        tvNum.setVisibility(View.INVISIBLE);
                    }
                }

                // The message carries the item with its updated count, and what says whether it
                // was an add or a remove.
                Message msg = handler.obtainMessage();

                msg.obj = item;
                msg.what = what;

                handler.sendMessage(msg);
            }
        });

        task.execute(params);
    }
}
