/*
 * Builds a home screen: a self-advancing banner of slides with page dots, above three grids of
 * shop categories. The screen reloads on a pull-down, or when the page is shown while a "shouye"
 * flag in MApplication.map is set. setData queues four GET requests on one background thread, so
 * their answers arrive in order: slider, getRetailShopList, getServShopList, getWeiShopList. Only
 * the last task hands the answers to getData on the UI thread. getData parses each answer by its
 * position, fills bList, sList, wList and the banner views in list, then ends the pull and the
 * loading dialog. isAlive, set false in onDestroy, stops both the banner timer and any late
 * result.
 */
package com.selnolin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnolin.activity.DianPuActivity;
import com.selnolin.activity.DianpuDetailActivity;
import com.selnolin.activity.MApplication;
import com.selnolin.activity.ShangJiaActivity;
import com.selnolin.activity.ShangpinDetailActivity;
import com.selnolin.activity.SliderDetailActivity;
import com.selnolin.adapter.BusinessAdapter;
import com.selnolin.adapter.ServiceAdapter;
import com.selnolin.model.BusinessData;
import com.selnolin.model.DianpuDetailData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.AsyncImageLoader;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.view.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选 首页
 */
public class JingXuanFragment extends Fragment {

    /**
     * Title showing the community name stored in preferences under "community"; set in init and
     * again on a flagged reload.
     */
    private TextView tv_name;
    private ViewPager vp;
    /**
     * Position of the banner page on screen; updated by the page listener and used by the timer to
     * pick the next page.
     */
    private int index = 0;
    /**
     * Cleared only in onDestroy; checked by the banner timer and by the UI callback of setData
     * before they touch views.
     */
    private boolean isAlive = true;
    private LinearLayout indicator;
    private CustomGridView gv_business, gv_service, gv_weishang;
    private PullToRefreshScrollView sv;
    private AsyncImageLoader asyncimageloader;
    /**
     * Slider items from the last answer whose code was 0; each item holds img, redirect_to and the
     * fields its click needs.
     */
    private JSONArray arr;

    private List<String> jsonList = new ArrayList<String>();
    /**
     * Banner image views, one per slide; the ViewPagerAdapter holds this same list, so clearing or
     * filling it changes the pager's count.
     */
    private List<View> list = new ArrayList<View>();
    /**
     * Grid rows for getRetailShopList, getServShopList and getWeiShopList in that order; the
     * adapters keep these lists, so reloads clear and refill them in place instead of replacing
     * them.
     */
    private List<BusinessData.BusinessInfo> bList = new ArrayList<>();
    private List<BusinessData.BusinessInfo> sList = new ArrayList<>();
    private List<BusinessData.BusinessInfo> wList = new ArrayList<>();

    public JingXuanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_jing_xuan, container, false);
    }

    public static JingXuanFragment instantiation() {
        JingXuanFragment fragment = new JingXuanFragment();
        return fragment;
    }

    /**
     * ViewPager显示的当前fragment
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Runs when the host pager shows or hides this page.
        super.setMenuVisibility(menuVisible);
        // Hides the whole view while the page is not the current one.
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }

        // A true "shouye" entry asks for a reload on the next showing; it is reset first so one
        // request causes one reload.
        if (MApplication.map.get("shouye") && menuVisible) {
            MApplication.map.put("shouye", false);

            // Emptying the lists before the adapters are told keeps the grids and banner from
            // showing old rows while the new load runs.
            jsonList.clear();
            list.clear();
            bList.clear();
            sList.clear();
            wList.clear();

            // With list now empty this only removes all indicator dots.
            initIndicator(0);

            if (lun_adapter != null) {
                lun_adapter.notifyDataSetChanged();
            }
            if (bus_adapter != null) {
                bus_adapter.notifyDataSetChanged();
            }
            if (ser_adapter != null) {
                ser_adapter.notifyDataSetChanged();
            }
            if (wei_adapter != null) {
                wei_adapter.notifyDataSetChanged();
            }

            // The community may have changed, so the title and the community_id sent by setData
            // are read again from preferences.
            tv_name.setText(PreferencesUtils.getString(getActivity(), "community"));
            setData();
        }

        Log.i("JingXuanFragment------", "setMenuVisibility");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be found before anything else uses them; init also starts the banner timer.
        init(view);
        asyncimageloader = AsyncImageLoader.getInstance(getActivity());
        // One thread runs the four requests of each load one after another, which is what keeps
        // the answers in request order.
        executor = Executors.newSingleThreadExecutor();

        // The dialog is closed in getData, so a load whose results are dropped leaves the closing
        // to the newer load.
        Tools.showDialog(getActivity(), "正在加载...");
        setData();

    }

    /**
     * Query for the requests, rebuilt by every setData; the tasks read this field when they run,
     * not when they were queued.
     */
    private Map<String, Object> params;
    private int loads; // setData calls so far; only the newest one's results are shown

    /**
     * Queues the four requests of one load and, after the last, passes their answers to getData on
     * the UI thread. Because the executor has one thread, index 0 of the list holds the slider
     * answer and index 3 the getWeiShopList answer. Example: a pull during the first load makes
     * loads 2, so when load 1 finishes, its callback sees 1 != 2 and drops its answers.
     */
    private void setData() {
        // Taken here, on the main thread: by the time the last task runs the user may have left
        // and getActivity() may return null.
        final Activity activity = getActivity();
        // Each load fills a list of its own, so a pull during a load mixes no answers of the two.
        final List<String> jsonList = new ArrayList<String>();
        final int load = ++loads;
        params = new HashMap<String, Object>();
        params.put("community_id", PreferencesUtils.getString(getActivity(), "community_id"));
        try {
            // getJson yields "" on failure instead of throwing, so the list still gets one entry
            // per request and the positions stay aligned.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    jsonList.add(getJson(HttpIP.slider, params));
                }
            });

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    jsonList.add(getJson(HttpIP.getRetailShopList, params));
                }
            });

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    jsonList.add(getJson(HttpIP.getServShopList, params));
                }
            });

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    jsonList.add(getJson(HttpIP.getWeiShopList, params));

                    // Posted from the last task, so all four answers are in the list by the time
                    // this runs.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A destroyed fragment has no screen left to fill, and a load that a
                            // newer one replaced is dropped.
                            if (isAlive && load == loads) {
                                getData(jsonList);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Also catches a task rejected because onDestroy has already shut the executor down.
            e.printStackTrace();
        }
    }

    ExecutorService executor;

    /**
     * Sends one GET with the given query and returns the body, or "" if NetUtils throws; getData
     * treats "" as a failed answer.
     */
    private String getJson(String URL, Map<String, Object> map) {
        String json = "";
        try {
            json = NetUtils.sendByGet(URL, map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Each is created on the first successful answer for its grid and reused after that; null
     * until then, hence the null checks before notifying.
     */
    BusinessAdapter bus_adapter;
    ServiceAdapter ser_adapter;
    BusinessAdapter wei_adapter;

    /**
     * Reads the answers by position: 0 slider, 1 getRetailShopList, 2 getServShopList, 3
     * getWeiShopList. An answer passes only if ret is 200 and data.code is 0; otherwise its
     * message is shown and the next answer is tried.
     */
    private void getData(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String result = list.get(i);
            try {
                // An empty answer ends the whole pass: the answers after it are not shown, though
                // finally still ends the pull and closes the dialog.
                if (TextUtils.isEmpty(result)) {
                    CommonUtil.showToask(getActivity(), "服务器获取数据失败");
                    return;
                }

                JSONObject obj = new JSONObject(result);
                if (obj.getInt("ret") != 200) {
                    CommonUtil.showToask(getActivity(), obj.getString("msg"));
                    continue;
                }

                JSONObject object = obj.getJSONObject("data");

                if (object.getInt("code") != 0) {
                    CommonUtil.showToask(getActivity(), object.getString("msg"));
                    // A failed slider answer hides the banner, as setViewPager does for an empty
                    // slide list.
                    if (i == 0) {
                        vp.setVisibility(View.INVISIBLE);
                    }
                    continue;
                }

                if (i == 0) {
                    // Stored before setViewPager, which reads it by the same index as imgList.
                    arr = object.getJSONArray("info");
                    List<String> imgList = new ArrayList<>();
                    for (int j = 0; j < arr.length(); j++) {
                        imgList.add(arr.getJSONObject(j).getString("img"));
                    }
                    setViewPager(imgList);
                }

                if (i == 1) {
                    Gson gson = new Gson();
                    BusinessData data = gson.fromJson(object.toString(), BusinessData.class);
                    // Appends to the list the adapter holds; reloads clear it first so rows are
                    // not repeated.
                    bList.addAll(data.getInfo());
                    // The first answer creates the adapter; later ones only notify it, since it
                    // already holds bList.
                    if (gv_business.getAdapter() == null) {
                        bus_adapter = new BusinessAdapter(getActivity(), bList);
                        gv_business.setAdapter(bus_adapter);
                    } else {
                        bus_adapter.notifyDataSetChanged();
                    }
                }

                if (i == 2) {
                    Gson gson = new Gson();
                    BusinessData data = gson.fromJson(object.toString(), BusinessData.class);
                    sList.addAll(data.getInfo());
                    if (gv_service.getAdapter() == null) {
                        // The service grid uses ServiceAdapter, while the other two grids use
                        // BusinessAdapter.
                        ser_adapter = new ServiceAdapter(getActivity(), sList);
                        gv_service.setAdapter(ser_adapter);
                    } else {
                        ser_adapter.notifyDataSetChanged();
                    }
                }

                if (i == 3) {
                    Gson gson = new Gson();
                    BusinessData data = gson.fromJson(object.toString(), BusinessData.class);
                    wList.addAll(data.getInfo());
                    if (gv_weishang.getAdapter() == null) {
                        wei_adapter = new BusinessAdapter(getActivity(), wList);
                        gv_weishang.setAdapter(wei_adapter);
                    } else {
                        wei_adapter.notifyDataSetChanged();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs for every answer, including on return and continue, so the pull and dialog
                // end even when all four fail.
                sv.onRefreshComplete();
                Tools.closeDialog();
            }
        }
    }

    private void init(View view) {
        tv_name = (TextView) view.findViewById(R.id.tv_fragment_jingxuan_title);
        vp = (ViewPager) view.findViewById(R.id.vp_fragment_jingxuan_lunbo);
        indicator = (LinearLayout) view.findViewById(R.id.ll_fragment_jingxuan_indicator);
        gv_business = (CustomGridView) view.findViewById(R.id.gv_fragment_jingxuan_business);
        // A transparent selector removes the grid's default pressed highlight.
        gv_business.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_service = (CustomGridView) view.findViewById(R.id.gv_fragment_jingxuan_service);
        gv_service.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_weishang = (CustomGridView) view.findViewById(R.id.gv_fragment_jingxuan_weishang);
        sv = (PullToRefreshScrollView) view.findViewById(R.id.sv_fragment_jingxuan_pull);

        tv_name.setText(PreferencesUtils.getString(getActivity(), "community"));

        gv_business.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens DianPuActivity for the tapped category; is_weishop is "2" here and "1" for
                // gv_weishang, so the same screen can tell the two grids apart.
                Intent intent = new Intent(getActivity(), DianPuActivity.class);
                intent.putExtra("shop_type", "1");
                intent.putExtra("is_weishop", "2");
                intent.putExtra("profession_class", bList.get(position).getId());
                intent.putExtra("title", bList.get(position).getClass_name());
                startActivity(intent);
            }
        });

        gv_weishang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DianPuActivity.class);
                intent.putExtra("shop_type", "1");
                intent.putExtra("is_weishop", "1");
                intent.putExtra("profession_class", wList.get(position).getId());
                intent.putExtra("title", wList.get(position).getClass_name());
                startActivity(intent);
            }
        });

        // Only a pull down from the top triggers a refresh.
        sv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            // Worked out at each pull, so the label shows the time of this refresh.
            String label() { return DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); }

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label());

                // Same reset as a flagged reload in setMenuVisibility, done before setData so the
                // screen empties at once.
                jsonList.clear();
                list.clear();
                bList.clear();
                sList.clear();
                wList.clear();

                initIndicator(0);

                if (lun_adapter != null) {
                    lun_adapter.notifyDataSetChanged();
                }
                if (bus_adapter != null) {
                    bus_adapter.notifyDataSetChanged();
                }
                if (ser_adapter != null) {
                    ser_adapter.notifyDataSetChanged();
                }
                if (wei_adapter != null) {
                    wei_adapter.notifyDataSetChanged();
                }

                setData();
            }
        });
        // The banner adapter and timer are set up once here, with list still empty; setViewPager
        // fills the list later.
        setLunBo();
    }

    ViewPagerAdapter lun_adapter;

    /**
     * Binds the adapter to list, keeps index and the dots in step with swipes, and starts the
     * auto-advance timer.
     */
    private void setLunBo() {
        lun_adapter = new ViewPagerAdapter(list);
        vp.setAdapter(lun_adapter);
        initIndicator(index);

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                initIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Auto-advance the banner every 3 seconds while the fragment is alive
        thread = new Runnable() {
            @Override
            public void run() {
                if (isAlive) {
                    // An empty list skips the move, which also avoids a modulo by zero, but the
                    // timer keeps rescheduling.
                    if (list.size() != 0) {
                        // Example: with 3 slides and index 2 the next item is (2 + 1) % 3 = 0, so
                        // the banner wraps to the first slide; onPageSelected then updates index.
                        vp.setCurrentItem((index + 1) % list.size());
                    }
                    // Rescheduling only while alive means the loop ends at the first tick after
                    // onDestroy.
                    vp.postDelayed(thread, 3000);
                }
            }
        };

        vp.postDelayed(thread, 3000);
    }

    /**
     * Timer task, kept in a field so it can post itself again.
     */
    private Runnable thread;

    /**
     * Rebuilds the banner pages from the slide image URLs. Each image is loaded in the background
     * and set as its view's background. Each view's tag is the matching arr item, which the click
     * handler reads to choose a screen by redirect_to.
     */
    private void setViewPager(final List<String> imgList) {
        list.clear();

        for (int i = 0; i < imgList.size(); i++) {

            View view = View.inflate(getActivity(), R.layout.item_lunbo_img, null);
            final ImageView iv = (ImageView) view.findViewById(R.id.iv_lunbo_item_img);
            asyncimageloader.downloadImage(imgList.get(i), true, new AsyncImageLoader.ImageCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                    if (bitmap != null) {
                        try {
                            // If the fragment is detached when the image arrives, getActivity() is
                            // null and the catch drops the image.
                            BitmapDrawable bd = new BitmapDrawable(getActivity().getResources(), bitmap);
                            iv.setBackground(bd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            iv.setClickable(true);
            try {
                // Same index i in imgList and arr, since getData built imgList from arr in order.
                iv.setTag(arr.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        JSONObject obj = (JSONObject) iv.getTag();

                        // redirect_to "1" opens nothing; "2" opens a web link, "3" a slider detail
                        // by id, "4" a shop and "5" a product.
                        if ("1".equals(obj.getString("redirect_to"))) {

                        }

                        if ("2".equals(obj.getString("redirect_to"))) {
                            Intent i = new Intent(getActivity(), SliderDetailActivity.class);
                            i.putExtra("url", obj.getString("link"));
                            i.putExtra("title", "详情");
                            i.putExtra("is_url", true);
                            startActivity(i);
                        }

                        if ("3".equals(obj.getString("redirect_to"))) {
                            Intent i = new Intent(getActivity(), SliderDetailActivity.class);
                            i.putExtra("slider_id", obj.getString("id"));
                            i.putExtra("title", "详情");
                            startActivity(i);
                        }

                        if ("4".equals(obj.getString("redirect_to"))) {
                            JSONObject shop_info = obj.getJSONObject("shop_info");
                            String shop_type = shop_info.getString("shop_type");

                            // shop_type "2" opens ShangJiaActivity with a few fields; any other
                            // type opens DianpuDetailActivity with the shop's notice, delivery
                            // rules, three sets of business hours and weekend closing.
                            if ("2".equals(shop_type)) {
                                Intent i = new Intent(getActivity(), ShangJiaActivity.class);
                                i.putExtra("title", shop_info.getString("shop_name"));
                                i.putExtra("shop_id", shop_info.getString("id"));
                                i.putExtra("shop_user_id", shop_info.getString("user_id"));
                                i.putExtra("is_open_chat", shop_info.getString("is_open_chat"));
                                startActivity(i);
                            } else {
                                Intent i = new Intent(getActivity(), DianpuDetailActivity.class);
                                i.putExtra("title", shop_info.getString("shop_name"));
                                i.putExtra("shop_id", shop_info.getString("id"));
                                i.putExtra("notice", shop_info.getString("notice"));
                                i.putExtra("delivery_fee", shop_info.getString("delivery_fee"));
                                i.putExtra("free_delivery_amount", shop_info.getString("free_delivery_amount"));
                                i.putExtra("shop_user_id", shop_info.getString("user_id"));
                                i.putExtra("is_open_chat", shop_info.getString("is_open_chat"));
                                i.putExtra("start_hour1", shop_info.getString("business_start_hour1"));
                                i.putExtra("end_hour1", shop_info.getString("business_end_hour1"));
                                i.putExtra("start_hour2", shop_info.getString("business_start_hour2"));
                                i.putExtra("end_hour2", shop_info.getString("business_end_hour2"));
                                i.putExtra("start_hour3", shop_info.getString("business_start_hour3"));
                                i.putExtra("end_hour3", shop_info.getString("business_end_hour3"));
                                i.putExtra("business_hour", shop_info.getString("business_hour"));
                                i.putExtra("off_on_saturday", shop_info.getString("off_on_saturday"));
                                i.putExtra("off_on_sunday", shop_info.getString("off_on_sunday"));
                                i.putExtra("status", shop_info.getString("status"));
                                startActivity(i);
                            }
                        }

                        if ("5".equals(obj.getString("redirect_to"))) {
                            JSONObject prod_info = obj.getJSONObject("prod_info");
                            Gson gson = new Gson();
                            // The product JSON is turned into the model with Gson and passed whole
                            // as the "info" extra.
                            DianpuDetailData.DianpuDetailInfo info = gson.fromJson(prod_info.toString(), DianpuDetailData.DianpuDetailInfo.class);

                            Intent intent = new Intent(getActivity(), ShangpinDetailActivity.class);
                            intent.putExtra("info", info);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        // A missing key in the tapped item throws before startActivity, so the tap
                        // opens nothing.
                        e.printStackTrace();
                    }
                }
            });
            // The ImageView itself, not the inflated item layout, becomes the page;
            // instantiateItem detaches it from that layout first.
            this.list.add(iv);
        }

        // No slides hides the banner; otherwise the pager and dots are redrawn for the new count.
        if (imgList.size() == 0) {
            vp.setVisibility(View.INVISIBLE);
        } else {
            vp.setVisibility(View.VISIBLE);
            lun_adapter.notifyDataSetChanged();
            // index keeps the last page shown; if it is not less than the new count, no dot is
            // highlighted.
            initIndicator(index);
        }
    }

    /**
     * Redraws one dot per banner page, drawing the one at index in the selected drawable. Sizes
     * are raw pixels: 15 by 15, with 7 px side margins and 10 px top and bottom margins. With list
     * empty it only clears the row.
     */
    private void initIndicator(int index) {
        indicator.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            ImageView imgView = new ImageView(getActivity());
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(15, 15);
            params_linear.setMargins(7, 10, 7, 10);
            imgView.setLayoutParams(params_linear);
            if (i == index) {
                imgView.setBackgroundResource(R.drawable.index_xiaoxi_dian);
            } else {
                imgView.setBackgroundResource(R.drawable.index_dian_02);
            }
            indicator.addView(imgView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before shutdown so the timer and any posted callback stop touching views; shutdown
        // lets queued requests finish but refuses new ones.
        isAlive = false;
        executor.shutdown();
    }

    /**
     * Pager adapter over the banner image views; it shows the views in the list it was given,
     * which is the fragment's list.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> vlist;

        public ViewPagerAdapter(List<View> list) {
            vlist = list;
        }

        @Override
        public int getCount() {
            // Counts the outer list field, which is the same object as vlist here.
            return list.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {

            //这个方法用来实例化页卡
            ImageView iv = (ImageView) vlist.get(position);
            // A view can have only one parent, so it is detached by clearing its current parent
            // before being added to the pager.
            ViewGroup parent = (ViewGroup) iv.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            ((ViewPager) container).addView(iv);
            return vlist.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // object is the page's view itself, so it is removed even after a clear has emptied
            // the list.
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // With no pages, POSITION_NONE makes the pager drop every page it holds on
            // notifyDataSetChanged; otherwise the default keeps pages where they are.
            if (vlist != null && vlist.size() == 0) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }
}
