/*
 * Shows one shop's products by category, with a cart summary bar, a buy button, a favourite toggle
 * and a notice line that warns when the shop is resting. onCreate reads the shop extras, then init
 * wires the views and decides the rest notice. Next the category list is fetched and showGroup
 * turns it into radio buttons whose ids are the category ids. When logged in, getProd loads the
 * cart before the first category is clicked. Otherwise the first category is clicked at once. Each
 * category click fills the shared list, cached per id in map. The adapter reports quantity changes
 * through handler, which keeps mCount, mPrice, shop_count, prod_list and the cached preference
 * totals in step.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.adapter.DianpuDetailAdapter;
import com.selnolin.model.CartData;
import com.selnolin.model.CartInfoData;
import com.selnolin.model.DianpuDetailData;
import com.selnolin.model.DianpuTypeData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.DateTime;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DianpuDetailActivity extends BaseActivity {

    /**
     * tv_sc is the favourite toggle; its icon, colour and text are switched together wherever
     * sc_status changes.
     */
    private TextView tv_tishi, tv_hint, tv_empty, tv_count, tv_money, tv_sc;
    private ListView lv;
    private RadioGroup rg;
    private Button bt_submit;
    private LinearLayout ll_container;

    private Intent intent;
    /**
     * All are copied from the launching intent's extras; init later replaces a missing
     * delivery_fee or free_delivery_amount with "0".
     */
    private String title, shop_id, shop_user_id, is_open_chat, notice, delivery_fee, free_delivery_amount;

    /**
     * Reassigned to a new map before each request, so a request already sent keeps its own map;
     * doClick uses a local map of the same name instead.
     */
    private Map<String, Object> params;

    /**
     * Category list from the server; its order decides the order of the radio buttons and which
     * one is clicked first.
     */
    private List<DianpuTypeData.DianpuTypeInfo> mList;
    /**
     * The one list handed to the adapter; its contents are swapped in place on each category
     * change so the adapter's reference stays valid.
     */
    private List<DianpuDetailData.DianpuDetailInfo> list = new ArrayList<>();
    /**
     * Cache keyed by category id, which is also the radio button id. An entry is only written when
     * a category's products arrive, so revisiting a category needs no request.
     */
    private Map<Integer, List<DianpuDetailData.DianpuDetailInfo>> map = new HashMap<>();
    private DianpuDetailAdapter adapter;

    /**
     * mCount is the shop's cart item total and shop_count the sum of prod_count over prod_list.
     * Both are set by getProd and move by one per handler message.
     */
    private int mCount, shop_count;
    private double mPrice;
    /**
     * 1 means not yet a favourite; doClick sets 2 after adding, and any value other than 1 is
     * shown as a favourite.
     */
    private int sc_status = 1;// 收藏状态
    /**
     * Cart entries per product id; the same list object is given to the adapter when the adapter
     * is built.
     */
    private ArrayList<CartInfoData> prod_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dianpu_detail);
        // Registers this screen on the application's activity stack.
        MApplication.activityAtack.pushActivity(this);

        // Extras must be read before init, because init uses notice, delivery_fee,
        // free_delivery_amount and the opening-hours extras.
        title = getIntent().getStringExtra("title");
        shop_id = getIntent().getStringExtra("shop_id");
        shop_user_id = getIntent().getStringExtra("shop_user_id");
        is_open_chat = getIntent().getStringExtra("is_open_chat");
        notice = getIntent().getStringExtra("notice");
        delivery_fee = getIntent().getStringExtra("delivery_fee");
        free_delivery_amount = getIntent().getStringExtra("free_delivery_amount");

        init();
        changeTitle(title, "商家详情");
        setOnBackListener();

        // This dialog stays up through the category request and, when logged in, the cart request.
        // getProd's onFinally or the category listener closes it.
        Tools.showDialog(this, "正在加载...");

        params = new HashMap<>();
        params.put("shop_id", shop_id);
        // Loads the shop's categories; doTask receives the JSON root.
        new UpdateTask(DianpuDetailActivity.this, HttpIP.getRetailShopClass, new UpdateTask.TaskCallBack() {
            @Override
            public void doTask(JSONObject rootObj) {
                Gson gson = new Gson();
                DianpuTypeData resultData = gson.fromJson(rootObj.toString(), DianpuTypeData.class);
                mList = resultData.getInfo();
                // Buttons must exist before any performClick below, since child 0 is the first
                // category button.
                showGroup();

                // When logged in, the cart loads first so prod_list exists before the adapter is
                // built. getProd then clicks the first category only while list is still empty.
                if (PreferencesUtils.getBoolean(DianpuDetailActivity.this, "isLogin", false)) {
                    getProd();
                } else {
                    // Not logged in: no cart request is made, so the first category is clicked
                    // directly and the adapter is built with prod_list still null.
                    rg.getChildAt(0).performClick();
                }
            }

            @Override
            public void onFinally(JSONObject rootObj) {
                // mList still null means doTask never filled it and no later request will close
                // the dialog, so it is closed here.
                if (mList == null) Tools.closeDialog();
            }
        }).execute(params);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including returns from other screens, so the favourite look follows
        // changes made elsewhere; nothing is checked when logged out.
        if (PreferencesUtils.getBoolean(this, "isLogin", false)) {
            params = new HashMap<>();
            params.put("user_id", PreferencesUtils.getString(this, "user_id"));
            params.put("collect_id", shop_id);
            params.put("collect_type", 2);
            new UpdateTask(DianpuDetailActivity.this, HttpIP.isCollect, new UpdateTask.TaskCallBack() {
                @Override
                public void doTask(JSONObject rootObj) {
                    try {
                        // The returned info value becomes sc_status directly; 1 gives the "not
                        // favourite" look, anything else the favourite look.
                        sc_status = rootObj.getInt("info");

                        if (sc_status == 1) {
                            Drawable topDrawable = getResources().getDrawable(R.drawable.dian_ico_02);
                            // setCompoundDrawables draws nothing without bounds, so the bounds are
                            // set to the drawable's own minimum size first.
                            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                            tv_sc.setCompoundDrawables(null, topDrawable, null, null);
                            tv_sc.setTextColor(getResources().getColor(R.color.grey_dark));
                            tv_sc.setText("收藏店铺");
                        } else {
                            Drawable topDrawable = getResources().getDrawable(R.drawable.dian_ico_02_b);
                            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                            tv_sc.setCompoundDrawables(null, topDrawable, null, null);
                            tv_sc.setTextColor(getResources().getColor(R.color.blue));
                            tv_sc.setText("取消收藏");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinally(JSONObject rootObj) {
                }
            }).execute(params);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when coming back to this existing screen, so the cart is reloaded
        // after visits to the cart, order or login screens without repeating the onCreate load.
        if (PreferencesUtils.getBoolean(this, "isLogin", false)) {
            Tools.showDialog(this, "正在加载...");
            getProd();
        }
    }

    // 获取购物车数据
    private void getProd() {
        params = new HashMap<>();
        params.put("user_id", PreferencesUtils.getString(this, "user_id"));
        params.put("shop_id", shop_id);
        new UpdateTask(DianpuDetailActivity.this, HttpIP.getShopingCartData, new UpdateTask.TaskCallBack() {
            @Override
            public void doTask(JSONObject rootObj) {
                Gson gson = new Gson();
                CartData resultData = gson.fromJson(rootObj.toString(), CartData.class);

                // Totals arrive as strings; for example "3" and "25.5" give mCount 3 and mPrice
                // 25.5, shown as "3" and "25.50元".
                mCount = Integer.parseInt(resultData.getInfo().getTotal_num());
                mPrice = Double.parseDouble(resultData.getInfo().getTotal_amount());

                if (mCount == 0) {// 界面显示购物车数量
                    ll_container.setVisibility(View.INVISIBLE);
                    tv_empty.setVisibility(View.VISIBLE);
                } else {
                    ll_container.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.INVISIBLE);

                    tv_count.setText(mCount + "");// 界面显示购物车数量
                    tv_money.setText(String.format("%.2f", mPrice) + "元");
                }

                // The same keys are written by the handler and read back in onActivityResult, so
                // the three places share one cached total.
                PreferencesUtils.putString(DianpuDetailActivity.this, "cart_prod_count", mCount + "");
                PreferencesUtils.putString(DianpuDetailActivity.this, "cart_amount", mPrice + "");

                // Once prod_list exists the adapter may hold that same object, so it is refilled
                // in place; assigning a new list would leave the adapter with the old one.
                if (prod_list != null) {
                    prod_list.clear();
                    prod_list.addAll(resultData.getInfo().getCart_info());
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    prod_list = resultData.getInfo().getCart_info();
                }

                // Recounted from scratch on each load; entries with prod_count "2" and "1" give
                // shop_count 3 and enable the buy button.
                shop_count = 0;
                if (prod_list != null && prod_list.size() != 0) {
                    for (CartInfoData count_data : prod_list) {
                        shop_count = shop_count + Integer.parseInt(count_data.getProd_count());
                    }
                }

                // 有数据，购买可用
                if (shop_count > 0) {
                    bt_submit.setClickable(true);
                    bt_submit.setBackgroundResource(R.drawable.dian_btn);
                } else {
                    bt_submit.setClickable(false);
                    bt_submit.setBackgroundResource(R.drawable.huibt);
                }

                // Only the first load clicks a category; reloads from onRestart keep the category
                // already shown. getChildAt(0) is null while no categories exist.
                if (rg.getChildAt(0) != null && list.size() == 0) {// 加载界面
                    rg.getChildAt(0).performClick();
                }
            }

            @Override
            public void onFinally(JSONObject rootObj) {
                Tools.closeDialog();
            }
        }).execute(params);
    }

    @Override
    public void init() {
        super.init();
        tv_tishi = (TextView) findViewById(R.id.tv_dianpu_detail_tishi);

        lv = (ListView) findViewById(R.id.lv_dianpu_detail_list);
        tv_hint = (TextView) findViewById(R.id.tv_dianpu_detail_tishi1);
        tv_empty = (TextView) findViewById(R.id.tv_dianpu_detail_empty);
        tv_count = (TextView) findViewById(R.id.tv_dianpu_detail_count);
        tv_money = (TextView) findViewById(R.id.tv_dianpu_detail_money);

        tv_sc = (TextView) findViewById(R.id.cb_dianpu_detail_shoucang);
        rg = (RadioGroup) findViewById(R.id.rg_dianpu_detail_type);
        ll_container = (LinearLayout) findView(R.id.ll_dianpu_detail_shop);
        bt_submit = (Button) findView(R.id.btn_dianpu_detail_submit);

        // The buy button starts grey and unclickable; getProd and the handler enable it once
        // shop_count is above zero.
        bt_submit.setClickable(false);
        bt_submit.setBackgroundResource(R.drawable.huibt);

        // The cart bar stays hidden behind the empty text until getProd or the handler reports
        // items.
        ll_container.setVisibility(View.INVISIBLE);
        tv_empty.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(notice)) {
            tv_tishi.setText("暂无公告");
        } else {
            tv_tishi.setText(notice);
        }

        // Missing extras read as "0", so a fee of "5" with no free amount reads "配送费5元，满0元免配送费".
        if (delivery_fee == null) delivery_fee = "0";
        if (free_delivery_amount == null) free_delivery_amount = "0";

        tv_hint.setText("本店配送费" + delivery_fee + "元，" + "满" + free_delivery_amount + "元免配送费");

        // The title bar's right view opens the full shop information screen for the same shop_id.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(DianpuDetailActivity.this, ShangjiaDetailActivity.class);
                intent.putExtra("shop_id", shop_id);
                startActivity(intent);
            }
        });

        // checkedId is a category id, because showGroup gives each button the parsed category id
        // as its view id.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                Log.i("checkId", checkedId + "");
                // A cached category only swaps list contents, with no request. adapter is never
                // null here, because a map entry is only written in the same callback that builds
                // the adapter.
                if (map.containsKey(checkedId)) {
                    list.clear();
                    list.addAll(map.get(checkedId));
                    adapter.notifyDataSetChanged();
                } else {
                    // Uncached: old products are cleared at once so they are not shown under the
                    // new category, and any open dialog is closed before a new one is shown.
                    list.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    Tools.closeDialog();
                    Tools.showDialog(DianpuDetailActivity.this, "正在加载...");

                    params = new HashMap<>();
                    params.put("shop_id", shop_id);
                    params.put("class_id", checkedId);
                    // Requests the products of one category (class_id) of this shop.
                    new UpdateTask(DianpuDetailActivity.this, HttpIP.getProdListByClass, new UpdateTask.TaskCallBack() {
                        @Override
                        public void doTask(JSONObject rootObj) {
                            Gson gson = new Gson();
                            DianpuDetailData resultData = gson.fromJson(rootObj.toString(), DianpuDetailData.class);
                            list.clear();
                            list.addAll(resultData.getInfo());
                            // The cache keeps the response list itself while list holds the same
                            // item objects, so counts set later through list also show when the
                            // category is reopened.
                            map.put(checkedId, resultData.getInfo());

                            // Built lazily on the first category load with the handler and the
                            // prod_list current at that moment; later loads only notify it.
                            if (adapter == null) {
                                adapter = new DianpuDetailAdapter(DianpuDetailActivity.this, list, R.layout.item_dianpu_details_list, handler, prod_list);
                                lv.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFinally(JSONObject rootObj) {
                            Tools.closeDialog();
                        }
                    }).execute(params);
                }
            }
        });

        // now is compared directly with DateTime.stringToLong values of the hour extras below, so
        // both sides come from the same helper class.
        long now = DateTime.getNowSecond();
        // Calendar numbers the days so that Calendar.SATURDAY and Calendar.SUNDAY can be compared
        // directly with this value.
        int mday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        Intent intent = getIntent();
        // A status of "3" wins over the weekend flags and the opening-hours check.
        if ("3".equals(intent.getStringExtra("status"))) {
            tv_tishi.setText("商铺正在休息中，您所提交的订单会在营业后第一时间处理");
            tv_tishi.setTextColor(getResources().getColor(R.color.red));
            Toast.makeText(DianpuDetailActivity.this, "商铺正在休息中，您所提交的订单会在营业后第一时间处理", Toast.LENGTH_LONG).show();
        } else if (mday == Calendar.SATURDAY && "2".equals(intent.getStringExtra("off_on_saturday"))) {// 星期六
            // off_on_saturday 周六休息标识 1-否，2-是
            tv_tishi.setText("商铺正在休息中！");
            tv_tishi.setTextColor(getResources().getColor(R.color.red));
            Toast.makeText(DianpuDetailActivity.this, "商铺正在休息中，您所提交的订单会在营业后第一时间处理", Toast.LENGTH_LONG).show();
        } else if (mday == Calendar.SUNDAY && "2".equals(intent.getStringExtra("off_on_sunday"))) {// 星期日
            // off_on_sunday 周日休息标识 1-否，2-是
            tv_tishi.setText("商铺正在休息中，您所提交的订单会在营业后第一时间处理");
            tv_tishi.setTextColor(getResources().getColor(R.color.red));
            Toast.makeText(DianpuDetailActivity.this, "商铺正在休息中，您所提交的订单会在营业后第一时间处理", Toast.LENGTH_LONG).show();
        } else {// 那么就去判断营业时间
            // 1-全天 2-上午 3-下午 4-上下
            boolean isSleep1 = true, isSleep2 = true, isSleep3 = true;
            // An empty business_hour skips the hours check entirely, so no rest notice appears.
            if (!TextUtils.isEmpty(intent.getStringExtra("business_hour"))) {
                if (intent.getStringExtra("business_hour").contains("1")) {// 全天
                    long start1 = DateTime.stringToLong(intent.getStringExtra("start_hour1"));// 开始
                    long end1 = DateTime.stringToLong(intent.getStringExtra("end_hour1"));// 结束
                    // Bounds are strict: now equal to the start or end counts as outside the
                    // period.
                    if (now > start1 && now < end1) {
                        isSleep1 = false;
                    } else {
                        isSleep1 = true;
                    }
                }
                if (intent.getStringExtra("business_hour").contains("2")) {// 上午
                    long start2 = DateTime.stringToLong(intent.getStringExtra("start_hour2"));// 开始
                    long end2 = DateTime.stringToLong(intent.getStringExtra("end_hour2"));// 结束
                    if (now > start2 && now < end2) {
                        isSleep2 = false;
                    } else {
                        isSleep2 = true;
                    }
                }
                if (intent.getStringExtra("business_hour").contains("3")) {// 下午
                    long start3 = DateTime.stringToLong(intent.getStringExtra("start_hour3"));// 开始
                    long end3 = DateTime.stringToLong(intent.getStringExtra("end_hour3"));// 结束
                    if (now > start3 && now < end3) {
                        isSleep3 = false;
                    } else {
                        isSleep3 = true;
                    }
                }
                if (isSleep1 && isSleep2 && isSleep3) {
                    tv_tishi.setText("商铺正在休息中，您所提交的订单会在营业后第一时间处理");
                    tv_tishi.setTextColor(getResources().getColor(R.color.red));
                    Toast.makeText(DianpuDetailActivity.this, "商铺正在休息中，您所提交的订单会在营业后第一时间处理", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // 添加分类按钮
    private void showGroup() {
        // Each category adds a button followed by a horizontal divider, so children alternate
        // button, divider, and category i is child 2*i.
        for (int i = 0; i < mList.size(); i++) {
            RadioButton rb = new RadioButton(this);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 40.0));
            rb.setLayoutParams(params);
            rb.setTextAppearance(DianpuDetailActivity.this, R.style.Font15_black);
            rb.setGravity(Gravity.CENTER);
            rb.setText(mList.get(i).getClass_name());
            rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            rb.setBackgroundResource(R.drawable.rb_dianpu_detail_selector);
            // The id string must parse as an int; this id is what onCheckedChanged receives as
            // checkedId and uses as the map key.
            rb.setId(Integer.parseInt(mList.get(i).getId()));
            rg.addView(rb);

            // Divider 0.5dp tall, full width, placed under each button.
            RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 0.5));
            View v = new View(this);
            v.setLayoutParams(param);
            v.setBackgroundResource(R.color.divider);
            rg.addView(v);
        }

        // One vertical divider, 0.5dp wide and full height, is added last; with no categories it
        // becomes child 0.
        RadioGroup.LayoutParams pm = new RadioGroup.LayoutParams(CommonUtil.dip2px(this, 0.5), ViewGroup.LayoutParams.MATCH_PARENT);
        View v = new View(DianpuDetailActivity.this);
        v.setLayoutParams(pm);
        v.setBackgroundResource(R.color.divider);
        rg.setGravity(Gravity.RIGHT);
        rg.addView(v);
    }

    // 添加数量的变化
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be the product whose quantity changed; its price string is parsed for
            // each message.
            DianpuDetailData.DianpuDetailInfo item = (DianpuDetailData.DianpuDetailInfo) msg.obj;
            switch (msg.what) {
                // One unit removed: for example, mPrice 25.5 and price "8.5" give 17.0, shown as
                // "17.00元".
                case 4:// 减
                    shop_count--;
                    mCount--;
                    mPrice = mPrice - Double.parseDouble(item.getPrice());

                    // The button is greyed only when shop_count reaches exactly zero.
                    if (shop_count == 0) {
                        bt_submit.setClickable(false);
                        bt_submit.setBackgroundResource(R.drawable.huibt);
                    }

                    if (mCount == 0) {// 界面显示购物车数量
                        ll_container.setVisibility(View.INVISIBLE);
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                    break;

                // One unit added: the cart bar is shown and the button enabled on every add,
                // whatever the totals were before.
                case 3:// 加
                    shop_count++;
                    mCount++;
                    mPrice = mPrice + Double.parseDouble(item.getPrice());

                    ll_container.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.INVISIBLE);
                    bt_submit.setClickable(true);
                    bt_submit.setBackgroundResource(R.drawable.dian_btn);
                    break;

                // Other what codes change no totals but still refresh the texts and preferences
                // and update prod_list below.
                default:
                    break;
            }

            tv_count.setText(mCount + "");// 界面显示购物车数量
            tv_money.setText(String.format("%.2f", mPrice) + "元");

            PreferencesUtils.putString(DianpuDetailActivity.this, "cart_prod_count", mCount + "");
            PreferencesUtils.putString(DianpuDetailActivity.this, "cart_amount", mPrice + "");

            // Entries are matched by product id string and take the item's current count. A product
            // not in the list yet gets a new entry.
            boolean found = false;
            if (prod_list != null && prod_list.size() != 0) {
                for (CartInfoData prod_data : prod_list) {
                    // The loop does not stop at the first match, so every entry with this id takes
                    // the item's current count.
                    if (prod_data.getProd_id().equals(item.getId())) {
                        prod_data.setProd_count(item.getCount() + "");
                        found = true;
                    }
                }
            }
            if (!found) {
                if (prod_list == null) prod_list = new ArrayList<>();
                CartInfoData mdata = new CartInfoData();
                mdata.setProd_count(item.getCount() + "");
                mdata.setProd_id(item.getId());
                prod_list.add(mdata);
            }
        }
    };

    // 点击事件
    public void doClick(View v) {
        // Every click here, chat included, needs login. Confirming opens LoginActivity, and
        // onRestart reloads the cart on return.
        if (!PreferencesUtils.getBoolean(this, "isLogin", false)) {
            Tools.showDialog(DianpuDetailActivity.this, "请先登录，确定要登录吗？", new Tools.MsgCallBack() {
                @Override
                public void doTask() {
                    startActivity(new Intent(DianpuDetailActivity.this, LoginActivity.class));
                }
            });
            return;
        }

        switch (v.getId()) {
            case R.id.tv_dianpu_detail_lianxi:// 进入聊天
                // Chat opens only when the RongIM instance exists and is_open_chat is "1", using
                // shop_user_id as the target and the shop title as the chat title.
                if (RongIM.getInstance() != null && "1".equals(is_open_chat)) {
                    RongIM.getInstance().startPrivateChat(DianpuDetailActivity.this, shop_user_id, title);
                } else {
                    CommonUtil.showToask(this, "该商家暂未开通聊天功能！");
                }
                break;

            case R.id.cb_dianpu_detail_shoucang:// 收藏店铺
                Tools.showDialog(this, "正在加载...");
                Map<String, Object> params = new HashMap<>();
                // Status 1 adds the favourite, anything else removes it. On success the look and
                // sc_status flip, so the next tap does the opposite. The delete request sends no
                // collect_type.
                if (sc_status == 1) {
                    params.put("user_id", PreferencesUtils.getString(this, "user_id"));
                    params.put("collect_type", 2);
                    params.put("collect_id", shop_id);
                    new UpdateTask(DianpuDetailActivity.this, HttpIP.addCollect, new UpdateTask.TaskCallBack() {
                        @Override
                        public void doTask(JSONObject rootObj) {
                            try {
                                // The server's msg text is shown as the toast before the look
                                // changes.
                                CommonUtil.showToask(DianpuDetailActivity.this, rootObj.getString("msg"));
                                Drawable topDrawable = getResources().getDrawable(R.drawable.dian_ico_02_b);
                                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                                tv_sc.setCompoundDrawables(null, topDrawable, null, null);
                                tv_sc.setTextColor(getResources().getColor(R.color.blue));
                                tv_sc.setText("取消收藏");
                                sc_status = 2;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinally(JSONObject rootObj) {
                            Tools.closeDialog();
                        }
                    }).execute(params);
                } else {
                    params.put("user_id", PreferencesUtils.getString(this, "user_id"));
                    params.put("collect_id", shop_id);
                    new UpdateTask(DianpuDetailActivity.this, HttpIP.delCollect, new UpdateTask.TaskCallBack() {
                        @Override
                        public void doTask(JSONObject rootObj) {
                            try {
                                CommonUtil.showToask(DianpuDetailActivity.this, rootObj.getString("msg"));
                                Drawable topDrawable = getResources().getDrawable(R.drawable.dian_ico_02);
                                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                                tv_sc.setCompoundDrawables(null, topDrawable, null, null);
                                tv_sc.setTextColor(getResources().getColor(R.color.grey_dark));
                                tv_sc.setText("收藏店铺");
                                sc_status = 1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinally(JSONObject rootObj) {
                            Tools.closeDialog();
                        }
                    }).execute(params);
                }
                break;

            // Opens the full shopping cart screen.
            case R.id.iv_dianpu_detail_shoppingcar:// 购物车
                intent = new Intent(this, ShoppingCartActivity.class);
                startActivity(intent);
                break;

            // Opens order confirmation for this shop; while shop_count is 0 the button is
            // unclickable and this case is not reached from it.
            case R.id.btn_dianpu_detail_submit:// 提交订单
                intent = new Intent(this, DingdanConfirmActivity.class);
                intent.putExtra("shop_id", shop_id);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the 151/152 pair is handled. Totals are reread from the preference keys that
        // getProd and the handler write, and each defaults to "0" when absent.
        if (requestCode == 151 && resultCode == 152) {
            mCount = Integer.parseInt(PreferencesUtils.getString(this, "cart_prod_count", "0"));
            mPrice = Double.parseDouble(PreferencesUtils.getString(this, "cart_amount", "0"));

            tv_count.setText(mCount + "");// 界面显示购物车数量
            tv_money.setText(String.format("%.2f", mPrice) + "元");
            // Position and new count come from static fields on ShangpinDetailActivity, so list
            // must still show the category that position was taken from.
            list.get(ShangpinDetailActivity.mPositon).setCount(ShangpinDetailActivity.mCount);
            adapter.notifyDataSetChanged();
            // An emptied cart shows the empty text in place of the cart bar.
            ll_container.setVisibility(mCount != 0 ? View.VISIBLE : View.INVISIBLE);
            tv_empty.setVisibility(mCount != 0 ? View.INVISIBLE : View.VISIBLE);

            // The same prod_list sync as in the handler, so the adapter sees the changed product's
            // count.
            DianpuDetailData.DianpuDetailInfo item = list.get(ShangpinDetailActivity.mPositon);
            boolean found = false;
            if (prod_list != null && prod_list.size() != 0) {
                for (CartInfoData prod_data : prod_list) {
                    if (prod_data.getProd_id().equals(item.getId())) {
                        prod_data.setProd_count(item.getCount() + "");
                        found = true;
                    }
                }
            }
            if (!found) {
                if (prod_list == null) prod_list = new ArrayList<>();
                CartInfoData mdata = new CartInfoData();
                mdata.setProd_count(item.getCount() + "");
                mdata.setProd_id(item.getId());
                prod_list.add(mdata);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // When opened with is_collect true, result code 22 is set for the caller before the screen
        // closes.
        if (getIntent().getBooleanExtra("is_collect", false)) {
            setResult(22);
        }
        super.finish();
    }
}
