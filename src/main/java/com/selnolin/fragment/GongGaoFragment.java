/*
 * Lists community notices page by page, with a type filter, pull-to-refresh and a detail screen
 * for each item. Every load goes through getData, which posts user, community, page and type to
 * the notice list service through UpdateTask. Its callback either rebuilds the adapter for page 1
 * or appends a later page. The fields index and notice_type hold the next page and the current
 * filter, and every reload path sets index back to 1 first. A flag under "gonggao" in
 * MApplication.map asks for a fresh load the next time the tab is shown.
 */
package com.selnolin.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnolin.activity.AnnouncementActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnolin.activity.GonggaoDetailActivity;
import com.selnolin.activity.MApplication;
import com.selnolin.adapter.GongGaoAdapter;
import com.selnolin.model.GongGaoData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;
import com.selnolin.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述：公告
 */
public class GongGaoFragment extends Fragment {
    private CustomListView lv;
    private TextView tv_all;
    private ImageView iv_add;
    private PopupWindow popupWindow;
    private PullToRefreshScrollView mRefresh;
    private GongGaoAdapter adapter;
    /**
     * Rebuilt on each getData call and handed to UpdateTask as its single argument.
     */
    private Map<String, Object> params;

    /**
     * Backs the adapter and the item click lookups. It is cleared and filled in place and the
     * field is not reassigned, so the adapter built on it sees every change.
     */
    private List<GongGaoData.GongGaoInfo> list = new ArrayList<GongGaoData.GongGaoInfo>();
    /**
     * Set by the pull-up handler just before getData and cleared inside getData, so it tells only
     * that one call to keep the rows already loaded.
     */
    private boolean isPullup;
    /**
     * Becomes true once init has bound the views; setMenuVisibility checks it so it does not load
     * before lv and mRefresh exist.
     */
    private boolean isCreate;

    /**
     * Next page to ask for, starting at 1; each handled response sets it to the page it served
     * plus one.
     */
    private int index = 1;
    /**
     * Current filter code; 5 is what the all-notices choice uses, and the popup sets 3, 2, 1 or 4
     * for its other choices.
     */
    private int notice_type = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gong_gao, container, false);
    }

    public static GongGaoFragment instantiation() {
        GongGaoFragment fragment = new GongGaoFragment();
        return fragment;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }

        // Reloads only when the shared flag is set, the tab is being shown and the views exist.
        // The flag is cleared first so the next visibility change does not load again.
        if (MApplication.map.get("gonggao") && menuVisible && isCreate) {
            MApplication.map.put("gonggao", false);
            Tools.showDialog(getActivity(), "正在加载...");
            index = 1;
            notice_type = 5;
            getData(index, notice_type);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        isCreate = true;
        // This first load already covers any pending request in the shared flag, so the flag is
        // cleared to keep setMenuVisibility from loading a second time.
        if (MApplication.map.get("gonggao")) {
            MApplication.map.put("gonggao", false);
        }
        Tools.showDialog(getActivity(), "正在加载...");
        getData(index, notice_type);
    }

    /** The answer is handled by pindex, the page it is for, so a late next page does not take the place of a newer page 1. */
    private void getData(final int pindex, int notice_type) {
        // A fresh load empties the list at once and tells the adapter, so the old rows vanish
        // while the request runs; a pull-up keeps them and only resets the flag.
        if (!isPullup) {
            list.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else {
            isPullup = false;
        }

        params = new HashMap<>();
        params.put("user_id", PreferencesUtils.getString(getActivity(), "user_id"));
        params.put("community_id", PreferencesUtils.getString(getActivity(), "community_id"));
        // The page sent is the field index, which every caller also passes as pindex; the type
        // sent is the parameter, which shadows the field.
        params.put("pindex", index);
        params.put("notice_type", notice_type);
        new UpdateTask(getActivity(), HttpIP.nGetNoticeList, new UpdateTask.TaskCallBack() {

            @Override
            public void doTask(JSONObject obj) {
                Gson gson = new Gson();
                GongGaoData data = gson.fromJson(obj.toString(), GongGaoData.class);
                // Page 1 clears the list before adding and gets a new adapter set on lv; later
                // pages are appended and the existing adapter is notified. Example: a page 1
                // response sets index to 2, a pull-up then asks for page 2, and its response
                // leaves index at 3.
                if (pindex == 1) {
                    list.clear();
                }
                list.addAll(data.getInfo());

                if (pindex == 1) {
                    adapter = new GongGaoAdapter(getActivity(), list, R.layout.item_fragment_gonggao_list);
                    lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                index = pindex + 1;
            }

            @Override
            public void onFinally(JSONObject obj) {
                // Closes the loading dialog and ends the pull indicator, which every load path
                // shows or may have started.
                Tools.closeDialog();
                mRefresh.onRefreshComplete();
            }

        }).execute(new Map[]{params});

    }

    private void init(View view) {
        tv_all = (TextView) view.findViewById(R.id.tv_fragment_gonggao_all);
        iv_add = (ImageView) view.findViewById(R.id.iv_fragment_gonggao_add);
        lv = (CustomListView) view.findViewById(R.id.lv_fragment_gonggao_list);

        mRefresh = (PullToRefreshScrollView) view.findViewById(R.id.sv_fragment_gg_refresh);
        // BOTH turns on both directions: a pull-down reloads page 1, a pull-up fetches the page
        // held in index.
        mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            // Worked out at each pull, so the label shows the time of that refresh.
            String label() { return DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label());

                index = 1;
                getData(index, notice_type);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label());

                // Must be set before getData so that call keeps the current rows instead of
                // clearing them.
                isPullup = true;
                getData(index, notice_type);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("position------", "" + position);
                Intent intent = new Intent(getActivity(), GonggaoDetailActivity.class);
                // position indexes list directly, so the list must stay in the same order as the
                // rows the adapter shows.
                intent.putExtra("notice_id", list.get(position).getId());
                intent.putExtra("notice_type", list.get(position).getNotice_type());
                startActivity(intent);
            }
        });

        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable = getResources().getDrawable(R.drawable.gg_borrow_02);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set from
                // its size first or the arrow would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  //设置边界
                tv_all.setCompoundDrawables(null, null, drawable, null);
                // The arrow switches to gg_borrow_02 here; each popup choice switches it back to
                // gg_borrow_01 before reloading.
                initPopWindow(R.layout.popu_fragment_gonggao_shequ);
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
                intent.putExtra("notice_type", "1");
                // The type is passed as the string "1", unlike the int codes this fragment sends
                // in its own requests.
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code passed to AnnouncementActivity. Only result 102 resets the filter
        // to all notices and reloads page 1.
        if (requestCode == 101 && resultCode == 102) {
            tv_all.setText("所有公告");

            Tools.showDialog(getActivity(), "正在加载...");
            index = 1;
            notice_type = 5;
            getData(index, notice_type);
        }
    }

    /**
     * pop弹窗
     */
    private void initPopWindow(int resId) {
        // Builds a new popup on every call and stores it in popupWindow so each option can dismiss
        // it. Each option then sets the header text, resets index to 1 and reloads with its own
        // type code.
        View view = LayoutInflater.from(getActivity()).inflate(resId, null);

        TextView tv_suoyou = (TextView) view.findViewById(R.id.tv_popu_fragment_gonggao_all);
        TextView tv_shequ = (TextView) view.findViewById(R.id.tv_popu_fragment_gonggao_shequ);
        TextView tv_seller = (TextView) view.findViewById(R.id.tv_popu_fragment_gonggao_shangjia);
        TextView tv_user = (TextView) view.findViewById(R.id.tv_popu_fragment_gonggao_yonghu);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_popu_fragment_gonggao_second);

        tv_suoyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Drawable drawable = getResources().getDrawable(R.drawable.gg_borrow_01);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  //设置边界
                tv_all.setCompoundDrawables(null, null, drawable, null);

                tv_all.setText("所有公告");
                Tools.showDialog(getActivity(), "正在加载...");
                index = 1;
                notice_type = 5;
                getData(index, notice_type);
            }
        });
        tv_shequ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Drawable drawable = getResources().getDrawable(R.drawable.gg_borrow_01);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  //设置边界
                tv_all.setCompoundDrawables(null, null, drawable, null);

                tv_all.setText("社区公告");
                Tools.showDialog(getActivity(), "正在加载...");
                index = 1;
                notice_type = 3;
                getData(index, notice_type);
            }
        });
        tv_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Drawable drawable = getResources().getDrawable(R.drawable.gg_borrow_01);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  //设置边界
                tv_all.setCompoundDrawables(null, null, drawable, null);

                tv_all.setText("商家公告");
                Tools.showDialog(getActivity(), "正在加载...");
                index = 1;
                notice_type = 2;
                getData(index, notice_type);
            }
        });
        tv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Drawable drawable = getResources().getDrawable(R.drawable.gg_borrow_01);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  //设置边界
                tv_all.setCompoundDrawables(null, null, drawable, null);

                tv_all.setText("用户公告");
                Tools.showDialog(getActivity(), "正在加载...");
                index = 1;
                notice_type = 1;
                getData(index, notice_type);
            }
        });
        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Drawable drawable = getResources().getDrawable(R.drawable.gg_borrow_01);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  //设置边界
                tv_all.setCompoundDrawables(null, null, drawable, null);

                tv_all.setText("二手闲置");
                Tools.showDialog(getActivity(), "正在加载...");
                index = 1;
                notice_type = 4;
                getData(index, notice_type);
            }
        });

        // Fills the width and height and takes focus, so touches go to the popup while it is open.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // An empty bitmap drawable is used as the background because PopupWindow needs a
        // background for outside touches and the back key to dismiss it on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Opens anchored below tv_all, the header whose text and arrow reflect the chosen filter.
        popupWindow.showAsDropDown(tv_all);
        popupWindow.update();
    }

}
