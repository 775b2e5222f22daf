/*
 * Form for posting a new announcement or editing an existing one, chosen by whether a "title"
 * extra is present. Picked images live in the static MyAdapter.mSelectedImage, which
 * PicSelectActivity fills. This screen clears it on create and destroy and copies it into the grid
 * list on each onRestart. On submit, a background thread Base64-encodes every selected image as
 * img1..imgN next to the text fields and posts them to HttpIP.addNotice or HttpIP.editNotice. A
 * successful reply shows the server message, sets result 102 and closes the screen.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.selnolin.adapter.PictureAdapter;
import com.selnolin.model.BulletinData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTaskPost;
import com.selnolin.view.CustomGridView;
import com.zhy.imageloader.MyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementActivity extends BaseActivity {

	private CustomGridView gv_img;
	private EditText et_title, et_content;
	private Map<String, Object> params;
	/**
	 * Grid contents: image paths, then an empty string that acts as the add tile.
	 */
	private List<String> list = new ArrayList<>();
	/**
	 * The announcement being edited, taken from the "data" extra; it is set only in edit mode.
	 */
	private BulletinData.BulletinInfo info;
	/**
	 * An empty main_title means create mode.
	 */
	private String main_title, notice_type;
	
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement);
		
		main_title = getIntent().getStringExtra("title");
		notice_type = getIntent().getStringExtra("notice_type");
		// The selection list is static and shared, so selections left from an earlier visit are
		// dropped here.
		MyAdapter.mSelectedImage.clear();
		
		init();
		
		if (TextUtils.isEmpty(main_title)) {
			changeTitle("发布公告", null);
		} else {
			changeTitle(main_title, null);
			// Edit mode expects a BulletinInfo under "data" to prefill both fields.
			info = (BulletinData.BulletinInfo) getIntent().getSerializableExtra("data");
			et_title.setText(info.getTitle());
			et_content.setText(info.getContent());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the grid from the shared selection on return from the picker. Example: 3 picked
		// gives 3 paths plus "" for 4 tiles; 9 picked gives 9 tiles and no add tile.
		list.clear();
		list.addAll(MyAdapter.mSelectedImage);
		if(MyAdapter.mSelectedImage.size() < 9){
			list.add("");
		}
		Log.i("mSelectedImage", list.toString());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void init() {
		super.init();
		et_title = (EditText) findViewById(R.id.et_announcement_biaoti);
		et_content = (EditText) findViewById(R.id.et_announcement_content);
		gv_img = (CustomGridView) findView(R.id.gv_announcement_img);
		
		
		// The grid starts with only the add tile.
		list.add("");
		adapter = new PictureAdapter(this, list);
		gv_img.setAdapter(adapter);
		gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the empty-string add tile opens the picker; taps on image tiles do nothing.
				if("".equals(list.get(position))){
					Intent intent = new Intent(AnnouncementActivity.this,PicSelectActivity.class);
					startActivity(intent);
				}
			}
		});
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.btn_announcement_submit:
			String title = et_title.getText().toString().trim();
			String content = et_content.getText().toString().trim();
			// Both fields are trimmed first, so input made only of whitespace is rejected.
			if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
				CommonUtil.showToask(this, "内容或标题不能为空");
			} else {
				Tools.showDialog(AnnouncementActivity.this, "正在提交...");
				
				// Bitmap encoding runs off the main thread; the dialog opened above is closed by
				// onFinally.
				new Thread() {
					public void run() {
						if (TextUtils.isEmpty(main_title)) {
							params = new HashMap<String, Object>();
							params.put("user_id", PreferencesUtils.getString(AnnouncementActivity.this, "user_id"));
							params.put("title", title);
							params.put("content", content);
							params.put("notice_type", notice_type);
							
							if(MyAdapter.mSelectedImage.size()!=0){
								for(int i=0;i<MyAdapter.mSelectedImage.size();i++){
									// Keys are 1-based: index 0 is sent as "img1".
									String bitmapToBase64 = Tools.bitmapToBase64(MyAdapter.mSelectedImage.get(i));
									params.put("img"+(i+1), bitmapToBase64);
								}
							}
							
							
							new UpdateTaskPost(AnnouncementActivity.this, HttpIP.addNotice, new UpdateTaskPost.TaskCallBackPost() {
								@Override
								public void onFinally(JSONObject obj) {
									Tools.closeDialog();
								}
								
								@Override
								public void doTask(JSONObject obj) {
									try {
										CommonUtil.showToask(AnnouncementActivity.this, obj.getString("msg"));
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									// Result code 102 is set only after a reply reaches doTask.
									setResult(102);
                                    finish();
								}
							}).execute(params);
						} else {
							params = new HashMap<String, Object>();
							params.put("user_id", PreferencesUtils.getString(AnnouncementActivity.this, "user_id"));
							params.put("title", title);
							params.put("content", content);
							// Edits send notice_id in place of notice_type.
							params.put("notice_id", info.getId());
							if(MyAdapter.mSelectedImage.size()!=0){
								for(int i=0;i<MyAdapter.mSelectedImage.size();i++){
									String bitmapToBase64 = Tools.bitmapToBase64(MyAdapter.mSelectedImage.get(i));
									params.put("img"+(i+1), bitmapToBase64);
								}
							}
							
							
                            new UpdateTaskPost(AnnouncementActivity.this, HttpIP.editNotice, new UpdateTaskPost.TaskCallBackPost() {
								@Override
								public void onFinally(JSONObject obj) {
									Tools.closeDialog();
								}
								
								@Override
								public void doTask(JSONObject obj) {
									try {
										CommonUtil.showToask(AnnouncementActivity.this, obj.getString("msg"));
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									setResult(102);
                                    finish();
								}
							}).execute(params);
						}
					};
				}.start();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared selection so the next screen that uses it starts empty.
		if(MyAdapter.mSelectedImage.size()!=0){
			MyAdapter.mSelectedImage.clear();
		}
	}
	
	
	
}
