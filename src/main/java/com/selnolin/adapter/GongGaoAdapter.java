/*
 * Binds one announcement row: logo, title, publisher, text, shortened time, the names of those who
 * praised it, and up to nine photos, and sets up the row's taps. Tapping the logo or the publisher
 * name opens a chat or shows a toast. Tapping the heart shows a praise button, and tapping that
 * button posts to the praise endpoint; on success the item's praise status and praiser list change
 * together with the row's text. The vh field is the only state shared between rows, and editing
 * the item model means a later rebind shows the same praise state.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.activity.HouseKeeperActivity;
import com.selnolin.model.GongGaoData;
import com.selnolin.model.GongGaoInfoData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;
import com.selnolin.utils.ViewHolder;
import com.selnolin.view.CustomGridView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import uk.co.senab.photoview.demo.ImagePagerActivity;

public class GongGaoAdapter extends CommonAdapter<GongGaoData.GongGaoInfo> {

	public GongGaoAdapter(Context context, List<GongGaoData.GongGaoInfo> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	/**
	 * Kept by this adapter alone, so it lives no longer than the screen's list. It holds the row
	 * whose praise button was last shown, so showing a button in one row hides the one open in
	 * another.
	 */
	public ViewHolder vh;

    @SuppressWarnings("deprecation")
    @Override
	public void convert(final ViewHolder helper, final GongGaoData.GongGaoInfo item) {

        ImageView iv_img = helper.getView(R.id.iv_fragment_gonggao_item_img);
        // Reset to the default drawable before the URL load, so the row starts from the
        // placeholder rather than the image it held before.
        iv_img.setImageResource(R.drawable.not_1);
        helper.setImageByUrl(R.id.iv_fragment_gonggao_item_img, item.getLogo());

        helper.setText(R.id.tv_fragment_gonggao_item_name, item.getTitle());
        helper.setText(R.id.tv_fragment_gonggao_item_title, "@" + item.getPublisher() + "：");
        helper.setText(R.id.tv_fragment_gonggao_item_content, item.getContent());
        // Drops everything up to and including the first "-", so "A-B-C" shows as "B-C"; with no
        // "-" indexOf gives -1 and the whole string is shown.
        helper.setText(R.id.tv_fragment_gonggao_item_time, item.getCreate_time().substring(item.getCreate_time().indexOf("-") + 1));

        final TextView tv_zan = helper.getView(R.id.tv_fragment_gonggao_item_zan);
        final TextView tv_praiser = helper.getView(R.id.tv_fragment_gonggao_item_pname);
        TextView tv_title = helper.getView(R.id.tv_fragment_gonggao_item_title);
        final ImageView iv_pl = helper.getView(R.id.iv_fragment_gonggao_item_xin);
        final CustomGridView gv_img = helper.getView(R.id.gv_fragment_gg_item_photo);

        final LinearLayout ll_praiser = helper.getView(R.id.ll_fragment_gonggao_item_pname);

        // The praise button starts hidden on every bind and only appears after the heart is
        // tapped.
        tv_zan.setVisibility(View.INVISIBLE);
        // 初始化显示点赞的text
        if (item.getPraise_status() != 1) {
            tv_zan.setText(" 赞");
        } else {
            tv_zan.setText("取消");
        }
        // 初始化点赞人的姓名
        if (item.getPraisers().size() != 0) {
            ll_praiser.setVisibility(View.VISIBLE);
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < item.getPraisers().size(); i++) {
                if (str.length() != 0)
                    str.append(",");
                str.append(item.getPraisers().get(i).getUser_name());
            }
            tv_praiser.setText(str.toString());
        } else {
            ll_praiser.setVisibility(View.GONE);
        }

		iv_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 显示聊天
				if ("3".equals(item.getNotice_type())) {
					if (!TextUtils.isEmpty(item.getUser_id())) {
                        Intent intent = new Intent(mContext, HouseKeeperActivity.class);
                        mContext.startActivity(intent);
                    }
					else CommonUtil.showToask(mContext, "该社区暂未开通聊天功能！");
				}
				else {
					// 判null条件
					if (!TextUtils.isEmpty(item.getUser_id())
							//自己不能与自己对话
							&& !item.getUser_id().equals(PreferencesUtils.getString(mContext, "user_id"))
							&& RongIM.getInstance() != null) {
						RongIM.getInstance().startPrivateChat(mContext, 
								item.getUser_id(), "");
					} 
					else if ("2".equals(item.getNotice_type())) {
						CommonUtil.showToask(mContext, "该商家暂未开通聊天功能！");
					} else {
						CommonUtil.showToask(mContext, "该用户暂未开通聊天功能！");
					}
				}
			}
		});
		
		// Same chat rule as the non-"3" branch of the logo tap, but with no HouseKeeperActivity
		// case.
		tv_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判null条件
				if (!TextUtils.isEmpty(item.getUser_id())
						//自己不能与自己对话
						&& !item.getUser_id().equals(PreferencesUtils.getString(mContext, "user_id"))
						&& RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(mContext, 
							item.getUser_id(), "");
				} 
				else if ("2".equals(item.getNotice_type())) {
					CommonUtil.showToask(mContext, "该商家暂未开通聊天功能！");
				} else {
					CommonUtil.showToask(mContext, "该用户暂未开通聊天功能！");
				}
			}
		});
		
		iv_pl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Tapping the heart again hides the button; tapping it while hidden shows it.
				if (tv_zan.isShown())
					tv_zan.setVisibility(View.INVISIBLE);
				else {
					tv_zan.setVisibility(View.VISIBLE);
					// Before recording this row, hides the button of the row last opened, unless
					// it is this same row.
					if (vh != null && vh != helper)
						vh.getView(R.id.tv_fragment_gonggao_item_zan)
						  .setVisibility(View.INVISIBLE);

					vh = helper;
				}
			}
		});
		
		tv_zan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog opened here is closed in onFinally.
				Tools.showDialog(mContext, "正在提交...");
				
				Map<String, Object> params = new HashMap<String, Object>();
		        params.put("user_id", PreferencesUtils.getString(mContext, "user_id"));
                params.put("notice_id", item.getId());
                new UpdateTask(mContext, HttpIP.praise, new UpdateTask.TaskCallBack() {

                    @Override
                    public void onFinally(JSONObject obj) {
                        Tools.closeDialog();
                    }
                    
                    @Override
                    public void doTask(JSONObject obj) {

                        tv_zan.setVisibility(View.INVISIBLE);

                        // The direction of the toggle is read from the button text rather than
                        // from praise_status; both are set together below so they stay in step.
                        if (" 赞".equals(tv_zan.getText().toString())) {
                            tv_zan.setText("取消");
                            ll_praiser.setVisibility(View.VISIBLE);
                            item.setPraise_status(1);

                            GongGaoInfoData bean = new GongGaoInfoData();
                            bean.setUser_name(PreferencesUtils.getString(mContext, "nick_name"));
                            StringBuilder str = new StringBuilder();
                            List<GongGaoInfoData> plist = item.getPraisers();
                            // Adds the user's nick_name to the item's own praiser list, so
                            // praisers [A, B] become "A,B,Me" on screen and stay that way on
                            // rebind.
                            plist.add(bean);

                            for (int i = 0; i < plist.size(); i++) {
                                if (str.length() != 0) {
                                    str.append(",");
                                }
                                str.append(plist.get(i).getUser_name());
                            }

                            tv_praiser.setText(str.toString());
                        } else {
                            tv_zan.setText(" 赞");

                            item.setPraise_status(0);

                            // With more than one praiser, every name equal to the user's nick_name
                            // is left out of the text, and the last matching index is removed from
                            // the list; for [A, Me, B] the text becomes "A,B" and index 1 is
                            // removed.
                            if (item.getPraisers().size() != 1) {
                                StringBuilder str = new StringBuilder();
                                int pos = -1;
                                for (int i = 0; i < item.getPraisers().size(); i++) {
                                    if (!PreferencesUtils.getString(mContext, "nick_name")
                                            .equals(item.getPraisers().get(i).getUser_name())) {
                                        if (str.length() != 0)
                                            str.append(",");

                                        str.append(item.getPraisers().get(i).getUser_name());
                                    } else {

                                        pos = i;
                                    }
                                }
                                if (pos != -1)
                                    item.getPraisers().remove(pos);
                                tv_praiser.setText(str.toString());
                            } else {

                                // With exactly one praiser the line is hidden and the list is
                                // emptied, whatever name that entry holds.
                                ll_praiser.setVisibility(View.GONE);
                                item.getPraisers().clear();
                            }
                        }
                    }
                }).execute(params);
			}
		});
		
		// Collects the non-empty image URLs in order img1 to img9, so the grid index matches the
		// index into this list.
		final List<String> mList = new ArrayList<String>();
		if (!TextUtils.isEmpty(item.getImg1()))
			mList.add(item.getImg1());
		if (!TextUtils.isEmpty(item.getImg2()))
			mList.add(item.getImg2());
		if (!TextUtils.isEmpty(item.getImg3()))
			mList.add(item.getImg3());
		if (!TextUtils.isEmpty(item.getImg4()))
			mList.add(item.getImg4());
		if (!TextUtils.isEmpty(item.getImg5()))
			mList.add(item.getImg5());
		if (!TextUtils.isEmpty(item.getImg6()))
			mList.add(item.getImg6());
		if (!TextUtils.isEmpty(item.getImg7()))
			mList.add(item.getImg7());
		if (!TextUtils.isEmpty(item.getImg8()))
			mList.add(item.getImg8());
		if (!TextUtils.isEmpty(item.getImg9()))
			mList.add(item.getImg9());
		
		if (mList.size() != 0) {
			gv_img.setVisibility(View.VISIBLE);
			gv_img.setAdapter(new GonggaoDetailAdapter(mContext, mList,
					R.layout.gridview_item));
		} else gv_img.setVisibility(View.GONE);
		
		gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,ImagePagerActivity.class);
				// Passes the whole URL list and the tapped position, so the pager opens on the
				// tapped photo.
				intent.putExtra("image_urls",mList.toArray(new String[mList.size()]));
				intent.putExtra("image_index", position);
				mContext.startActivity(intent);
			}
		});
	}
}
