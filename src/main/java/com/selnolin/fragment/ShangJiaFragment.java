/*
 * Shows a neighbourhood's shops in two linked parts: a grid of categories fetched per shop type,
 * and a paged list of shops below it. Picking a tab, a category, a search term or a pull gesture
 * all end in getListData, which posts the shared params map and fills mlist page by page. getData
 * must run first. It resets params and loads the categories, and the first time it also starts a
 * Baidu location client whose first fix supplies lng and lat and triggers the first shop list. The
 * index field is shared by every path and decides whether a request replaces the list or appends
 * to it.
 */
package com.selnolin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnolin.activity.DianpuDetailActivity;
import com.selnolin.activity.MApplication;
import com.selnolin.activity.ShangJiaActivity;
import com.selnolin.adapter.ServiceWAdapter;
import com.selnolin.adapter.WeiAdapter;
import com.selnolin.model.BusinessData;
import com.selnolin.model.WeiShangData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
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

public class ShangJiaFragment extends Fragment {

	/**
	 * The shop list; tapping a row opens a detail screen for the shop at that position in mlist.
	 */
	private CustomListView lv;
	/**
	 * The category grid; its adapter is handed the handler, which turns a category pick into a
	 * filtered shop list.
	 */
	private CustomGridView gv;
	private TextView tv_click1 ,tv_click2;
	private EditText et_search;
	private RadioGroup rg;

	/**
	 * Categories for the current shop type, replaced as a whole by each getData answer.
	 */
	private List<BusinessData.BusinessInfo> list = new ArrayList<BusinessData.BusinessInfo>();
	/**
	 * Shops shown in lv; page 1 replaces the contents and later pages are appended.
	 */
	private List<WeiShangData.WeiShangInfo> mlist = new ArrayList<WeiShangData.WeiShangInfo>();
	private WeiAdapter adapter;
	private ServiceWAdapter sw_adapter;
	private PullToRefreshScrollView mRefresh;

	/**
	 * Page number the next getListData sends; 1 means the list is reloaded from scratch, and each
	 * successful answer sets it to the page after the one answered.
	 */
	private int index; // 分页加载数据
	/**
	 * Holds "1" or "2" as a string, so it can go straight into the request and be parsed back to
	 * an int for getData.
	 */
	private String shop_type;
	
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvRight;

	/**
	 * One map shared by both requests; getData clears it, so a category filter or search key does
	 * not outlive a change of shop type.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * Becomes true only after init has found the views, so setMenuVisibility never reaches tvTitle
	 * or rg before they exist.
	 */
	private boolean isCreate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shang_jia, container, false);
	}

	public static ShangJiaFragment instantiation() {
		ShangJiaFragment fragment = new ShangJiaFragment();

		return fragment;
	}
	
	/**
	 * Shows or hides the whole root view with the menu state, and reloads when the
	 * application-wide "weishang" flag was raised while this page was away. The flag is cleared
	 * before reloading, so the reload happens once per raise.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
		if (MApplication.map.get("weishang") && menuVisible && isCreate) {
			MApplication.map.put("weishang", false);
			list.clear();
			mlist.clear();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (sw_adapter != null) {
				sw_adapter.notifyDataSetChanged();
			}
			tvTitle.setText(PreferencesUtils.getString(getActivity(), "community"));
			// Page 1 makes the list request that follows getData replace mlist instead of
			// appending to it.
			index = 1;
			// Reloads the shop type of the tab that is checked.
			shop_type = rg.getCheckedRadioButtonId() == R.id.rb_fragment_shangjia_check_2 ? "2" : "1";
			getData(Integer.parseInt(shop_type));
		}
		Log.i("ShangJiaFragment------", "setMenuVisibility");
	}

	/**
	 * Finds the views, then clicks the first tab so the checked-change listener loads type 1
	 * categories. The flag is cleared because this first load already covers what a raised flag
	 * would ask for.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		isCreate = true;
		if (MApplication.map.get("weishang")) {
			MApplication.map.put("weishang", false);
		}
		rg.getChildAt(0).performClick();

	}

	private void init(View view){

		ivBack = (ImageView) view.findViewById(R.id.iv_nav_back);
		tvTitle = (TextView) view.findViewById(R.id.tv_nav_title);
		tvRight = (TextView) view.findViewById(R.id.tv_nav_right);
		ivBack.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.INVISIBLE);
		tvTitle.setText(PreferencesUtils.getString(getActivity(), "community"));
		
		rg = (RadioGroup) view.findViewById(R.id.rg_fragment_shangjia_check);
		tv_click1 = (TextView) view.findViewById(R.id.tv_fragment_shangjia_click_1);
		tv_click2 = (TextView) view.findViewById(R.id.tv_fragment_shangjia_click_2);
		et_search = (EditText) view.findViewById(R.id.et_fragment_shangjia_search);
		gv = (CustomGridView) view.findViewById(R.id.gv_fragment_shangjia_type);
		lv = (CustomListView) view.findViewById(R.id.lv_fragment_shangjia_list);
		mRefresh = (PullToRefreshScrollView) view.findViewById(R.id.sv_fragment_shangjia_scroll);
		
		// BOTH allows a pull down, which reloads page 1, and a pull up, which fetches the next
		// page.
		mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		// Neither label responds until a tab is checked; the tab listener then enables only the
		// label of the checked tab.
		tv_click1.setClickable(false);
		tv_click2.setClickable(false);
		
		// 设置监听刷新处理机制： 下滑，上拉刷新
		mRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			// Formatted at each pull, so every refresh shows its own timestamp.
			String label() { return DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); }

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 下拉更新
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				// The previous search key is not passed, so a pull down lists all shops; any
				// category filter still held in params remains.
				index = 1;
				getListData(false, "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 上拉加载
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				// The next page keeps the key of the search it continues.
				getListData(false, (String) params.get("key"));
			}
		});

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Old shops are cleared at once, so the other type's shops are not shown while the
				// new categories load.
				mlist.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				switch (checkedId) {
				case R.id.rb_fragment_shangjia_check_1:
					tv_click1.setClickable(true);
					tv_click2.setClickable(false);
					shop_type = "1";
					getData(1);
					break;
				case R.id.rb_fragment_shangjia_check_2:
					tv_click1.setClickable(false);
					tv_click2.setClickable(true);
					shop_type = "2";
					getData(2);
					break;
				}
			}
		});
		

		// 搜索
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed; returning false leaves other
				// actions to the default handling.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			        if (imm.isActive()) {
			            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			        }
			        
					index = 1;
					// The category filter is blanked, so a search runs across every category of
					// the current type, with the dialog shown and page 1 replacing the list.
					params.put("profession_class", "");
					getListData(true, et_search.getText().toString());
					return true;
				}
				return false;
			}
		});
		
		// Only logs; typing starts no request, as searching waits for the search action.
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("onTextChanged","onTextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("beforeTextChanged","beforeTextChanged");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i("afterTextChanged","afterTextChanged");
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				Log.i("position----", position+"");
				// Type "2" shops open ShangJiaActivity with name, id, owner and chat flag; any
				// other type opens DianpuDetailActivity, which also gets the notice, delivery fee
				// and threshold, three opening-hour pairs, weekend closing and status.
				if ("2".equals(mlist.get(position).getShop_type())) {
					// 微商
					intent = new Intent(getActivity(), ShangJiaActivity.class);
					intent.putExtra("title", mlist.get(position).getShop_name());
					intent.putExtra("shop_id", mlist.get(position).getId());
					intent.putExtra("shop_user_id", mlist.get(position).getShop_user_id());
					intent.putExtra("is_open_chat", mlist.get(position).getIs_open_chat());
				} else {
					// 店铺
					intent = new Intent(getActivity(), DianpuDetailActivity.class);
					intent.putExtra("title", mlist.get(position).getShop_name());
					intent.putExtra("shop_id", mlist.get(position).getId());
					intent.putExtra("notice", mlist.get(position).getNotice());
					intent.putExtra("shop_user_id", mlist.get(position).getShop_user_id());
					intent.putExtra("is_open_chat", mlist.get(position).getIs_open_chat());
					intent.putExtra("delivery_fee", mlist.get(position).getDelivery_fee());
					intent.putExtra("free_delivery_amount", mlist.get(position).getFree_delivery_amount());
					intent.putExtra("start_hour1", mlist.get(position).getBusiness_start_hour1());
					intent.putExtra("end_hour1", mlist.get(position).getBusiness_end_hour1());
					intent.putExtra("start_hour2", mlist.get(position).getBusiness_start_hour2());
					intent.putExtra("end_hour2", mlist.get(position).getBusiness_end_hour2());
					intent.putExtra("start_hour3", mlist.get(position).getBusiness_start_hour3());
					intent.putExtra("end_hour3", mlist.get(position).getBusiness_end_hour3());
					intent.putExtra("business_hour", mlist.get(position).getBusiness_hour());
					intent.putExtra("off_on_saturday", mlist.get(position).getOff_on_saturday());
					intent.putExtra("off_on_sunday", mlist.get(position).getOff_on_sunday());
					intent.putExtra("status", mlist.get(position).getStatus());
				}
				startActivity(intent);
			}
		});
		


		// Enabled only while tab 1 is checked, so tapping it reloads that tab's categories.
		tv_click1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shop_type = "1";
				getData(1);
			}
		});

		tv_click2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shop_type = "2";
				getData(2);
			}
		});
		
	}

	/**
	 * A message's what value is read as a position in list. That category's id becomes the filter
	 * and the search box is emptied, so page 1 lists that category only, with the dialog shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			index = 1;
			params.put("community_id",
					PreferencesUtils.getString(getActivity(), "community_id"));
			params.put("profession_class", list.get(msg.what).getId());
			et_search.setText("");

			getListData(true, "");
		}
	};



	// 获取商家分类数据

	private void getData(int shopType) {
		// The dialog opened here stays open until the list request that follows closes it, or
		// onFinally closes it when no list request is made.
		Tools.showDialog(getActivity(), "正在加载...");
		// Clearing first drops community_id, profession_class and key, so only shop_type is sent
		// for categories.
		params.clear();
		params.put("shop_type", shopType);
		new UpdateTask(getActivity(), HttpIP.getShopClassList,new UpdateTask.TaskCallBack() {

					@Override
					public void doTask(JSONObject obj) {
						Gson gson = new Gson();
						BusinessData data = gson.fromJson(obj.toString(),BusinessData.class);
						list.clear();
						list.addAll(data.getInfo());
						// Asks the grid, not the field: a view made again for this same fragment
						// has no adapter yet.
						if (gv.getAdapter() == null) {
							sw_adapter = new ServiceWAdapter(getActivity(), list, handler);
							gv.setAdapter(sw_adapter);
						} else {
							sw_adapter.notifyDataSetChanged();
						}

						// A client with a non-zero longitude means a fix already arrived, so shops
						// load at once. Otherwise a client is started and the listener loads shops
						// once the fix comes in.
						if (mLocClient != null && lng != 0) {
							if (list.size() != 0) {
								index = 1;
								params.put(
										"community_id",
										PreferencesUtils.getString(getActivity(),
												"community_id"));
								params.put("profession_class", "");
								getListData(false, "");
							}
						} else {
							myLocation();
						}
					}

					@Override
					public void onFinally(JSONObject obj) {
						// The list request started above closes the dialog. When this request failed
						// or brought no categories, none is started, so it is closed here.
						if (obj == null || obj.optInt("code") != 0 || list.size() == 0) {
							Tools.closeDialog();
						}
					}
				}).execute(new Map[]{params});

	}

	/**
	 * Stay 0 until the first fix; getListData sends them as strings, such as "0.0" when a search
	 * or pull runs before any fix.
	 */
	private double lng;
	private double lat;

	/**
	 * Replaces any existing client with a new one that asks for GPS first, full address data and
	 * bd09ll coordinates, then starts it; the answer comes to MyLocationListener.
	 */
	private void myLocation() {
		// A client still waiting for its fix is stopped, so only the newest one answers.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(new MyLocationListener());

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Logs a summary of each fix, stores its coordinates and, when categories are already loaded,
	 * reloads page 1 of the shop list for the saved community.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("\ncity : ");
				sb.append(location.getCity());
				sb.append("\nnetwork : ");
				sb.append(location.getNetworkLocationType());

				sb.append("\nerror code : ");
				sb.append(location.getLocType());

				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());

				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}

				// Stored whatever the location type is; getData's check treats any non-zero
				// longitude as a completed fix.
				lng = location.getLongitude();
				lat = location.getLatitude();
				
				// With no categories yet, getData's own callback loads the shops later, since lng
				// is now set.
				if (list.size() != 0) {
					index = 1;
					params.put(
							"community_id",
							PreferencesUtils.getString(getActivity(),
									"community_id"));
					params.put("profession_class", "");
					getListData(false, "");
				}

				Log.i("BDLocation", sb.toString());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Stays null until getData first needs a location; a non-null client marks that locating has
	 * begun.
	 */
	private LocationClient mLocClient;

	/**
	 * Stopping the client ends location callbacks once the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	/**
	 * Sends the current page, type, coordinates and key with the shared params, so category and
	 * community values put in earlier by other paths ride along. The isLoading flag decides
	 * whether a dialog is shown.
	 */
	private void getListData(boolean isLoading, String key) {
		// Clearing before the request empties the list at once on a reload instead of keeping
		// stale rows until the answer arrives.
		if (index == 1) {
			mlist.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		if (isLoading) {
			Tools.showDialog(getActivity(), "正在加载...");
		}

		params.put("pindex", index);
		// The answer is handled by the page it is for, so a late next page does not take the place
		// of a newer page 1.
		final int pindex = index;
		params.put("shop_type", shop_type);
		params.put("lng", lng+"");
		params.put("lat", lat+"");
		// An empty or null key is sent as an empty string, so an earlier search term carries over
		// only where the caller passes it again, as a pull-up does.
		if (!TextUtils.isEmpty(key)) {
			params.put("key", key);
		}else {
			params.put("key", "");
		}

		new UpdateTask(getActivity(), HttpIP.queryShopByKey, new UpdateTask.TaskCallBack() {

			@Override
			public void doTask(JSONObject obj) {
				Gson gson = new Gson();
				WeiShangData data = gson.fromJson(obj.toString(),
						WeiShangData.class);
				// Clearing again on arrival keeps page 1 clean even if a next-page answer was
				// appended in between.
				if (pindex == 1) {
					mlist.clear();
				}
				mlist.addAll(data.getInfo());

				// Page 1 builds a new adapter and sets it, which also fits a recreated list view;
				// later pages only notify the adapter built for page 1.
				if (pindex == 1) {
					adapter = new WeiAdapter(getActivity(), mlist);
					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// Computed from the answered page, not the shared counter. If page 1 comes back,
				// index becomes 2, and the next pull up sends pindex 2.
				index = pindex + 1;
			}

			@Override
			public void onFinally(JSONObject obj) {
				Tools.closeDialog();
				mRefresh.onRefreshComplete();
				et_search.clearFocus();
			}
		}).execute(new Map[]{params});

	}

}
