/*
 * Loads one notice by the id in the intent and fills the screen from a single getNoticeDetail
 * answer. doTask copies the text fields into their views, gathers the nine picture slots into
 * mList for the grid, joins the praisers' names and hands the comments to a fresh list adapter.
 * mList is shared with the grid's click listener, which passes the whole list and the tapped
 * position to the image pager.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.DetailPingjiaAdapter;
import com.selnolin.adapter.GonggaoDetailAdapter;
import com.selnolin.model.GonggaoDetailComment;
import com.selnolin.model.GonggaoDetailData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;
import com.selnolin.view.CustomGridView;
import com.selnolin.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import uk.co.senab.photoview.demo.ImagePagerActivity;

/**
 * One notice ("notice_id"): publisher, text, pictures, the names of those who praised it and its
 * comments. "notice_type" picks the title.
 */
public class GonggaoDetailActivity extends BaseActivity {

	private ImageView iv_img;
	private TextView tv_publisher, tv_time, tv_title, tv_content, tv_praiser;
	private LinearLayout ll_praiser;
	private CustomGridView gv_img;
	private CustomListView lv_comment;

	/**
	 * Non-empty picture URLs in slot order; the pager receives all of them.
	 */
	private List<String> mList = new ArrayList<String>();
	/**
	 * Cleared and refilled on each load before a new adapter is built over it.
	 */
	private List<GonggaoDetailComment> comments = new ArrayList<GonggaoDetailComment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonggao_detail);
		init();
		String type = getIntent().getStringExtra("notice_type");
		// Unknown or missing types fall back to the generic title; comparing from the literal
		// means a null extra simply matches none of them.
		if ("2".equals(type)) {
			changeTitle("商家公告", null);
		} else if ("3".equals(type)) {
			changeTitle("社区公告", null);
		} else if ("4".equals(type)) {
			changeTitle("二手闲置", null);
		} else {
			changeTitle("公告详情", null);
		}
		setOnBackListener();
		getData();
	}

	private void getData() {
		Tools.showDialog(this, "正在加载...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", PreferencesUtils.getString(this, "user_id"));
		params.put("notice_id", getIntent().getStringExtra("notice_id"));
		new UpdateTask(this, HttpIP.getNoticeDetail, new UpdateTask.TaskCallBack() {

			@Override
			public void onFinally(JSONObject obj) {
				Tools.closeDialog();
			}

			@Override
			public void doTask(JSONObject obj) {
				// The whole answer is parsed as GonggaoDetailData and only its info part is used.
				GonggaoDetailData.GonggaoDetailInfo info = new Gson().fromJson(obj.toString(), GonggaoDetailData.class).getInfo();
				ImageLoader.showImage(info.getLogo(), iv_img);
				tv_publisher.setText(info.getPublisher());
				tv_time.setText(info.getCreate_time());
				tv_title.setText(info.getTitle());
				tv_content.setText(info.getContent());

				// Empty slots are skipped, so a grid position indexes mList.
				String[] imgs = { info.getImg1(), info.getImg2(), info.getImg3(), info.getImg4(),
						info.getImg5(), info.getImg6(), info.getImg7(), info.getImg8(), info.getImg9() };
				mList.clear();
				// Example: with slots 1 and 3 filled and the rest empty, mList holds two URLs, so
				// tapping the second cell opens slot 3's picture.
				for (String img : imgs) {
					if (!TextUtils.isEmpty(img)) {
						mList.add(img);
					}
				}
				// With no pictures the grid is hidden and keeps whatever adapter it had.
				if (mList.size() != 0) {
					gv_img.setVisibility(View.VISIBLE);
					gv_img.setAdapter(new GonggaoDetailAdapter(GonggaoDetailActivity.this, mList, R.layout.gridview_item));
				} else {
					gv_img.setVisibility(View.GONE);
				}

				StringBuilder str = new StringBuilder();
				// Names are joined by plain commas, e.g. A and B give "A,B"; a praisers list with
				// no entries leaves the text empty and hides the row.
				for (int i = 0; i < info.getPraisers().size(); i++) {
					if (str.length() != 0)
						str.append(",");
					str.append(info.getPraisers().get(i).getUser_name());
				}
				tv_praiser.setText(str.toString());
				ll_praiser.setVisibility(str.length() != 0 ? View.VISIBLE : View.GONE);

				comments.clear();
				comments.addAll(info.getComments());
				// A new adapter is built on each load; the no-comment hint set in init shows when
				// the list has no rows.
				lv_comment.setAdapter(new DetailPingjiaAdapter(GonggaoDetailActivity.this, comments));
			}
		}).execute(params);
	}

	@Override
	public void init() {
		super.init();
		iv_img = (ImageView) findView(R.id.iv_gonggao_detail_img);
		tv_publisher = (TextView) findView(R.id.tv_gonggao_detail_publisher);
		tv_time = (TextView) findView(R.id.tv_gonggao_detail_time);
		tv_title = (TextView) findView(R.id.tv_gonggao_detail_title);
		tv_content = (TextView) findView(R.id.tv_gonggao_detail_content);
		tv_praiser = (TextView) findView(R.id.tv_gonggao_detail_praiser);
		ll_praiser = (LinearLayout) findView(R.id.ll_gonggao_detail_praiser);
		gv_img = (CustomGridView) findView(R.id.gv_gonggao_detail_img);
		lv_comment = (CustomListView) findView(R.id.lv_gonggao_detail_comment);
		// setEmptyView makes the no-comment text show in place of an empty list.
		lv_comment.setEmptyView(findView(R.id.tv_gonggao_detail_nocomment));

		gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(GonggaoDetailActivity.this, ImagePagerActivity.class);
				// The array is built at tap time, so it matches the current mList.
				intent.putExtra("image_urls", mList.toArray(new String[mList.size()]));
				intent.putExtra("image_index", pos);
				startActivity(intent);
			}
		});
	}
}
