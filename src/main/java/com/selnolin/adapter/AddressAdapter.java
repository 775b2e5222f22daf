/*
 * Binds address entries into list rows showing name, phone, and the address joined with the house
 * number. The default address gets a visible mark, and an edit button opens EditAddressActivity
 * for a result.
 */
package com.selnolin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.selnolin.activity.EditAddressActivity;
import com.selnolin.model.AddressInfo;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.List;

public class AddressAdapter extends CommonAdapter<AddressInfo> {

	/**
	 * Typed as Activity rather than Context because the edit button calls startActivityForResult
	 * on it.
	 */
	private Activity context;

	public AddressAdapter(Activity context, List<AddressInfo> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder helper, final AddressInfo item) {

		helper.setText(R.id.tv_address_item_name, item.getReal_name());
		helper.setText(R.id.tv_address_item_tel, item.getMobile());
		helper.setText(R.id.tv_address_item_addr,
				item.getAddress() + item.getHouse_number());

		ImageView iv_img = helper
				.getView(R.id.iv_address_item_confirm);
		ImageView iv_edit = helper
				.getView(R.id.iv_address_item_edit);

		// Reset before the check because rows are reused. INVISIBLE keeps the mark's space, and
		// only the exact string "1" counts as default.
		iv_img.setVisibility(View.INVISIBLE);
		if ("1".equals(item.getIs_default())) {
			iv_img.setVisibility(View.VISIBLE);
		}

		iv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole item goes along under the key "data" with request code 5, and the
				// result returns to this Activity's onActivityResult.
				Intent intent = new Intent(context, EditAddressActivity.class);
				intent.putExtra("data", item);
				context.startActivityForResult(intent, 5);
			}
		});

	}

}
