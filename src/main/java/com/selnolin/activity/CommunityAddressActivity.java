/*
 * Lets the user pick a province, city, district and community, then saves that choice to the
 * server and to local preferences. init loads the stored ids and names. doClick opens a chooser
 * activity for each of the first three levels with request code 121, and onActivityResult takes
 * back the chosen id and name. The community level is fetched over the network and offered in a
 * wheel popup built by initPopWindow, which sets community_id. Saving posts all four ids, writes
 * the ids and names back to preferences and clears isSignUp, a flag that, while set, keeps the
 * user from leaving this screen.
 */
package com.selnolin.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.model.CommunityData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

// 我的社区地址
public class CommunityAddressActivity extends BaseActivity {

    private TextView tv_sheng;
    private TextView tv_shi;
    private TextView tv_qu;
    private TextView tv_shequ;
    private LinearLayout ll_http;
    private TextView tv_http;

    /**
     * The ids sit beside the names shown in the text views and are what the requests send.
     * province_id, city_id and district_id are replaced from chooser results; community_id is
     * replaced from the popup.
     */
    private String province_id ;
    private String city_id ;
    private String district_id ;
    private String community_id ;

    private PopupWindow popupWindow;
    /**
     * Holds the last fetched community list. The popup's OK handler indexes into it with the wheel
     * position, so its order must match arr.
     */
    private CommunityData info;
    /**
     * Community names in the same order as info.getInfo(), used as the wheel's items.
     */
    private String[] arr;
    private Map<String, Object> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_address);

        init();
        changeTitle("我的社区地址", null);
    }

    @Override
    public void init() {
        super.init();

        tv_sheng = (TextView) findViewById(R.id.tv_community_address_sheng);
        tv_shi = (TextView) findViewById(R.id.tv_community_address_shi);
        tv_qu = (TextView) findViewById(R.id.tv_community_address_qu);
        tv_shequ = (TextView) findViewById(R.id.et_community_address_shequ);
        ll_http = (LinearLayout) findViewById(R.id.ll_community_address_http);
        tv_http = (TextView) findViewById(R.id.tv_community_address_http);

        // Each id and name comes from preferences, so the screen reopens on the last saved choice.
        province_id = PreferencesUtils.getString(this, "province_id");
        city_id = PreferencesUtils.getString(this, "city_id");
        district_id = PreferencesUtils.getString(this, "district_id");
        community_id = PreferencesUtils.getString(this, "community_id");

        // Only the stored province name is tested. If it is empty, all four views are cleared;
        // otherwise all four stored names are shown.
        if (TextUtils.isEmpty(PreferencesUtils.getString(this, "province"))) {
            tv_sheng.setText("");
            tv_shi.setText("");
            tv_qu.setText("");
            tv_shequ.setText("");
        } else {
            tv_sheng.setText(PreferencesUtils.getString(this, "province"));
            tv_shi.setText(PreferencesUtils.getString(this, "city"));
            tv_qu.setText(PreferencesUtils.getString(this, "district"));
            tv_shequ.setText(PreferencesUtils.getString(this, "community"));
        }

        // While isSignUp is true the back arrow only shows a toast, so a first-time user cannot
        // leave without saving. The save callback clears the flag.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferencesUtils.getBoolean(CommunityAddressActivity.this, "isSignUp")) {
                    CommonUtil.showToask(CommunityAddressActivity.this, "首次登录请先选择社区");
                } else {
                    finish();
                }
            }
        });

        // A long press copies the text of tv_http to the clipboard.
        ll_http.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String   message = tv_http.getText().toString();

                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, message));  //－－将message字符放到粘贴板

                // Reads the clipboard back and shows the success toast only if it holds the same
                // text.
                String result = cmb.getText().toString();   //－－获取粘贴板上内容
                if (result.equals(message)) {
                    CommonUtil.showToask(CommunityAddressActivity.this, "复制成功");
                }
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Applies the same isSignUp rule as the back arrow to the system back key.
        if (PreferencesUtils.getBoolean(CommunityAddressActivity.this, "isSignUp")) {
            CommonUtil.showToask(CommunityAddressActivity.this, "首次登录请先选择社区");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the four level rows and the save button, chosen by view id. All three choosers share
     * request code 121; onActivityResult tells their results apart by result code.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.ll_community_address_sheng:
                Intent intent = new Intent(CommunityAddressActivity.this, ShengActivity.class);
                startActivityForResult(intent, 121);
                break;

            case R.id.ll_community_address_shi:
                Intent intent2 = new Intent(CommunityAddressActivity.this, ShiActivity.class);
                // The city chooser receives the current province_id.
                intent2.putExtra("province_id", province_id);
                startActivityForResult(intent2, 121);
                break;

            case R.id.ll_community_address_qu:
                // The district chooser requires a city name on screen. The shown names are
                // checked, not the ids.
                if (TextUtils.isEmpty(tv_shi.getText().toString())) {
                    CommonUtil.showToask(CommunityAddressActivity.this, "请选择省、市");
                    return;
                }
                Intent intent3 = new Intent(CommunityAddressActivity.this, QuActivity.class);
                intent3.putExtra("city_id", city_id);
                startActivityForResult(intent3, 121);
                break;

            case R.id.ll_community_address_shequ:
                // Communities are loaded only when both a city name and a district name are shown.
                if (TextUtils.isEmpty(tv_shi.getText().toString()) || TextUtils.isEmpty(tv_qu.getText().toString())) {
                    CommonUtil.showToask(CommunityAddressActivity.this, "请选择省、市、区");
                    return;
                }

                Tools.showDialog(this, "正在加载...");
                // A fresh params map is built for each request, because the field is shared with
                // the save request.
                params = new HashMap<>();
                params.put("district_id", district_id);
                params.put("city_id", city_id);

                new UpdateTask(CommunityAddressActivity.this, HttpIP.getCommunityList, new UpdateTask.TaskCallBack() {
                    @Override
                    public void onFinally(JSONObject obj) {
                        // onFinally closes the loading dialog opened above.
                        Tools.closeDialog();
                    }

                    @Override
                    public void doTask(JSONObject obj) {
                        Gson gson = new Gson();
                        info = gson.fromJson(obj.toString(), CommunityData.class);

                        // Names are joined with a trailing comma, the last comma is cut off and
                        // the string is split again. For example, names A and B give "A,B," then
                        // "A,B" and finally {"A","B"}.
                        StringBuilder str = new StringBuilder();
                        for (int i=0; i < info.getInfo().size(); i++) {
                            str.append(info.getInfo().get(i).getName());
                            str.append(",");
                        }
                        // An empty community list leaves the builder empty, so only a toast is
                        // shown and no popup opens.
                        if (str.length() == 0) {
                            CommonUtil.showToask(CommunityAddressActivity.this, "该区暂无社区");
                            return;
                        }
                        arr = str.substring(0, str.length() - 1).split(",");

                        initPopWindow(R.layout.popmenu_time_edit, arr);
                    }
                }).execute(params);
                break;

            case R.id.btn_community_address_save:
                // Saving needs a community name on screen, which in turn needs every higher level.
                if (TextUtils.isEmpty(tv_shequ.getText().toString())) {
                    CommonUtil.showToask(CommunityAddressActivity.this, "请依次选择省、市、区、社区");
                    return;
                }

                // The save counts as unchanged only when the community id equals the stored one
                // and the user is not signing up. During sign-up the same community can still be
                // submitted.
                if (community_id.equals(PreferencesUtils.getString(this, "community_id")) && !PreferencesUtils.getBoolean(this, "isSignUp")) {
                    CommonUtil.showToask(CommunityAddressActivity.this, "您没有做任何修改");
                    return;
                }

                Tools.showDialog(this, "正在提交...");
                params = new HashMap<>();
                params.put("user_id", PreferencesUtils.getString(CommunityAddressActivity.this, "user_id"));
                params.put("province_id", province_id);
                params.put("city_id", city_id);
                params.put("district_id", district_id);
                params.put("community_id", community_id);

                new UpdateTask(CommunityAddressActivity.this, HttpIP.modifyCommunityAddress, new UpdateTask.TaskCallBack() {
                    @Override
                    public void onFinally(JSONObject obj) {
                        Tools.closeDialog();
                    }

                    @Override
                    public void doTask(JSONObject obj) {
                        try {
                            // Shows the server's msg text. If msg is missing, the exception is
                            // only printed and the local save still goes ahead.
                            CommonUtil.showToask(CommunityAddressActivity.this, obj.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Names are taken from the text views and ids from the fields, so both are
                        // stored as a matching pair.
                        PreferencesUtils.putString(CommunityAddressActivity.this, "province", tv_sheng.getText().toString());
                        PreferencesUtils.putString(CommunityAddressActivity.this, "province_id", province_id);
                        PreferencesUtils.putString(CommunityAddressActivity.this, "city", tv_shi.getText().toString());
                        PreferencesUtils.putString(CommunityAddressActivity.this, "city_id", city_id);
                        PreferencesUtils.putString(CommunityAddressActivity.this, "district", tv_qu.getText().toString());
                        PreferencesUtils.putString(CommunityAddressActivity.this, "district_id", district_id);
                        PreferencesUtils.putString(CommunityAddressActivity.this, "community", tv_shequ.getText().toString());
                        PreferencesUtils.putString(CommunityAddressActivity.this, "community_id", community_id);

                        // Clearing isSignUp lets the back arrow and back key leave this screen
                        // again.
                        PreferencesUtils.putBoolean(CommunityAddressActivity.this, "isSignUp", false);
                        MApplication.map.put("shouye", true);
                        MApplication.map.put("weishang", true);
                        MApplication.map.put("gonggao", true);
                        // The screen closes only after a successful response has been stored.
                        finish();
                    }
                }).execute(params);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 122 carries province and province_id. The id is always replaced, but the lower
        // names are cleared only when the province name differs, so picking the same province
        // again keeps the city, district and community. city_id, district_id and community_id keep
        // their values until those levels are chosen again.
        if (requestCode == 121 && resultCode == 122) {
            province_id = data.getStringExtra("province_id");
            if (!tv_sheng.getText().equals(data.getStringExtra("province"))) {
                tv_sheng.setText(data.getStringExtra("province"));
                tv_shi.setText("");
                tv_qu.setText("");
                tv_shequ.setText("");
            }
        }

        // Result 123 carries city and city_id. A different city clears the district and community
        // names.
        if (requestCode == 121 && resultCode == 123) {
            city_id = data.getStringExtra("city_id");
            if (!tv_shi.getText().equals(data.getStringExtra("city"))) {
                tv_shi.setText(data.getStringExtra("city"));
                tv_qu.setText("");
                tv_shequ.setText("");
            }
        }

        // Result 124 carries district and district_id. A different district clears only the
        // community name.
        if (requestCode == 121 && resultCode == 124) {
            district_id = data.getStringExtra("district_id");
            if (!tv_qu.getText().equals(data.getStringExtra("district"))) {
                tv_qu.setText(data.getStringExtra("district"));
                tv_shequ.setText("");
            }
        }
    }

    /**
     * Builds a full-screen popup with two wheels. The first shows one fixed title entry; the
     * second lists the community names.
     */
    private void initPopWindow(int resId, final String[] arr) {
        View view = LayoutInflater.from(this).inflate(resId, null);

        final WheelView day = (WheelView) view.findViewById(R.id.wv_time_popu_day);
        final WheelView time = (WheelView) view.findViewById(R.id.wv_time_popu_time);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_time_popu_cancle);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_time_popu_sure);

        String[] title_first = {"选择社区"};

        // The title wheel has a single entry, so only the second wheel's position matters.
        day.setViewAdapter(new ArrayWheelAdapter<String>(this, title_first));
        time.setViewAdapter(new ArrayWheelAdapter<String>(this, arr));

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // One wheel index is used for both the shown name and the id taken from
                // info.getInfo(). This works because arr was built from that list in the same
                // order.
                tv_shequ.setText(arr[time.getCurrentItem()]);
                community_id = info.getInfo().get(time.getCurrentItem()).getId();
            }
        });

        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // Giving the popup a non-null background, together with the outside-touchable setting,
        // lets taps outside it dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Shown at 0,0 with no gravity, so the full-screen view covers the whole window.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();
    }

}
