/*
 * Tests the "me" tab of MainActivity in three states. Logged out, the top button asks to log in,
 * and rows that need an account show a confirm dialog that leads to login, while the open-shop row
 * goes straight through. Logged in, the button shows the user's name, the saved def_addr appears,
 * and each row starts its own screen with the expected extras. Finally, clearing isLogin while the
 * activity is stopped, then restarting it, returns the tab to the logged-out look. opens clicks a
 * view and reads back the Intent that click started.
 */
package com.selnolin.fragment;

import android.app.AlertDialog;
import android.content.Intent;

import com.selnolin.TestServer;
import com.selnolin.activity.LoginActivity;
import com.selnolin.activity.MainActivity;
import com.selnolin.activity.MainActivityTest;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CenterFragmentTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/** Clicks the view and returns the Intent it sent, checking the screen's class name. */
	private static Intent opens(MainActivity a, int id, String screen) {
		// getNextStartedActivity removes the Intent from the shadow's queue, so each call sees
		// only what this click started. A click that starts nothing yields null and fails at
		// getComponent.
		a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.selnolin.activity." + screen, i.getComponent().getClassName());
		return i;
	}

	@Test
	public void loggedOutShowsLoginButtonAndRowsAskToLogIn() {
		MainActivity a = MainActivityTest.start();
		// The tab is switched by clicking its radio button before any of its views are read.
		a.findViewById(R.id.rb_main_bt4).performClick();
		assertEquals("登录/注册", text(a, R.id.btn_center_login));
		opens(a, R.id.btn_center_login, "LoginActivity");
		opens(a, R.id.ll_center_kaidian, "SliderDetailActivity");
		a.findViewById(R.id.ll_center_lingshou).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录，确定要登录吗？", shadowOf(ask).getMessage().toString());
		// Pressing the dialog's positive button is what leads to login. idle runs pending
		// main-looper work before the started Intent is checked.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		started(a, LoginActivity.class);
	}

	@Test
	public void loggedInShowsProfileAndEachRowOpensItsScreen() throws Exception {
		login("13900004001");
		// def_addr is stored before the activity is built, so the tab finds it when it first
		// shows.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "def_addr", "四川省成都市武侯区玉林社区");
		MainActivity a = MainActivityTest.start();
		a.findViewById(R.id.rb_main_bt4).performClick();
		// The expected name carries the last four digits of the login number, 4001.
		assertEquals("用户4001", text(a, R.id.btn_center_login));
		assertEquals("四川省成都市武侯区玉林社区", text(a, R.id.tv_center_addr));

		opens(a, R.id.ll_center_lingshou, "DingdanLingshouActivity");
		opens(a, R.id.ll_center_service, "DingdanServiceActivity");
		opens(a, R.id.ll_center_dianpu, "DianpuCollectActivity");
		opens(a, R.id.ll_center_shangpin, "ShangpinCollectActivity");
		opens(a, R.id.ll_center_shoppingcar, "ShoppingCartActivity");
		// The address screen must get isCenter true. The two bulletin rows share
		// MyBulletinActivity and are told apart only by notice_type "1" and "4".
		assertTrue(opens(a, R.id.ll_center_shouhuo, "AddressActivity").getBooleanExtra("isCenter", false));
		opens(a, R.id.ll_center_shequ, "CommunityAddressActivity");
		assertEquals("1", opens(a, R.id.ll_center_gonggao, "MyBulletinActivity").getStringExtra("notice_type"));
		assertEquals("4", opens(a, R.id.ll_center_second, "MyBulletinActivity").getStringExtra("notice_type"));
		opens(a, R.id.ll_center_setting, "SettingActivity");
		opens(a, R.id.fl_center_xiaoxi, "MessageActivity");
		opens(a, R.id.iv_center_img, "AccountActivity");
		// Views from the home tab are clicked too, while the "me" tab is shown. The test expects
		// the activity to still find and dispatch them.
		opens(a, R.id.iv_main_img, "HouseKeeperActivity");
		opens(a, R.id.fl_fragment_jingxuan_xiaoxi, "MessageActivity");
		opens(a, R.id.tv_fragment_jingxuan_jinzhu, "SliderDetailActivity");
		opens(a, R.id.tv_fragment_jingxuan_weidian, "SliderDetailActivity");
	}

	@Test
	public void aLogoutElsewhereTakesTheAddressOffOnReturn() throws Exception {
		login("13900004002", "1");
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "def_addr", "四川省成都市武侯区玉林社区");
		// The controller is kept so the same activity instance can be paused, stopped, restarted
		// and resumed.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		mc.get().findViewById(R.id.rb_main_bt4).performClick();
		assertEquals("四川省成都市武侯区玉林社区", text(mc.get(), R.id.tv_center_addr));
		mc.pause().stop();
		// The flag is changed only while the activity is stopped, so only the restart and resume
		// path can notice it. The tab must then show the login label and an empty address.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isLogin", false); // as settings' logout does
		mc.restart().resume();
		mc.get().findViewById(R.id.rb_main_bt4).performClick();
		assertEquals("登录/注册", text(mc.get(), R.id.btn_center_login));
		assertEquals("", text(mc.get(), R.id.tv_center_addr));
	}
}
