/*
 * Shows the user's notices as a paged pull-to-refresh list; the "notice_type" extra from the
 * launching intent picks the title and is sent with every request. getData posts user_id, page and
 * type to the notice-list endpoint, and its callback either rebuilds the shared list or appends to
 * it. The shared index field tracks the next page to ask for: pulling down resets it to 1, and
 * pulling up loads the next page. A long press opens an edit/delete dialog, and the compose and
 * edit screens report back through onActivityResult.
 */
package com.selnolin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.adapter.BulletinAdapter;
import com.selnolin.model.BulletinData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的公告
 */
public class MyBulletinActivity extends BaseActivity {

	/**
	 * Backing data for the adapter; the same instance is kept throughout, cleared on page-1 loads
	 * and appended to otherwise, so the click and dialog handlers index straight into it.
	 */
	private List<BulletinData.BulletinInfo> list = new ArrayList<BulletinData.BulletinInfo>();
    private Map<String, Object> params;
    private PullToRefreshListView lv;
    /**
     * Next page to request, starting at 1; it is incremented in the load callback and set back to
     * 1 before a full reload.
     */
    private int index = 1;

    private BulletinAdapter adapter;
    /**
     * "1" selects the my-notices title and anything else, null included, the second-hand title;
     * the value is also forwarded to the detail and compose screens.
     */
    private String notice_type; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bulletin);
        
        notice_type = getIntent().getStringExtra("notice_type"); 
        
        // init must run before getData because the load callback uses lv.
        init();
        
        if ("1".equals(notice_type)) {
        	changeTitle("我的公告", "发公告");
        }else {
        	changeTitle("二手闲置", "发公告");
        }
        setOnBackListener();

        Tools.showDialog(this, "正在加载...");
        
        getData(index);
    }

    /**
     * Only pindex goes into the request; the callback chooses between replacing and appending by
     * reading the index field, so callers set index before calling, as the pull-down and result
     * handlers do.
     */
    private void getData(int pindex) {
        // A fresh map is assigned to the shared params field on each call; the delete handler
        // reuses the same field.
        params = new HashMap<>();
        params.put("user_id", PreferencesUtils.getString(MyBulletinActivity.this, "user_id"));
        params.put("pindex", pindex);
        params.put("notice_type", notice_type);

        new UpdateTask(MyBulletinActivity.this, HttpIP.uGetNoticeList,
                new UpdateTask.TaskCallBack() {

                    @Override
                    public void onFinally(JSONObject obj) {
                        Tools.closeDialog();
                        // Ends the pull-to-refresh animation as well as closing the loading dialog
                        // shown by the callers.
                        lv.onRefreshComplete();
                    }

                    @Override
                    public void doTask(JSONObject obj) {
                        Gson gson = new Gson();
                        BulletinData data = gson.fromJson(obj.toString(), BulletinData.class);

                        // Example: the first load sends pindex 1, so the list is cleared, refilled
                        // and given a new adapter, and index becomes 2; a pull-up then sends 2,
                        // appends, only notifies the adapter, and leaves index at 3.
                        if (index == 1) {
                            list.clear();
                        }

                        list.addAll(data.getInfo());

                        if (index == 1) {
                            adapter = new BulletinAdapter(MyBulletinActivity.this, list, R.layout.item_message_list);
                            lv.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        index++;
                    }
                }).execute(params);
    }

    @Override
    public void init() {
    	super.init();
    	
        lv = (PullToRefreshListView) this.findViewById(R.id.lv_my_bulletin_list);
        // BOTH enables the pull-down gesture (reload) and the pull-up gesture (next page).
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        // The hint view shows in place of the list while it has no items.
        lv.setEmptyView(findView(R.id.tv_my_bulletin_hint));
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Formatted at each pull, so both handlers show the time of that pull.
            String label() { return DateUtils.formatDateTime(MyBulletinActivity.this,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL); }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                ILoadingLayout startLables = refreshView
                        .getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label());

                // Resetting before the request makes the callback clear the list and start again
                // from page 1.
                index = 1;
                getData(index);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                ILoadingLayout startLables = refreshView
                        .getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label());

                // index already holds the page after the last one loaded, so no increment is
                // needed here.
                getData(index);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("短按", position + "");
                
                Intent intent = new Intent(MyBulletinActivity.this, GonggaoDetailActivity.class);
                // The clicked position is one higher than the list entry it maps to, so position 1
                // opens list entry 0.
                intent.putExtra("notice_id", list.get(position - 1).getId());
                intent.putExtra("notice_type", notice_type);
                startActivity(intent);
            }
        });

        // The long-press listener goes on the inner ListView from getRefreshableView and returns
        // true, which consumes the press so no click follows it.
        lv.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("长按", position + "");
                // Passes the list index already shifted down by one, so showdialog uses it as-is.
                showdialog(position - 1);
                return true;
            }
        });
        
        tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyBulletinActivity.this, AnnouncementActivity.class);
				intent.putExtra("notice_type", notice_type);
				// Request code 0x12 is shared with the edit action in showdialog, so
				// onActivityResult handles results from both the same way.
				startActivityForResult(intent, 0x12);
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// On result 0x66 the list is reloaded from page 1 behind a loading dialog.
    	if (requestCode == 0x12 && resultCode == 0x66) {
			Tools.showDialog(this, "正在加载...");
			
			index = 1;
			getData(index);
		}
    	// On result 0x6 this screen hands the same code to its own caller and closes, passing it
    	// one level further up.
    	if (requestCode == 0x12 && resultCode == 0x6) {
			setResult(0x6);
			finish();
		}
    }

    /**
     * 弹出一个自定义的dialog
     *
     * @param position
     */
    public void showdialog(final int position) {
        // 在原先的activity中new一个自定义的dialog
        View view = View.inflate(MyBulletinActivity.this, R.layout.mybulletin_custom_dialog, null);
        view.setBackgroundResource(R.drawable.conner);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The content view and width are applied to the window after show(), which puts the
        // inflated layout in place of the dialog's default content.
        dialog.show();

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
        // Width is fixed at 280 dip, converted to pixels by CommonUtil.dip2px.
        ps.width = CommonUtil.dip2px(MyBulletinActivity.this, 280);
        dialog.getWindow().setAttributes(ps);

        TextView btn_edit = (TextView) view.findViewById(R.id.tv_mybulletin_edit);
        btn_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MyBulletinActivity.this, AnnouncementActivity.class);
                intent.putExtra("title", "编辑公告");
                // The selected BulletinInfo itself goes in the "data" extra, with a title that
                // opens the compose screen for editing.
                intent.putExtra("data", list.get(position));
                startActivityForResult(intent, 0x12);
            }
        });

        TextView btn_delete = (TextView) view.findViewById(R.id.tv_mybulletin_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	
            	Tools.showDialog(MyBulletinActivity.this, "正在提交...");
                params = new HashMap<>();
                params.put("user_id", PreferencesUtils.getString(MyBulletinActivity.this, "user_id"));
                // position was captured at long-press time and indexes the list as it was then.
                params.put("notice_id", list.get(position).getId());

                new UpdateTask(MyBulletinActivity.this, HttpIP.delNotice,
                        new UpdateTask.TaskCallBack() {

                            @Override
                            public void onFinally(JSONObject obj) {
                                Tools.closeDialog();
                            }

                            @Override
                            public void doTask(JSONObject obj) {
                            	// Removal happens only in the response callback, so the row stays
                            	// visible until the server call is handled.
                            	list.remove(position);
                            	adapter.notifyDataSetChanged();
                            }
                        }).execute(params);
            }
        });
    }


}
