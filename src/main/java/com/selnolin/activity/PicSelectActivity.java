/*
 * Lists every image path from the device's media store in a grid and lets taps toggle paths in the
 * static MyAdapter.mSelectedImage collection, capped at nine. Selection state lives in that static
 * collection, not in this activity, so it outlives this screen; the title counter and the grid are
 * refreshed after each change. The right button only closes the screen.
 */
package com.selnolin.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonUtil;
import com.zhy.imageloader.MyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to 9 of the device's images for a notice. Each tap adds or removes a path in
 * MyAdapter.mSelectedImage; the notice screen rebuilds its grid from it when this screen closes.
 */
public class PicSelectActivity extends BaseActivity {

	private GridView gv;
	private MyAdapter adapter;
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_select);
		init();
		setOnBackListener();
		getImages();
	}

	/** The device's images, newest first. */
	private void getImages() {
		// Only the file path column is read, so getString(0) below is that path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
		}
		// Runs even with no cursor, leaving the grid empty so its hint shows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void init() {
		super.init();
		gv = (GridView) findView(R.id.gv_pic_select);
		gv.setEmptyView(findView(R.id.tv_pic_select_hint));
		adapter = new MyAdapter(this, list, R.layout.item_pic_select);
		gv.setAdapter(adapter);
		// Shown at once so the count reflects paths already chosen before this screen opened.
		showCount();

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = list.get(position);
				if (MyAdapter.mSelectedImage.contains(path)) {
					MyAdapter.mSelectedImage.remove(path);
				} else if (MyAdapter.mSelectedImage.size() >= 9) {
					CommonUtil.showToask(PicSelectActivity.this, "最多只能选择9张图片");
					return;
				} else {
					MyAdapter.mSelectedImage.add(path);
				}
				adapter.notifyDataSetChanged();
				showCount();
			}
		});

		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showCount() {
		changeTitle("选择图片", "确定(" + MyAdapter.mSelectedImage.size() + "/9)");
	}
}
