/*
 * Binds bulletin entries into message rows with title, content and a shortened creation time, and
 * hides both unread markers on every row.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnolin.model.BulletinData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.List;

public class BulletinAdapter extends CommonAdapter<BulletinData.BulletinInfo> {

	public BulletinAdapter(Context context, List<BulletinData.BulletinInfo> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, BulletinData.BulletinInfo item) {

		helper.setText(R.id.tv_msg_item_name, item.getTitle());
		helper.setText(R.id.tv_msg_item_content, item.getContent());
		
		String time = item.getCreate_time();
		// Drops everything up to and including the first "-", so "a-b-c" shows "b-c". With no "-",
		// indexOf gives -1 and the whole string is shown.
		helper.setText(R.id.tv_msg_item_time, time.substring(time.indexOf("-")+1));

		FrameLayout fl_img = helper.getView(R.id.fl_msg_item_xiaoxi);
		ImageView iv_new = helper
				.getView(R.id.iv_msg_item_news);

		fl_img.setVisibility(View.GONE);
		iv_new.setVisibility(View.GONE);
		
	}

}
