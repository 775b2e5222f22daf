/*
 * Lets the user pick a service community by walking the province, city, district and community
 * lists from the server, or by jumping straight to the communities of the city found by Baidu
 * location. getData sends one level's request through UpdateTask, records which level is on screen
 * in type, and passes the names to setData, which rebuilds the RadioGroup. The check listener
 * saves the chosen name and id in preferences and requests the next level. The back button uses
 * type, isCity and the stored province_id and city_id to reload the level above. Choosing a
 * community opens MainActivity and closes this screen.
 */
package com.selnolin.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.selnolin.model.ProvinceData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择服务社区
 *
 */
public class SelectCommunityActivity extends BaseActivity {

    /**
     * Request parameters, rebuilt on every getData call so no key from an earlier level is sent
     * again.
     */
    private Map<String, Object> params;
    /**
     * Items of the level on screen. RadioButton ids are indexes into this list, so it must match
     * the buttons setData last built.
     */
    private List<ProvinceData.ProvinceInfo> pList;
    /**
     * Names taken from pList in the same order, so row i shows pList.get(i).
     */
    private String[] arr;

    private RadioGroup mContainer;
    private TextView tv_hint;
    private LocationClient mLocClient;
    private TextView tv_name, tv_http;
    private LinearLayout ll_http;

    /**
     * Which level the list shows. doTask sets it after each response, and the check listener and
     * back button branch on it.
     */
    private enum CityType {
        Pronvice,
        City,
        District,
        Community
    }

    /**
     * Set only when a response is parsed. Until the next response arrives, it still names the
     * level shown before.
     */
    private CityType type;
    /**
     * The ids of the chosen province and city, passed back to getCityList and getDistrictList. The
     * back button uses both to reload the step above.
     */
    private String province_id, city_id;
    /**
     * True when the community list was asked for by city name instead of a district id. Back then
     * returns to the province list, because no district was chosen, and clears the flag.
     */
    private boolean isCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_community);

        init();
        changeTitle("选择服务社区", null);

        myLocation();
        getData(HttpIP.getProvinceList, "", "");
    }

    /**
     * 加载省、市、区或社区列表
     */
    private void getData(String URL, String id, String city_name) {
        // The dialog stays open until onFinally closes it.
        Tools.showDialog(this, "正在加载...");
        params = new HashMap<String, Object>();

        // At most one key goes with each request. The province request sends an empty map.
        if (URL.equals(HttpIP.getCityList)) {
            params.put("province_id", id);
        }

        if (URL.equals(HttpIP.getDistrictList)) {
            params.put("city_id", id);
        }

        // With an empty id, the located city name is sent instead. For example, doClick passes id
        // "" and the name from tv_name, which sets isCity.
        if (URL.equals(HttpIP.getCommunityList))
            if (!TextUtils.isEmpty(id)) {
                params.put("district_id", id);
            } else {
                isCity = true;
                params.put("city_name", city_name);
            }


        new UpdateTask(SelectCommunityActivity.this, URL, new UpdateTask.TaskCallBack() {
            @Override
            public void onFinally(JSONObject result) {
                Tools.closeDialog();
            }

            @Override
            public void doTask(JSONObject result) {
                // type changes only here, after the response, so a tap made while loading still
                // acts on the previous level.
                if (URL.equals(HttpIP.getProvinceList))
                    type = CityType.Pronvice;

                if (URL.equals(HttpIP.getCityList))
                    type = CityType.City;

                if (URL.equals(HttpIP.getDistrictList))
                    type = CityType.District;

                if (URL.equals(HttpIP.getCommunityList))
                    type = CityType.Community;

                Gson mGson = new Gson();
                // The response must be a JSON object whose info list holds items with a name and
                // an id.
                ProvinceData info = mGson.fromJson(result.toString(), ProvinceData.class);
                pList = info.getInfo();

                arr = new String[pList.size()];
                for (int i = 0; i < pList.size(); i++){
                    arr[i] = pList.get(i).getName();
                }

                // Back is hidden only on the top level, where there is nothing above to return to.
                if (type != CityType.Pronvice){
                    ivBack.setVisibility(View.VISIBLE);
                } else {
                    ivBack.setVisibility(View.INVISIBLE);
                }

                setData(arr);
            }
        }).execute(params);
    }

    @Override
    public void init() {
        super.init();

        tv_name = (TextView) findViewById(R.id.tv_select_community_name);
        ll_http = (LinearLayout) findViewById(R.id.ll_select_community_http);
        tv_http = (TextView) findViewById(R.id.tv_select_community_http);
        tv_hint = (TextView) findViewById(R.id.tv_select_community_tishi);
        tv_name = (TextView) findViewById(R.id.tv_select_community_name);
        mContainer = (RadioGroup) findViewById(R.id.rg_select_community_type);

        // Hidden at the start because the first list loaded is provinces.
        ivBack.setVisibility(View.INVISIBLE);

        ll_http.setVisibility(View.VISIBLE);
        tv_hint.setVisibility(View.VISIBLE);

        //长按复制
        ll_http.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String message = tv_http.getText().toString();

                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The text is read back from the clipboard, and the toast is shown only if it
                // matches what was set.
                cmb.setPrimaryClip(ClipData.newPlainText(null, message));
                String result = cmb.getText().toString();
                if (result.equals(message)) CommonUtil.showToask(SelectCommunityActivity.this, "复制成功");

                // Returns false, so the long click is reported as not consumed.
                return false;
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch reloads the level above the one shown. On the province level nothing
                // happens.
                if (type == CityType.City) {
                    getData(HttpIP.getProvinceList, "", "");
                }

                if (type == CityType.District)
                    getData(HttpIP.getCityList, province_id, "");

                if (type == CityType.Community) {
                    // A community list reached by city name skips district and city, so back goes
                    // to provinces.
                    if (isCity) {
                        isCity = false;
                        getData(HttpIP.getProvinceList, "", "");
                    } else
                        getData(HttpIP.getDistrictList, city_id, "");
                }
            }
        });


        //设置监听器
        mContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // position is the checked RadioButton's id, which setData sets to the row index. For
            // example, tapping the third row gives id 2, so pList.get(2) is used. The divider
            // views between rows are not RadioButtons.
            public void onCheckedChanged(RadioGroup group, int position) {
                Log.i("checkId", position + "");

                switch (type) {
                    case Pronvice:
                        // Each level stores its name and id under its own preference keys, so the
                        // full choice is kept once a community is reached.
                        PreferencesUtils.putString(SelectCommunityActivity.this, "province", pList.get(position).getName());
                        PreferencesUtils.putString(SelectCommunityActivity.this, "province_id", pList.get(position).getId());
                        // Kept so the back button can reload this province's cities from the
                        // district level.
                        province_id = pList.get(position).getId();
                        getData(HttpIP.getCityList, pList.get(position).getId(), "");
                        break;

                    case City:
                        PreferencesUtils.putString(SelectCommunityActivity.this, "city", pList.get(position).getName());
                        PreferencesUtils.putString(SelectCommunityActivity.this, "city_id", pList.get(position).getId());
                        // Kept so the back button can reload this city's districts from the
                        // community level.
                        city_id = pList.get(position).getId();
                        getData(HttpIP.getDistrictList, pList.get(position).getId(), "");
                        break;

                    case District:
                        PreferencesUtils.putString(SelectCommunityActivity.this, "district", pList.get(position).getName());
                        PreferencesUtils.putString(SelectCommunityActivity.this, "district_id", pList.get(position).getId());
                        getData(HttpIP.getCommunityList, pList.get(position).getId(), "");
                        break;

                    // Last level: the choice is complete, so this screen closes after MainActivity
                    // starts.
                    case Community:
                        PreferencesUtils.putString(SelectCommunityActivity.this, "community", pList.get(position).getName());
                        PreferencesUtils.putString(SelectCommunityActivity.this, "community_id", pList.get(position).getId());
                        Intent intent = new Intent(SelectCommunityActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * If no city has been located yet, this retries location. Otherwise it loads that city's
     * communities directly, skipping the district step.
     */
    public void doClick(View v) {
        if (TextUtils.isEmpty(tv_name.getText().toString())) {
            myLocation();
        } else {
            getData(HttpIP.getCommunityList, "", tv_name.getText().toString());
        }
    }

    /**
     * 动态创建RadioButton
     */
    private void setData(String[] arrray) {
        // Clears the previous level's buttons and dividers so that the list is replaced, not
        // appended to.
        mContainer.removeAllViews();

        for (int i = 0; i < arrray.length; i++) {

            RadioButton rb = new RadioButton(this);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 48.0));
            rb.setLayoutParams(params);
            // The transparent button drawable hides the radio circle. The selector drawn on the
            // right shows the checked state instead.
            rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            rb.setTextAppearance(this, R.style.Font13_black);
            rb.setText(arrray[i]);
            rb.setGravity(Gravity.CENTER_VERTICAL);
            rb.setPadding(CommonUtil.dip2px(this, 10.0), 0, CommonUtil.dip2px(this, 10.0), 0);

            Drawable rightDrawable = this.getResources().getDrawable(R.drawable.rb_fuwu_type_selector);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            rb.setCompoundDrawables(null, null, rightDrawable, null);
            rb.setBackgroundResource(R.color.white);

            // The id equals the index in arrray and pList, which the check listener relies on.
            rb.setId(i);
            mContainer.addView(rb);

            // A 0.5dp divider follows every row, including the last one.
            View view = new View(this);
            RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 0.5));
            view.setLayoutParams(param);
            view.setBackgroundResource(R.color.divider);
            mContainer.addView(view);


            rb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Pressing a row dims its white background to alpha 100 of 255. Lifting or
                    // cancelling restores it to full.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getBackground().mutate().setAlpha(100);  // 按下时降低背景不透明度 (this row's own copy)
                            break;
                        case MotionEvent.ACTION_CANCEL:       // 和up做一样的处理就行，这里fall through
                        case MotionEvent.ACTION_UP:
                            v.getBackground().mutate().setAlpha(255);  // 取消或者抬起，设置透明度为100%
                            break;
                    }
                    return false;  // 返回false，让上层继续捕获OnClick事件
                }
            });


        }

    }

    /**
     * 百度定位
     */
    private void myLocation() {
        // Every call creates and starts a new client with its own listener, after stopping the
        // one before. doClick calls this again when no city is known.
        if (mLocClient != null) mLocClient.stop();
        // Every call stops any earlier client and starts a new one, with a new listener.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new MyLocationListener());

        LocationClientOption option = new LocationClientOption();
        // The options ask for GPS first, address details, and bd09ll coordinates.
        option.setOpenGps(true);      // 打开GPS
        option.setAddrType("all");    // 返回的定位结果包含地址信息
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setPriority(LocationClientOption.GpsFirst); // 设置GPS优先

        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the last client created by myLocation.
        mLocClient.stop();
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix is logged, shown as a province;city;district toast, and its city is put
            // into tv_name, which doClick reads.
            if (location != null) {
                // 获取各种类型的定位结果
                // 若要判断是否成功定位，可以根据getLocType方法的返回值
                StringBuffer sb = new StringBuffer(256);
                sb.append("\ncity : ");
                sb.append(location.getCity());               // 市
                sb.append("\nnetwork : ");
                sb.append(location.getNetworkLocationType()); // 获取网络定位结果
                sb.append("\nerror code : ");
                sb.append(location.getLocType());            // 获取定位类型、定位错误返回码
                sb.append("\nlatitude : ");
                sb.append(location.getLatitude());           // 获取纬度信息
                sb.append("\nlontitude : ");
                sb.append(location.getLongitude());          // 获取经度信息

                // 位置语义化信息
                if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());    // 获取地址信息
                }

                Log.i("BDLocation", sb.toString());
                CommonUtil.showToask(SelectCommunityActivity.this, location.getProvince() + ";" + location.getCity() + ";" + location.getDistrict());
                tv_name.setText(location.getCity());
            }
        }

        /**
         * Left empty; this screen uses no POI results.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
