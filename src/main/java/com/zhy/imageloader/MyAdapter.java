/*
 * Binds each image path to a grid cell: convert draws a thumbnail from decodeThumb and shows the
 * cell checked and dimmed when the path is in mSelectedImage. The selection is changed elsewhere
 * and shows up when the cell is bound again.
 */
package com.zhy.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * The picker's grid of device images (absolute paths). The picks are kept in the static
 * mSelectedImage, which the notice screen reads when the picker closes.
 */
public class MyAdapter extends CommonAdapter<String> {

	/** Paths picked so far, in the order they were picked; at most 9. */
	public static List<String> mSelectedImage = new LinkedList<String>();

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, String item) {
		ImageView iv_img = helper.getView(R.id.iv_pic_select_item_img);
		CheckBox cb = helper.getView(R.id.cb_pic_select_item);
		iv_img.setImageBitmap(decodeThumb(item));
		// Membership is by string equality, so the list must hold the same path strings the grid
		// shows.
		boolean selected = mSelectedImage.contains(item);
		cb.setChecked(selected);
		// Picked images are dimmed.
		if (selected) {
			iv_img.setColorFilter(0x77000000);
		} else {
			iv_img.clearColorFilter();
		}
	}

	/** Decodes a local image scaled down to about 200 pixels on its longer side; null if unreadable. */
	public static Bitmap decodeThumb(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The longer side is integer-divided by 200: 4000x3000 gives 20, and anything under 400
		// pixels keeps 1; an unreadable file reports a size of -1, so it also gets 1, and the
		// second decode returns null.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 200);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
