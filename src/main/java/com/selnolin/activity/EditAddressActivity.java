/*
 * Lets the user add a new delivery address or edit an existing one, chosen by the "isAdd" intent
 * extra. In edit mode the AddressInfo from the "data" extra prefills the form and its id is sent
 * with the save. In add mode the stored mobile prefills the phone field. The community text and
 * its coordinates come back from a location picker. Save and delete each post to the server and,
 * in their response callback, set result code 6 and finish; a save in edit mode also returns the
 * edited AddressInfo.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.selnolin.model.AddressInfo;
import com.selnolin.model.CommunityData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import io.rong.app.activity.SOSOLocationActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity {

    private EditText et_name;
    private EditText et_addr;
    private EditText et_tel;
    private EditText et_qu;
    private RadioGroup rg;
    private LinearLayout ll_delete;

    /**
     * Either 1 or 2, kept in step with the gender radio group by its listener; it stays 1 while no
     * button has been checked.
     */
    private int sex = 1;
    private AddressInfo data;
    /**
     * Coordinates sent with the save; in add mode they stay 0 until the location picker returns.
     */
    private float lat;
    private float lng;
    private String community_id;

    private boolean isAdd;
    private Map<String, Object> params;
    private CommunityData info;
    private String[] arr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);

        // Read before init, because init uses isAdd to prefill the phone and to set the delete
        // row's visibility.
        isAdd = getIntent().getBooleanExtra("isAdd", false);

        init();

        changeTitle("编辑地址", "保存");
        setOnBackListener();

        if (!isAdd) {
            data = (AddressInfo) getIntent().getSerializableExtra("data");
            community_id = data.getCommunity();
            et_name.setText(data.getReal_name());
            et_addr.setText(data.getHouse_number());
            et_tel.setText(data.getMobile());
            et_qu.setText(data.getAddress());
            // Coordinates arrive as strings on the AddressInfo and are parsed to float here.
            lat = Float.parseFloat(data.getLatitude());
            lng = Float.parseFloat(data.getLongitude());
            if ("1".equals(data.getSex())) {
                // performClick checks the radio button, which fires the listener registered in
                // init and so updates sex. A sex of "1" picks the first child and any other value
                // picks the second.
                rg.getChildAt(0).performClick();
            } else {
                rg.getChildAt(1).performClick();
            }
        }
    }

    @Override
    public void init() {
        super.init();

        et_name = (EditText) findViewById(R.id.et_edit_address_name);
        et_addr = (EditText) findViewById(R.id.et_edit_address_addr);
        et_tel = (EditText) findViewById(R.id.et_edit_address_phone);
        et_qu = (EditText) findViewById(R.id.et_edit_address_shequ);
        rg = (RadioGroup) findViewById(R.id.rg_edit_address_gender);
        ll_delete = (LinearLayout) findViewById(R.id.ll_edit_address_delete);

        if (isAdd) {
            et_tel.setText(PreferencesUtils.getString(this, "mobile"));
            ll_delete.setVisibility(View.INVISIBLE);
        } else {
            ll_delete.setVisibility(View.VISIBLE);
        }

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String real_name = et_name.getText().toString().trim();
                final String address = et_qu.getText().toString().trim();
                final String mobile = et_tel.getText().toString().trim();
                final String number = et_addr.getText().toString().trim();

                // Name, community address and mobile are required; the house number is optional
                // and is sent only when non-empty.
                if (TextUtils.isEmpty(real_name) || TextUtils.isEmpty(address) || TextUtils.isEmpty(mobile)) {
                    CommonUtil.showToask(EditAddressActivity.this, "内容不能为空");
                    return;
                }
                Tools.showDialog(EditAddressActivity.this, "正在提交...");

                params = new HashMap<String, Object>();
                params.put("user_id", PreferencesUtils.getString(EditAddressActivity.this, "user_id"));
                // address_id is sent only in edit mode, when an AddressInfo was passed in.
                if (data != null) params.put("address_id", data.getId());
                params.put("real_name", real_name);
                params.put("lat", lat);
                params.put("lng", lng);
                // sex travels as a string, "1" or "2".
                params.put("sex", sex + "");
                params.put("address", address);
                if (!TextUtils.isEmpty(number)) {
                    params.put("house_number", number);
                }
                params.put("mobile", mobile);

                new UpdateTask(EditAddressActivity.this, HttpIP.updAddress, new UpdateTask.TaskCallBack() {
                    @Override
                    public void onFinally(JSONObject obj) {
                        Tools.closeDialog();
                    }

                    @Override
                    public void doTask(JSONObject obj) {
                        try {
                            CommonUtil.showToask(EditAddressActivity.this, obj.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // In edit mode the passed AddressInfo is updated in place with the name,
                        // mobile, address and house number from the form and returned under
                        // "data".
                        if (data != null) {
                            data.setReal_name(real_name);
                            data.setMobile(mobile);
                            data.setAddress(address);
                            data.setHouse_number(number);

                            Intent intent = new Intent();
                            intent.putExtra("data", data);
                            setResult(6, intent);
                        } else {
                            setResult(6);
                        }

                        finish();
                    }
                }).execute(params);
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The male button maps to 1 and the female button to 2; any other id leaves sex
                // unchanged.
                switch (checkedId) {
                    case R.id.rb_edit_address_gender_male:
                        sex = 1;
                        break;
                    case R.id.rb_edit_address_gender_female:
                        sex = 2;
                        break;
                }
            }
        });
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_address_ndelete: // 名字删除
                et_name.setText("");
                break;
            case R.id.iv_edit_address_ddelete: // 地址删除
                et_addr.setText("");
                break;
            case R.id.iv_edit_address_tdelete: // 电话删除
                et_tel.setText("");
                break;
            case R.id.iv_edit_address_shequ:
                Intent intent = new Intent(EditAddressActivity.this, SOSOLocationActivity.class);
                intent.putExtra("isAddress", true);
                // Request code 10 is matched in onActivityResult together with result code 11.
                startActivityForResult(intent, 10);
                break;
            case R.id.btn_edit_address_delete: // 删除
                // The request is sent only after the user confirms, and the address id comes from
                // the AddressInfo passed in edit mode.
                Tools.showDialog(this, "确定要删除该地址吗？", new Tools.MsgCallBack() {
                    @Override
                    public void doTask() {
                        Tools.showDialog(EditAddressActivity.this, "正在提交...");

                        params = new HashMap<String, Object>();
                        params.put("user_id", PreferencesUtils.getString(EditAddressActivity.this, "user_id"));
                        params.put("address_id", data.getId());

                        new UpdateTask(EditAddressActivity.this, HttpIP.delAddress, new UpdateTask.TaskCallBack() {
                            @Override
                            public void onFinally(JSONObject obj) {
                                Tools.closeDialog();
                            }

                            @Override
                            public void doTask(JSONObject obj) {
                                try {
                                    CommonUtil.showToask(EditAddressActivity.this, obj.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Delete reports the same result code 6 as save, with no data
                                // attached.
                                setResult(6);
                                finish();
                            }
                        }).execute(params);
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Here the parameter data is the returned Intent, which shadows the AddressInfo field. The
        // picker returns lat and lng as strings that are parsed to float, and a null intent leaves
        // the form unchanged.
        if (requestCode == 10 && resultCode == 11) {
            if (data != null) {
                et_qu.setText(data.getStringExtra("address"));
                lat = Float.parseFloat(data.getStringExtra("lat"));
                lng = Float.parseFloat(data.getStringExtra("lng"));
            }
        }
    }
}
