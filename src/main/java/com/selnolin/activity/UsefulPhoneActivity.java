/*
 * Shows a pull-to-refresh, pageable and searchable list of common phone numbers for the community
 * stored in preferences, and places calls to them. getData builds the request from a page number
 * and an optional keyword, and the shared fields index, list and adapter carry paging state
 * between answers. Pull-down and search reset index to 1, and pull-up asks for the stored next
 * page. Each answer also stores the platform number in tel, which doClick later offers in a call
 * dialog.
 */
package com.selnolin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.model.UserInfoData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;
import com.selnolin.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UsefulPhoneActivity extends BaseActivity {

	private PullToRefreshListView mRefresh;
	/**
	 * Next page to request, counting from 1; a handled answer sets it to the answered page plus
	 * one.
	 */
	private int index = 1;
	List<UserInfoData.UserInfo> list = new ArrayList<UserInfoData.UserInfo>();
	UserInfoAdapter adapter;
	private EditText et_search;
	/**
	 * Set by a search action and cleared when the box is emptied, so that later pulls either
	 * repeat the typed keyword or load the full list.
	 */
	private boolean isSearch;
	/**
	 * Platform number from the most recent answer; it stays null until the first answer is
	 * handled.
	 */
	private String tel;
	Map<String, Object> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useful_phone);
		init();
		changeTitle("常用电话", null);
		setOnBackListener();

		// The dialog stays up until onFinally closes it.
		Tools.showDialog(this, "正在加载...");

		getData(index, "");
	}

	/**
	 * The reset check reads the field index, not pindex; every caller passes index, so they match.
	 * The answer is handled by pindex, so a late answer to an earlier request does not take the
	 * place of a newer page 1.
	 */
	private void getData(final int pindex, String key) {
		
		if (index == 1) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		// A fresh map per request, so a keyword from an earlier search is not sent again when key
		// is empty.
		params = new HashMap<String, Object>();
		params.put("pindex", pindex);
		params.put("community_id", PreferencesUtils.getString(this, "community_id"));
		// An empty key leaves "keyword" out, so the server returns the unfiltered list.
		if (!TextUtils.isEmpty(key)) {
			params.put("keyword", key);
		}
		new UpdateTask(this, HttpIP.showCommonTel, new UpdateTask.TaskCallBack() {

			@Override
			public void onFinally(JSONObject obj) {
				// Closes the loading dialog from onCreate or from the search handlers, and ends
				// the pull animation that started the request.
				Tools.closeDialog();
				mRefresh.onRefreshComplete();
			}

			@Override
			public void doTask(JSONObject obj) {
				Gson gson = new Gson();
				UserInfoData data = gson.fromJson(obj.toString(), UserInfoData.class);
				tel = data.getInfo().getPlatform_tel();
				
				// Clearing again here drops rows that arrived between the request and this answer
				// for page 1.
				if (pindex == 1) {
					list.clear();
				}
				list.addAll(data.getInfo().getCommon_tel());
				// Page 1 gets a new adapter that wraps the shared list, while later pages only
				// append. For example, page 1 sets index to 2, a pull-up then asks for page 2 and
				// appends to it, and index becomes 3.
				if (pindex == 1) {
					adapter = new UserInfoAdapter(UsefulPhoneActivity.this, list, R.layout.item_useful_phone_list);
					mRefresh.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				index = pindex + 1;
			}

		}).execute(params);
	}

	@Override
	public void init() {
		super.init();
		mRefresh = (PullToRefreshListView) findView(R.id.lv_useful_phone_list);
		// BOTH lets a pull down reload from page 1 and a pull up fetch the page in index.
		mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		
		View head = View.inflate(this, R.layout.head_search, null);
		et_search = (EditText) head.findViewById(R.id.et_list_search);
		et_search.setHint("请输入关键字");
		// Not selectable, so picking the search row (with the keys) is no item click.
		mRefresh.getRefreshableView().addHeaderView(head, null, false);

		mRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Formatted at each pull, so every refresh shows its own time.
			String label() { return DateUtils.formatDateTime(UsefulPhoneActivity.this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); }

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				// Reset before the call, so getData sees index 1 and empties the list at once.
				index = 1;
				if (!isSearch) {
					getData(index, "");
				} else {
					getData(index, et_search.getText().toString());
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label());
				// No reset here, so the request asks for the page after the last one handled.
				if (!isSearch) {
					getData(index, "");
				} else {
					getData(index, et_search.getText().toString());
				}
			}
		});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.i("actionId", actionId + "");
				// Only the keyboard's search action runs a query, and other actions return false
				// so the default handling still applies.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); // 隐藏软键盘
					}
					Tools.showDialog(UsefulPhoneActivity.this, "正在加载...");

					// A search always starts from page 1 of the filtered results.
					index = 1;
					isSearch = true;
					getData(index, et_search.getText().toString());
					return true;
				}
				return false;
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("onTextChanged", "onTextChanged");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.i("beforeTextChanged", "beforeTextChanged");

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("afterTextChanged", "afterTextChanged");
				// Only an emptied box acts: the search mode ends and the full list reloads from
				// page 1. Typing alone sends no request.
				if (TextUtils.isEmpty(et_search.getText().toString())) {
					Tools.showDialog(UsefulPhoneActivity.this, "正在加载...");

					index = 1;
					isSearch = false;
					getData(index, "");
				}
			}
		});

		mRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("position-----", position + ""); 
				// The offset of 2 skips the header rows that come before the data. For example,
				// position 2 is list item 0.
				if (!TextUtils.isEmpty(list.get(position - 2).getHotline())) {
					// ACTION_CALL dials at once without showing the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.get(position - 2).getHotline()));
					startActivity(intent);
				}
			}
		});
	}

	// 拨打电话
	public void doClick(View v) {
		// Builds a dialog that offers to call the platform number in tel.
		View view = View.inflate(this, R.layout.tel_custom_dialog, null);
		view.setBackgroundResource(R.drawable.conner);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// show() comes first, so the setContentView call that follows replaces the dialog's own
		// layout.
		dialog.show();
		dialog.getWindow().setContentView(view);
		WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
		// Sets the width to 280 dp, converted to pixels for this screen.
		ps.width = CommonUtil.dip2px(this, 280.0);
		dialog.getWindow().setAttributes(ps);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_dingdan_confirm_dialog_title);
		TextView tv_tel = (TextView) view.findViewById(R.id.tv_dingdan_confirm_dialog_tel);
		TextView tv_call = (TextView) view.findViewById(R.id.tv_dingdan_confirm_dialog_call);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_dingdan_confirm_dialog_cancle);

		// 设置tv_title,tv_tel的值
		tv_title.setText("在线联系管理员");
		tv_tel.setText(tel);
		tv_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
				startActivity(intent);

			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows the name and hotline of each entry in a row.
	 */
	class UserInfoAdapter extends CommonAdapter<UserInfoData.UserInfo> {

		public UserInfoAdapter(Context context, List<UserInfoData.UserInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, UserInfoData.UserInfo item) {
			helper.setText(R.id.tv_useful_phone_item_name, item.getShop_name());
			helper.setText(R.id.tv_useful_phone_item_tel, item.getHotline());
		}

	}
	
}
