/*
 * Loads each URL of the list into iv_gridview_item of a row built from the caller's layout, so the
 * layout passed in must contain that view.
 */
package com.selnolin.adapter;

import android.content.Context;

import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.List;

/**
 * One picture per URL, in list order, so a grid position is also the index into the caller's list.
 */
public class GonggaoDetailAdapter extends CommonAdapter<String> {

	public GonggaoDetailAdapter(Context context, List<String> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, String item) {
		helper.setImageByUrl(R.id.iv_gridview_item, item);
	}
}
