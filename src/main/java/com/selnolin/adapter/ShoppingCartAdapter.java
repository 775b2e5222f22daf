/*
 * Binds one shop in the shopping cart, with a nested swipe list of that shop's products driven by
 * ShoppingCartInfoAdapter. Swiping a product shows a red delete item; tapping it posts the product
 * id to the delete endpoint. On success the product is removed from the shop's model. The owner's
 * Handler is then told either to refresh, with message 4, or, when the shop has no products left,
 * to drop the shop, with message 2 carrying the shop's index.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selnolin.model.ShoppingCartData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;
import com.selnolin.utils.ViewHolder;
import com.selnolin.view.CustomSwipeListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 购物车 店铺列表 适配器
 *
 */
public class ShoppingCartAdapter extends CommonAdapter<ShoppingCartData.ShoppingCartInfo> {
	private Context context;
	private List<ShoppingCartData.ShoppingCartInfo> list;
	private Handler handler;

	public ShoppingCartAdapter(Context context, List<ShoppingCartData.ShoppingCartInfo> mDatas, int itemLayoutId, Handler handler) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
        this.handler = handler;
		list = mDatas;
	}

	@Override
	public void convert(final ViewHolder helper, final ShoppingCartData.ShoppingCartInfo item) {

		helper.setImageByUrl(R.id.iv_shopping_cart_item_img, item.getLogo());
		helper.setText(R.id.tv_shopping_cart_item_name, item.getShop_name());

		final CustomSwipeListView mListView = helper.getView(R.id.lv_shopping_cart_item_list);
		// A new nested adapter is built on each bind and is given the Handler and the shop's
		// index, found with indexOf, which returns the first equal entry.
		final ShoppingCartInfoAdapter adapter = new ShoppingCartInfoAdapter(context, item.getProd_info(), R.layout.item_shopping_cart_info_list, handler, list.indexOf(item));
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// The delete item is 90 dp wide, converted to pixels for this device.
				deleteItem.setWidth(CommonUtil.dip2px(context, 90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				Log.i("position---------", "删除" + position);
					
				Tools.showDialog(context, "正在提交...");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", PreferencesUtils.getString(context, "user_id"));
				params.put("prod_id", item.getProd_info().get(position).getProd_id());

				new UpdateTask(context, HttpIP.delProdInCart, new UpdateTask.TaskCallBack() {

					@Override
					public void doTask(JSONObject obj) {

						// The product is removed only after the server reply, using the position
						// captured when the menu was tapped.
						item.getProd_info().remove(position);
						if (adapter != null) {
							if (item.getProd_info().size() != 0) {
								adapter.notifyDataSetChanged();
								handler.sendEmptyMessage(4);
							} else {
								Message msg = handler.obtainMessage();
								// The shop's index is looked up again at this point, not taken
								// from bind time, so the owner gets the shop's position in the
								// list as it is now.
								msg.obj = list.indexOf(item);
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFinally(JSONObject obj) {
						Tools.closeDialog();
					}
				}).execute(params);
				
				// Returning false lets the swipe list close the open menu.
				return false;
			}
		});
		
		mListView.setAdapter(adapter);
	}
}
