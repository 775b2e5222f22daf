/*
 * Hosts a four-tab home screen whose radio buttons swap fragments into one FrameLayout through a
 * FragmentPagerAdapter keyed by the buttons' view ids. It routes clicks from those screens to
 * other activities, and puts most of them behind the stored "isLogin" flag. When logged in, it
 * connects the IM client with the stored token and copies the unread private-message count into
 * badges on the first and fourth tabs. At startup it asks the server for the current version; on
 * any mismatch it offers to download an APK, check that the APK has this app's package name and
 * signatures, and pass it to the system installer. Two back presses in quick succession disconnect
 * IM and end the process.
 */
package com.selnolin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.selnolin.fragment.CenterFragment;
import com.selnolin.fragment.GongGaoFragment;
import com.selnolin.fragment.JingXuanFragment;
import com.selnolin.fragment.ShangJiaFragment;
import com.selnolin.muzhi_user.R;
import com.selnolin.receiver.CustomSendReceiver;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import io.rong.app.activity.UserContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Tab buttons; checking one runs onCheckedChanged, which puts that tab's fragment into
	 * mContainer.
	 */
	private RadioButton rb_jingxuan, rb_weishang, rb_gonggao, rb_wode;
	/**
	 * Container given to the adapter; fragments are added to it and looked up by a tag built from
	 * its id and the item id.
	 */
	private FrameLayout mContainer;

	/**
	 * Latest instances created by getItem; each stays null until its tab is first shown, and
	 * onRestart and the unread-count listener read them to reach the badge views.
	 */
	JingXuanFragment jingxuan;
	ShangJiaFragment shangjia;
	CenterFragment center;

	/**
	 * Set when the IM connect succeeds and cleared on exit; onRestart reconnects while it is
	 * false.
	 */
	public static boolean isConnected;

	/**
	 * No ViewPager drives this adapter. Callers pass a radio button id as the position, and with
	 * the default item id each fragment is tagged by that id, so instantiateItem reuses a fragment
	 * it finds and calls getItem only when none exists.
	 */
	private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Switches on view ids, not 0-based positions; any unknown id falls back to the first
			// tab.
			switch (position) {
			case R.id.rb_main_bt1:
				jingxuan = JingXuanFragment.instantiation();
				fragment = jingxuan;
				break;
			case R.id.rb_main_bt2:
				shangjia = ShangJiaFragment.instantiation();
				fragment = shangjia;
				break;
			case R.id.rb_main_bt3:
				fragment = GongGaoFragment.instantiation();
				break;
			case R.id.rb_main_bt4:
				center = CenterFragment.instantiation();
				fragment = center;
				break;
			default:
				jingxuan = JingXuanFragment.instantiation();
				fragment = jingxuan;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// One per tab button; the manual adapter calls in this class never read it.
			return 4;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Static flag shared with the receiver; onKeyDown clears it before the process exits.
		CustomSendReceiver.isAlive = true;

		init();
		// performClick checks the first tab, which fires onCheckedChanged and attaches its
		// fragment before anything else is shown.
		rb_jingxuan.performClick();

		if (PreferencesUtils.getBoolean(MainActivity.this, "isLogin")) {
			connect(PreferencesUtils.getString(MainActivity.this, "token"));
		} else {
			// With no login the stored badge count starts at zero and no IM connection is made.
			PreferencesUtils.putInt(this, "message_count", 0);
		}
	}

	private void init() {

		mContainer = (FrameLayout) findViewById(R.id.fl_main_fragment);
		rb_jingxuan = (RadioButton) findViewById(R.id.rb_main_bt1);
		rb_weishang = (RadioButton) findViewById(R.id.rb_main_bt2);
		rb_gonggao = (RadioButton) findViewById(R.id.rb_main_bt3);
		rb_wode = (RadioButton) findViewById(R.id.rb_main_bt4);

		rb_jingxuan.setOnCheckedChangeListener(this);
		rb_weishang.setOnCheckedChangeListener(this);
		rb_gonggao.setOnCheckedChangeListener(this);
		rb_wode.setOnCheckedChangeListener(this);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("terminal_type", 1);
		params.put("os_type", 1);
		// Sent so the server can answer with its current version; doTask compares the reply.
		params.put("current_version", Tools.getVersion(MainActivity.this));

		new UpdateTask(MainActivity.this, HttpIP.version, new UpdateTask.TaskCallBack() {
			@Override
			public void onFinally(JSONObject obj) {
			}

			@Override
			public void doTask(JSONObject obj) {
				try {
					String url = obj.getJSONObject("info").getString("url");

					String code = obj.getJSONObject("info").getString("version");
					// Plain string inequality, so any difference, newer or older, offers the
					// update: an installed "1.2" against a server "1.1" still shows the dialog.
					if (!code.equals(Tools.getVersion(MainActivity.this))) {
						showUpdateDialog(true, url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute(params);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch also fires this for the button being unchecked; only the newly checked
		// button acts.
		if (isChecked) {
			if (!PreferencesUtils.getBoolean(MainActivity.this, "isLogin", false)) {
				// Without login the third tab opens the login screen instead of loading its
				// fragment; the other tabs load normally.
				if (buttonView.getId() == R.id.rb_main_bt3) {
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Fragment fragemnt = (Fragment) mFragmentPagerAdapter
							.instantiateItem(mContainer, buttonView.getId());

					// Position 0 is passed whatever the tab; the fragment argument is what becomes
					// primary.
					mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragemnt);
					// Commits the transaction that instantiateItem started; without it the
					// fragment is never added.
					mFragmentPagerAdapter.finishUpdate(mContainer);
				}
			} else {
				Fragment fragemnt = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer,
						buttonView.getId());

				mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragemnt);
		
				mFragmentPagerAdapter.finishUpdate(mContainer);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return while logged out, both badges are hidden and the home tab is checked, which
		// goes through onCheckedChanged.
		if (!PreferencesUtils.getBoolean(this, "isLogin", false)) {
			if (jingxuan != null) {
				jingxuan.getView().findViewById(R.id.tv_fragment_jingxuan_xiaoxi)
						.setVisibility(View.INVISIBLE);
			}

			if (center != null) {
				center.getView().findViewById(R.id.tv_center_xiaoxi)
						.setVisibility(View.INVISIBLE);
			}

			rb_jingxuan.setChecked(true);

		} else {
			// The fourth and third tabs go through the adapter again, so their fragment is
			// attached and marked primary once more.
			if (rb_wode.isChecked()) {
				Fragment fragemnt = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer,
						R.id.rb_main_bt4);
				mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragemnt);
				mFragmentPagerAdapter.finishUpdate(mContainer);
			}

			if (rb_gonggao.isChecked()) {
				Fragment fragemnt = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer,
						R.id.rb_main_bt3);
				mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragemnt);
				mFragmentPagerAdapter.finishUpdate(mContainer);
			}

			// The first two tabs only get their menu visibility restored; they do not go through
			// the adapter again.
			if (rb_jingxuan.isChecked()) {
				if (jingxuan != null) {
					jingxuan.setMenuVisibility(true);
				}
			}

			if (rb_weishang.isChecked()) {
				if (shangjia != null) {
					shangjia.setMenuVisibility(true);
				}
			}

			// Covers a connect that failed or never ran, for example when onCreate found no login.
			if (!isConnected) {
				connect(PreferencesUtils.getString(this, "token"));
			}
		}
	}

	/**
	 * Dispatches on view id in two passes: the first switch handles views open to everyone, and
	 * its default shows a login prompt to a logged-out user and returns. Only after that does the
	 * second switch open the member screens.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		// A logged-in user gets no action here; this id matches nothing in the second switch.
		case R.id.btn_center_login:
			if (!PreferencesUtils.getBoolean(MainActivity.this, "isLogin", false)) {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_center_kaidian:
			Intent intent = new Intent(MainActivity.this, SliderDetailActivity.class);
			intent.putExtra("url", "http://shop.example/ruzhu.html");
			intent.putExtra("title", "我要开店");
			intent.putExtra("is_url", true);
			startActivity(intent);
			break;
		case R.id.tv_fragment_jingxuan_jinzhu:
			intent = new Intent(MainActivity.this, SliderDetailActivity.class);
			intent.putExtra("url", "http://shop.example/ruzhu.html");
			intent.putExtra("title", "商家进驻");
			intent.putExtra("is_url", true);
			startActivity(intent);
			break;
		case R.id.tv_fragment_jingxuan_weidian:
			intent = new Intent(MainActivity.this, SliderDetailActivity.class);
			intent.putExtra("url", "http://shop.example/ruzhu.html");
			intent.putExtra("title", "我要开微店");
			intent.putExtra("is_url", true);
			startActivity(intent);
			break;
		default:
			// Any id not listed above, including ids that no case handles, requires login first.
			if (!PreferencesUtils.getBoolean(MainActivity.this, "isLogin", false)) {
				Tools.showDialog(MainActivity.this, "请先登录，确定要登录吗？",
						new Tools.MsgCallBack() {

							@Override
							public void doTask() {
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);

								 startActivity(intent);
							}

						});

				return;
			}
			break;
		}

		Intent intent;
		switch (v.getId()) {
		case R.id.ll_center_lingshou: // 我的零售订单
			intent = new Intent(MainActivity.this, DingdanLingshouActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_center_service: // 我的服务
			intent = new Intent(MainActivity.this, DingdanServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_center_dianpu: // 店铺收藏
			intent = new Intent(MainActivity.this, DianpuCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_center_shangpin: // 商品收藏
			intent = new Intent(MainActivity.this, ShangpinCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_center_shoppingcar: // 购物车
			intent = new Intent(MainActivity.this, ShoppingCartActivity.class);
			// Request code 10 is shared by cart, settings and both bulletin screens;
			// onActivityResult checks it.
			startActivityForResult(intent, 10);
			break;
		case R.id.ll_center_shouhuo: // 收货地址
			intent = new Intent(MainActivity.this, AddressActivity.class);
			intent.putExtra("isCenter", true);
			startActivity(intent);
			break;
		case R.id.ll_center_shequ:
			intent = new Intent(MainActivity.this, CommunityAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_center_setting: // 设置
			intent = new Intent(MainActivity.this, SettingActivity.class);
			startActivityForResult(intent, 10);
			break;
		case R.id.fl_fragment_jingxuan_xiaoxi:
		case R.id.fl_center_xiaoxi:
			intent = new Intent(MainActivity.this, MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_center_gonggao:
			intent = new Intent(MainActivity.this, MyBulletinActivity.class);
			// MyBulletinActivity is opened with notice_type "1" here and "4" in the next case.
			intent.putExtra("notice_type", "1");
			startActivityForResult(intent, 10);
			break;
		case R.id.ll_center_second:
			intent = new Intent(MainActivity.this, MyBulletinActivity.class);
			intent.putExtra("notice_type", "4");
			startActivityForResult(intent, 10);
			break;
		case R.id.iv_main_img:
			intent = new Intent(MainActivity.this, HouseKeeperActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_center_img:
			intent = new Intent(MainActivity.this, AccountActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 6 from any of those screens sends the user back to the first tab.
		if (requestCode == 10 && resultCode == 6) {
			rb_jingxuan.performClick();
		}
	}

	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press always
	 * show it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms stores 10000; a press at 11500 gives 1500, not over
			// 2000, so the app exits, while a press at 12500 would show the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				CommonUtil.showToask(getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				// Shared flags are cleared and IM disconnected before finish and System.exit(0)
				// end the process.
				isConnected = false;
				CustomSendReceiver.isAlive = false;

				RongIM.getInstance().disconnect();
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Connects with the stored token; results surface only as toasts or through isConnected.
	 */
	private void connect(String token) {

		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onTokenIncorrect() {
				CommonUtil.showToask(getApplicationContext(), "Token错误");
			}

			@Override
			public void onSuccess(String userid) {
				// Lets onRestart skip reconnecting.
				isConnected = true;

				UserContext.init(MainActivity.this);
				UserContext.getInstance().setConnectionStatusListener();

				RongIM.getInstance().setMessageAttachedUserInfo(true);
				// The provider answers with the locally stored profile (user_id, nick_name,
				// avatar) when this user's own id is asked for, and has no answer for anyone else.
				RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
					@Override
					public UserInfo getUserInfo(String userId) {
						if (!userId.equals(PreferencesUtils.getString(MainActivity.this, "user_id"))) return null;
						return new UserInfo(PreferencesUtils.getString(MainActivity.this,
								"user_id"), PreferencesUtils.getString(MainActivity.this,
								"nick_name"), Uri.parse(PreferencesUtils.getString(
								MainActivity.this, "avatar")));
					}
				}, true);

				// Unread counts are watched only for private conversations.
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadCountListener,
						Conversation.ConversationType.PRIVATE);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				CommonUtil.showToask(getApplicationContext(), "通讯连接失败");
			}
		});
	}

	/**
	 * Receives the total unread count and copies it into the badge views and the "message_count"
	 * preference.
	 */
	RongIM.OnReceiveUnreadCountChangedListener unreadCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {

		@Override
		public void onMessageIncreased(int count) {

			// Zero hides both badges; any other count shows as text, so 3 shows "3".
			if (count == 0) {
				if (jingxuan != null) {
					jingxuan.getView().findViewById(R.id.tv_fragment_jingxuan_xiaoxi)
							.setVisibility(View.INVISIBLE);
				}

				if (center != null) {
					center.getView().findViewById(R.id.tv_center_xiaoxi)
							.setVisibility(View.INVISIBLE);
				}
			} else {

				if (jingxuan != null) {
					jingxuan.getView().findViewById(R.id.tv_fragment_jingxuan_xiaoxi)
							.setVisibility(View.VISIBLE);
					((TextView) jingxuan.getView()
							.findViewById(R.id.tv_fragment_jingxuan_xiaoxi)).setText(count
							+ "");
				}

				if (center != null) {
					center.getView().findViewById(R.id.tv_center_xiaoxi)
							.setVisibility(View.VISIBLE);
					((TextView) center.getView().findViewById(R.id.tv_center_xiaoxi))
							.setText(count + "");
				}
			}

			// Stored even when neither fragment exists yet.
			PreferencesUtils.putInt(MainActivity.this, "message_count", count);
		}
	};

	
	@Override
	public void finish() {
		// Both flags default to false; the stored community is cleared and push stopped only when
		// "isLogin" is off and "isLogined" is on.
		if (!PreferencesUtils.getBoolean(MainActivity.this, "isLogin", false) && PreferencesUtils.getBoolean(MainActivity.this, "isLogined", false)) {
			PreferencesUtils.putString(MainActivity.this, "community", "");
			JPushInterface.stopPush(getApplicationContext());
		}
		
		super.finish();
	}
	
	/**
	 * With isUpdate false only a message and the cancel button appear; the one caller here passes
	 * true.
	 */
	private void showUpdateDialog(boolean isUpdate, final String url_apk) {

		AlertDialog.Builder builer = new AlertDialog.Builder(MainActivity.this);

		if (isUpdate) {
			builer.setTitle("有新版本，是否更新？");

			builer.setMessage("新版本上线了，赶紧下载体验吧，有惊喜哦...");

			builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					downLoadApk(url_apk);
				}
			});

		} else {
			builer.setTitle("恭喜你！");
			builer.setMessage("当前为最新版本！！");
		}

		builer.setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * The progress dialog is created on the calling thread, then updated and dismissed from the
	 * worker thread below.
	 */
	protected void downLoadApk(final String path) {

		final ProgressDialog pd;
		pd = new ProgressDialog(MainActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在下载更新...");
		pd.show();

		// The download runs off the main thread. Exceptions are only printed; the dialog closes
		// whatever happens.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(path, pd);
					// Keeps the dialog up for three seconds after the download, before the
					// signature check.
					sleep(3000);
					// No file (no SD card), or an APK that is not signed like this app, is never
					// handed to the installer; the APK is deleted.
					if (file == null || !hasOwnSignature(file)) {
						if (file != null) file.delete();
						pd.dismiss();
						return;
					}
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Returns null when Tools.hasSdcard() is false. Otherwise it streams the URL to a fixed file
	 * on external storage, replacing any earlier copy, and reports the bytes read as progress.
	 */
	public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		if (Tools.hasSdcard()) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// getContentLength returns -1 when the server sends no length.
			pd.setMax(conn.getContentLength());

			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), "muzhi_user.apk");
			FileOutputStream fos = new FileOutputStream(file);

			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;

			while ((len = bis.read(buffer)) != -1) {

				fos.write(buffer, 0, len);
				total += len;

				// Progress is the running byte count; after three full 1024-byte reads it is 3072.
				pd.setProgress(total);
			}

			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	/**
	 * True only if the archive parses, has at least one signature, declares this app's package
	 * name, and its signature array equals the installed one element by element in the same order.
	 */
	private boolean hasOwnSignature(File file) throws Exception {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		return getPackageName().equals(archive.packageName)
				&& Arrays.equals(archive.signatures, own.signatures);
	}

	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// The file URI and APK MIME type hand the archive to the system package installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Builds a dialog from a custom layout with a rounded background, 200 dp wide.
	 */
	private void ShowDialog() {
		View view = View.inflate(this, R.layout.center_custom_dialog, null);
		view.setBackgroundResource(R.drawable.conner);

		Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The content is set after show() so it replaces what the AlertDialog sets up when it is
		// first shown.
		dialog.getWindow().setContentView(view);

		WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
		ps.width = CommonUtil.dip2px(this, 200);
		dialog.getWindow().setAttributes(ps);
	}



}
