/*
 * Binds order rows: shop logo and name, a status label, comma-joined item names, times, memo,
 * address, and call and chat icons. The status value picks which action buttons show and what they
 * say. The click handlers read those labels back to choose an action, so labels and actions must
 * stay in step. The right button asks for confirmation in a custom dialog, then posts to the
 * finish, delete or cancel endpoint. On success, the Handler gets the order's list index as the
 * message what. The left button opens the review screen for result.
 */
package com.selnolin.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.activity.WritePingjiaActivity;
import com.selnolin.model.DingdanServiceData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;
import com.selnolin.utils.ViewHolder;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DingdanServiceAdapter extends CommonAdapter<DingdanServiceData.DingdanServiceInfo> {

    private Activity context;
    private List<DingdanServiceData.DingdanServiceInfo> mList;
    private Handler handler;

    public DingdanServiceAdapter(Activity context, List<DingdanServiceData.DingdanServiceInfo> mDatas, int itemLayoutId, Handler handler) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.mList = mDatas;
        this.handler = handler;
    }

    @Override
    public void convert(ViewHolder helper, final DingdanServiceData.DingdanServiceInfo item) {

        final ImageView iv_zixun = (ImageView) helper.getView(R.id.iv_dingdan_service_item_zixun);
        final ImageView iv_tel = (ImageView) helper.getView(R.id.iv_dingdan_service_item_tel);
        final LinearLayout ll_bt = (LinearLayout) helper.getView(R.id.ll_dingdan_service_item_bt);
        final Button bt_left = (Button) helper.getView(R.id.btn_dingdan_service_item_ok);
        final Button bt_right = (Button) helper.getView(R.id.btn_dingdan_service_item_cancle);
        // Restores the bar and both buttons before the status branches hide some, so one order's
        // button state does not carry into the next order shown in the row.
        ll_bt.setVisibility(View.VISIBLE);
        bt_left.setVisibility(View.VISIBLE);
        bt_right.setVisibility(View.VISIBLE);

        helper.setImageByUrl(R.id.iv_dingdan_service_item_img, item.getLogo());
        helper.setText(R.id.tv_dingdan_service_item_name, item.getShop_name());

        String status = item.getStatus();

        // Status "2" or "3" shows only the right button, labelled for cancelling.
        if ("2".equals(status) || "3".equals(status)){
            helper.setText(R.id.tv_dingdan_service_item_status, "未配送");
            bt_left.setVisibility(View.GONE);
            bt_right.setText("取消订单");
        }

        if ("4".equals(status)){
            helper.setText(R.id.tv_dingdan_service_item_status, "已配送");
            bt_left.setVisibility(View.GONE);
            bt_right.setText("确认收货");
        }

        // Status "5" offers review on the left and delete on the right; is_comment "2" hides the
        // review button.
        if ("5".equals(status)){
            helper.setText(R.id.tv_dingdan_service_item_status, "已完成");
            bt_left.setText("去评价");
            bt_right.setText("删除订单");

            if ("2".equals(item.getIs_comment())){
                bt_left.setVisibility(View.GONE);
            }
        }

        if ("6".equals(status)){
            helper.setText(R.id.tv_dingdan_service_item_status, "已取消");
            // Status "6" hides the whole button bar.
            ll_bt.setVisibility(View.GONE);
        }

        StringBuilder str = new StringBuilder();

        // Each name is followed by a comma: items A and B build "A,B,".
        for (int i = 0; i < item.getItems().size(); i++) {
            str.append(item.getItems().get(i).getItem_name());
            str.append(",");
        }

        // With no items the text is cleared, so a reused row shows none of its previous order's.
        if (!TextUtils.isEmpty(str)) {
            // substring drops the trailing comma, so "A,B," becomes "A,B".
            helper.setText(R.id.tv_dingdan_service_item_xiangmu, str.substring(0, str.length() - 1));
        } else {
            helper.setText(R.id.tv_dingdan_service_item_xiangmu, "");
        }

        helper.setText(R.id.tv_dingdan_service_item_time, item.getSub_create_time());
        helper.setText(R.id.tv_dingdan_service_item_beizhu, item.getMemo());
        helper.setText(R.id.tv_dingdan_service_item_yuyue, item.getSend_time());
        helper.setText(R.id.tv_dingdan_service_item_addr, item.getDelivery_address().getAddress());


        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the review label acts, so a hidden or relabelled left button does nothing.
                if ("去评价".equals(bt_left.getText().toString())){
                    Intent intent = new Intent(context, WritePingjiaActivity.class);
                    intent.putExtra("shop_id", item.getShop_id());
                    intent.putExtra("isSeller", true);
                    intent.putExtra("isOrder", true);
                    intent.putExtra("sub_order_no", item.getSub_order_no());
                    // Starts the review screen with request code 155, passing the shop id, both
                    // flags and the sub-order number.
                    context.startActivityForResult(intent, 155);
                }
            }
        });

        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three labels maps to its own endpoint: finishOrder, delOrder or
                // cancelOrder.
                if ("确认收货".equals(bt_right.getText().toString())) {
                    showDialog("确定要确认订单吗？", HttpIP.finishOrder);
                }

                if ("删除订单".equals(bt_right.getText().toString())) {
                    showDialog("确定要删除订单吗？", HttpIP.delOrder);
                }

                if ("取消订单".equals(bt_right.getText().toString())) {
                    showDialog("确定要取消订单吗？", HttpIP.cancelOrder);
                }
            }

            // title is the confirm question and URL the endpoint to post to once the user taps OK.
            private void showDialog(String title, final String URL) {
                View view = View.inflate(context, R.layout.setting_custom_dialog, null);
                view.setBackgroundResource(R.drawable.conner);
                final Dialog dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                // The content view is set after show() because AlertDialog installs its own layout
                // when shown, which would otherwise replace this one.
                dialog.getWindow().setContentView(view);

                WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
                // Width is fixed at 280 dp, converted to pixels by dip2px.
                ps.width = CommonUtil.dip2px(context, 280);
                dialog.getWindow().setAttributes(ps);

                TextView tv_title = (TextView) view.findViewById(R.id.tv_setting_dialog_title);
                tv_title.setText(title);

                TextView btn_Cancel = (TextView) view.findViewById(R.id.tv_setting_dialog_cancle);

                btn_Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView btn_OK = (TextView) view.findViewById(R.id.tv_setting_dialog_sure);

                btn_OK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        Tools.showDialog(context, "正在提交...");

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("user_id", PreferencesUtils.getString(context, "user_id"));
                        params.put("order_no", item.getOrder_no());

                        // Cancelling sends only user_id and order_no; confirming receipt and
                        // deleting also send sub_order_no.
                        if (!URL.equals(HttpIP.cancelOrder)) {
                            params.put("sub_order_no", item.getSub_order_no());
                        }else {
                            if (params.containsKey("params")) {
                                params.remove("sub_order_no");
                            }
                        }

                        UpdateTask task = new UpdateTask(context, URL, new UpdateTask.TaskCallBack() {

                            @Override
                            public void onFinally(JSONObject obj) {
                                Tools.closeDialog();
                            }

                            @Override
                            public void doTask(JSONObject obj) {
                                // what is the item's position from indexOf, or -1 if the item is
                                // no longer in the list.
                                handler.sendEmptyMessage(mList.indexOf(item));
                            }
                        });

                        task.execute(params);
                    }
                });

            }
        });


        iv_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop's hotline is handed to startCall.
                Tools.startCall(context, item.getHotline());
            }
        });

        iv_zixun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat needs both a RongIM instance and is_open_chat "1"; otherwise a toast is
                // shown and no chat starts.
                if (RongIM.getInstance() != null && "1".equals(item.getIs_open_chat())) {
                    RongIM.getInstance().startPrivateChat(context, item.getShop_user_id(), item.getShop_name());
                } else {
                    CommonUtil.showToask(context, "该商家暂未开通聊天功能！");
                }
            }
        });
    }
}
