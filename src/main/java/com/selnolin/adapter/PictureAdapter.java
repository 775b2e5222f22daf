/*
 * Shows the chosen notice pictures in item_picture rows. A non-empty path is decoded to a
 * thumbnail by MyAdapter.decodeThumb. The empty string shows no image and makes the add label
 * visible instead.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;
import com.zhy.imageloader.MyAdapter;

import java.util.List;

/**
 * The pictures chosen for a notice: each entry is a local image path, and an empty entry is the
 * "add" tile that opens the picker.
 */
public class PictureAdapter extends CommonAdapter<String> {

	public PictureAdapter(Context context, List<String> mDatas) {
		super(context, mDatas, R.layout.item_picture);
	}

	@Override
	public void convert(ViewHolder helper, String item) {
		ImageView iv_img = helper.getView(R.id.iv_picture_item_img);
		View tv_add = helper.getView(R.id.tv_picture_item_add);
		// Both branches set the image and the label, because a recycled row may have shown the
		// other kind. Only exactly "" counts as the add tile.
		if ("".equals(item)) {
			iv_img.setImageBitmap(null);
			tv_add.setVisibility(View.VISIBLE);
		} else {
			iv_img.setImageBitmap(MyAdapter.decodeThumb(item));
			tv_add.setVisibility(View.GONE);
		}
	}
}
