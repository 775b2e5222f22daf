/*
 * Shows one service sub-order in two tabs, a progress timeline and an order detail panel, switched
 * by a radio group. onCreate runs init to bind the views, set the timeline to its unreached state
 * and attach listeners. It then calls getData, which posts user_id and sub_order_id and fills both
 * tabs from the first entry of the parsed reply. That entry is kept in info, which the rating
 * button, call icon and chat icon read later. After the rating screen reports success, the
 * activity hides the rating row and reloads the order, and on finish it hands result code 413 back
 * to its caller.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.model.ServiceStatusData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DingdanStatusSActivity extends BaseActivity {

    private RadioGroup rg;
    private LinearLayout ll_type;
    private LinearLayout ll_queren;
    private LinearLayout ll_paisong;
    private LinearLayout ll_wancheng;
    private LinearLayout ll_jiedan;
    private LinearLayout ll_pj;
    private TextView tv_danhao;
    private TextView tv_name;
    private TextView tv_tel;
    private TextView tv_qtime;
    private TextView tv_ptime;
    private TextView tv_wtime;
    private TextView tv_jtime;
    private View v_line1;
    private View v_line2;
    private View v_line3;
    private Button btn;

    private LinearLayout ll_xq;
    private TextView tv_xname;
    private TextView tv_dname;
    private TextView tv_xtel;
    private TextView tv_addr;
    private ImageView iv_img;
    private ImageView iv_zixun;
    private ImageView iv_dtel;
    private TextView tv_xiangmu;
    private TextView tv_time;
    private TextView tv_stime;
    private TextView tv_dtime;
    private TextView tv_yuyue;
    private TextView tv_beizhu;
    private TextView tv_bianhao;

    /**
     * Request body, rebuilt on each getData call from the stored user_id and the sub_order_id
     * extra of the launching intent.
     */
    private Map<String, Object> params;
    /**
     * First entry of the detail reply; it stays null until the first response has been parsed,
     * which is why the call and chat handlers check it.
     */
    private ServiceStatusData.ServiceStatusInfo info;
    /**
     * Set once the rating screen returns result 112; finish turns it into result code 413 for the
     * caller.
     */
    private boolean isAssess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingdan_status_s);

        init();

        // The title comes from the launching intent's "title" extra, and no right-hand action text
        // is given.
        changeTitle(getIntent().getStringExtra("title") , null);
        setOnBackListener();

        // init must run first, because getData writes into the views it binds and builds on the
        // default colours and visibility it sets.
        getData();
    }

    private void getData() {
        // The loading dialog shown here is closed in the task callback's onFinally.
        Tools.showDialog(this, "正在加载...");
        params = new HashMap<String, Object>();
        params.put("user_id", PreferencesUtils.getString(this, "user_id"));
        params.put("sub_order_id", getIntent().getStringExtra("sub_order_id"));
        new UpdateTask(this, HttpIP.myServeOrderDetail, new UpdateTask.TaskCallBack() {
            @Override
            public void onFinally(JSONObject obj) {
                Tools.closeDialog();
            }

            @Override
            public void doTask(JSONObject obj) {
                Gson gson = new Gson();
                ServiceStatusData data = gson.fromJson(obj.toString(), ServiceStatusData.class);
                // Only the first entry of the info list is displayed.
                info = data.getInfo().get(0);

                tv_danhao.setText(info.getSub_order_no());
                tv_qtime.setText(info.getSub_create_time());
                // The three status checks are independent, so each later status repaints the
                // earlier stages itself. Status 5 lights all three connector lines and shows the
                // accepted, dispatched and finished rows, status 4 the first two, and status 3
                // only the first. Any other status leaves the state init set, where only the
                // confirmed row is visible.
                if ("3".equals(info.getStatus())) { // 已接单
                    v_line1.setBackgroundColor(getResources().getColor(R.color.red));
                    ll_jiedan.setVisibility(View.VISIBLE);
                    tv_jtime.setText(info.getReceive_time());
                }
                if ("4".equals(info.getStatus())) { // 已派单
                    v_line1.setBackgroundColor(getResources().getColor(R.color.red));
                    ll_jiedan.setVisibility(View.VISIBLE);
                    tv_jtime.setText(info.getReceive_time());

                    v_line2.setBackgroundColor(getResources().getColor(R.color.red));
                    ll_paisong.setVisibility(View.VISIBLE);
                    // The courier's name and mobile come from the nested delivery staff object.
                    tv_name.setText(info.getDelivery_staff_info().getName());
                    tv_tel.setText(info.getDelivery_staff_info().getMobile());
                    tv_ptime.setText(info.getDelivery_time());
                }
                if ("5".equals(info.getStatus())) { // 已完成
                    v_line1.setBackgroundColor(getResources().getColor(R.color.red));
                    ll_jiedan.setVisibility(View.VISIBLE);
                    tv_jtime.setText(info.getReceive_time());

                    v_line2.setBackgroundColor(getResources().getColor(R.color.red));
                    ll_paisong.setVisibility(View.VISIBLE);
                    tv_name.setText(info.getDelivery_staff_info().getName());
                    tv_tel.setText(info.getDelivery_staff_info().getMobile());
                    tv_ptime.setText(info.getDelivery_time());

                    v_line3.setBackgroundColor(getResources().getColor(R.color.red));
                    ll_wancheng.setVisibility(View.VISIBLE);
                    tv_wtime.setText(info.getFinish_time());

                    // For a finished order the rating row appears when is_comment is "1", missing
                    // or empty; any other value keeps it hidden.
                    if ("1".equals(info.getIs_comment()) || TextUtils.isEmpty(info.getIs_comment())) {
                        ll_pj.setVisibility(View.VISIBLE);
                        btn.setText("去评价");
                    }
                }

                tv_xname.setText(info.getDelivery_address().getReal_name());
                tv_xtel.setText(info.getDelivery_address().getMobile());
                // Street address and house number are joined with no separator between them.
                tv_addr.setText(info.getDelivery_address().getAddress() + info.getDelivery_address().getHouse_number());

                ImageLoader.showImage(info.getLogo(), iv_img);
                tv_dname.setText(info.getShop_name());

                // Each item name is followed by a comma, and the last comma is then cut off: items
                // "A" and "B" build "A,B," and display "A,B".
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < info.getItems().size(); i++) {
                    str.append(info.getItems().get(i).getItem_name());
                    str.append(",");
                }

                // With no items the builder stays empty, and the text view keeps whatever it
                // already shows.
                if (str.length() != 0) {
                    tv_xiangmu.setText(str.substring(0, str.length() - 1));
                }

                tv_time.setText(info.getSub_create_time());
                tv_yuyue.setText(info.getSend_time());
                tv_beizhu.setText(info.getMemo());
                tv_bianhao.setText(info.getSub_order_no());
                tv_stime.setText(info.getSub_create_time());
                tv_dtime.setText(info.getFinish_time());
            }
        }).execute(params);
    }

    @Override
    public void init() {
        super.init();

        rg = (RadioGroup) findViewById(R.id.rg_dingdan_status_s_select);
        ll_type = (LinearLayout) findViewById(R.id.ll_dingdan_status_s_type);
        ll_queren = (LinearLayout) findViewById(R.id.ll_dingdan_status_s_queren);
        ll_paisong = (LinearLayout) findViewById(R.id.ll_dingdan_status_s_paisong);
        ll_wancheng = (LinearLayout) findViewById(R.id.ll_dingdan_status_s_wancheng);
        ll_jiedan = (LinearLayout) findViewById(R.id.ll_dingdan_status_s_jiedan);
        ll_pj = (LinearLayout) findViewById(R.id.ll_dingdan_status_s_pingjia);
        tv_danhao = (TextView) findViewById(R.id.tv_dingdan_status_s_danhao);
        tv_name = (TextView) findViewById(R.id.tv_dingdan_status_s_name);
        tv_tel = (TextView) findViewById(R.id.tv_dingdan_status_s_tel);
        tv_qtime = (TextView) findViewById(R.id.tv_dingdan_status_s_time1);
        tv_ptime = (TextView) findViewById(R.id.tv_dingdan_status_s_time2);
        tv_wtime = (TextView) findViewById(R.id.tv_dingdan_status_s_time3);
        tv_jtime = (TextView) findViewById(R.id.tv_dingdan_status_s_time4);
        v_line1 = findViewById(R.id.v_dingdan_status_s_line1);
        v_line2 = findViewById(R.id.v_dingdan_status_s_line2);
        v_line3 = findViewById(R.id.v_dingdan_status_s_line3);
        btn = (Button) findViewById(R.id.btn_dingdan_status_s_pingjia);

        ll_xq = (LinearLayout) findViewById(R.id.ll_dingdan_status_s_xiangqing);
        tv_xname = (TextView) findViewById(R.id.tv_dingdan_status_s_sname);
        tv_dname = (TextView) findViewById(R.id.tv_dingdan_status_s_xname);
        tv_xtel = (TextView) findViewById(R.id.tv_dingdan_status_s_stel);
        tv_addr = (TextView) findViewById(R.id.tv_dingdan_status_s_addr);
        iv_img = (ImageView) findViewById(R.id.iv_dingdan_status_s_simg);
        iv_zixun = (ImageView) findViewById(R.id.iv_dingdan_status_s_zixun);
        iv_dtel = (ImageView) findViewById(R.id.iv_dingdan_status_s_xtel);
        tv_xiangmu = (TextView) findViewById(R.id.tv_dingdan_status_s_xiangmu);
        tv_time = (TextView) findViewById(R.id.tv_dingdan_status_s_stime1);
        tv_stime = (TextView) findViewById(R.id.tv_dingdan_status_s_stime2);
        tv_dtime = (TextView) findViewById(R.id.tv_dingdan_status_s_stime3);
        tv_yuyue = (TextView) findViewById(R.id.tv_dingdan_status_s_yuyue);
        tv_beizhu = (TextView) findViewById(R.id.tv_dingdan_status_s_beizhu);
        tv_bianhao = (TextView) findViewById(R.id.tv_dingdan_status_s_bianhao);

        // These are the defaults before data arrives: the progress tab is showing, only the
        // confirmed stage is visible and every connector line has the divider colour. INVISIBLE
        // keeps the hidden stage rows' space in the layout, while the rating row is GONE and takes
        // no space.
        ll_type.setVisibility(View.VISIBLE);
        ll_xq.setVisibility(View.INVISIBLE);

        ll_queren.setVisibility(View.VISIBLE);
        ll_paisong.setVisibility(View.INVISIBLE);
        ll_wancheng.setVisibility(View.INVISIBLE);
        ll_jiedan.setVisibility(View.INVISIBLE);
        v_line1.setBackgroundColor(getResources().getColor(R.color.divider));
        v_line2.setBackgroundColor(getResources().getColor(R.color.divider));
        v_line3.setBackgroundColor(getResources().getColor(R.color.divider));
        ll_pj.setVisibility(View.GONE);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs uses INVISIBLE rather than GONE, so both panels keep their layout
                // space while one is hidden.
                switch (checkedId) {
                    case R.id.rb_dingdan_status_s_select_1:
                        ll_type.setVisibility(View.VISIBLE);
                        ll_xq.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.rb_dingdan_status_s_select_2:
                        ll_type.setVisibility(View.INVISIBLE);
                        ll_xq.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rating screen for this shop and sub-order; request code 421 is matched
                // in onActivityResult.
                Intent intent = new Intent(DingdanStatusSActivity.this, WritePingjiaActivity.class);
                intent.putExtra("shop_id", info.getShop_id());
                intent.putExtra("sub_order_no", info.getSub_order_no());
                intent.putExtra("isOrder", true);
                startActivityForResult(intent, 421);
            }
        });

        iv_dtel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to call or chat with until the order has loaded.
                if (info == null) return;
                Tools.startCall(DingdanStatusSActivity.this, info.getHotline());
            }
        });

        iv_zixun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info == null) return;
                // Chat opens only when the chat SDK instance exists and the shop reports
                // is_open_chat as "1"; otherwise a toast says the shop has not enabled chat.
                if (RongIM.getInstance() != null && "1".equals(info.getIs_open_chat())) {
                    RongIM.getInstance().startPrivateChat(DingdanStatusSActivity.this, info.getShop_user_id(), info.getShop_name());
                } else {
                    CommonUtil.showToask(DingdanStatusSActivity.this, "该商家暂未开通聊天功能！");
                }
            }
        });
    }

    @Override
    public void finish() {
        // Result 413 is set only if a rating was submitted while this screen was open.
        if (isAssess) {
            setResult(413);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 112 from the rating screen marks a submitted rating. The row is hidden at
        // once, and the reload redraws the timeline, which shows the row again only if the server
        // still reports is_comment as "1" or empty.
        if (requestCode == 421 && resultCode == 112) {
            isAssess = true;
            ll_pj.setVisibility(View.GONE);
            getData();
        }
    }

}
