/*
 * Robolectric tests of the IM messaging flow, driven through RongIM. MainActivity connects on a
 * logged-in start and sets the static `MainActivity.isConnected`, which each test clears first.
 * Incoming messages raise both unread badges and the `message_count` preference. Opening a
 * conversation from MessageActivity's list lowers them again. A chat started from a shop page
 * later shows up in that list.
 */
package com.selnolin.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Connecting the IM on a logged-in start, the unread badges, chatting and the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/**
	 * Created for each test instance; used where a Context is needed outside any activity.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The badge's number, or null while it is hidden. */
	private static String badge(MainActivity m, int id) {
		TextView tv = m.findViewById(id);
		// A badge counts as hidden unless its visibility is VISIBLE, so INVISIBLE and GONE both
		// give null.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	/** Opens the conversation list row showing name, which marks that conversation read. */
	private static void openRow(MessageActivity list, String name) {
		// Waits until the row text appears, because the list fills asynchronously.
		TestServer.waitFor(() -> TestServer.texts(list).contains(name));
		ListView lv = list.findViewById(R.id.rc_list);
		// Only the rows currently laid out are searched, so the row must be among the list's
		// visible children.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (TestServer.texts(lv.getChildAt(i)).contains(name)) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				break;
			}
		// The click starts ConversationActivity; opening it is what marks the conversation read.
		next(list, ConversationActivity.class);
		idle();
	}

	@Test
	public void loggedInStartConnectsAndCountsUnreadOnBothBadges() throws Exception {
		// Logs in with community "1" and returns the user id.
		String uid = login("13900012001", "1");
		// The flag is static, so an earlier test can leave it true; clearing it makes the
		// assertion below prove a fresh connect.
		MainActivity.isConnected = false;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		// Lets the connect callback run on the main looper.
		idle();
		assertTrue(MainActivity.isConnected);
		assertEquals("用户2001", RongIM.getInstance().getUserInfo(uid).getName());
		assertNull(badge(m, R.id.tv_fragment_jingxuan_xiaoxi));

		// One message from 7101 shows 1 on the home badge and stores 1 as message_count.
		RongIM.getInstance().receiveMessage("7101", "今天有新鲜牛奶");
		idle();
		assertEquals("1", badge(m, R.id.tv_fragment_jingxuan_xiaoxi));
		assertEquals(1, PreferencesUtils.getInt(m, "message_count"));
		// The "me" tab's badge shows the same count once that tab is open.
		m.findViewById(R.id.rb_main_bt4).performClick();
		idle();
		assertEquals("1", badge(m, R.id.tv_center_xiaoxi));
		RongIM.getInstance().receiveMessage("7102", "水果到了");
		idle();
		assertEquals("2", badge(m, R.id.tv_fragment_jingxuan_xiaoxi));
		assertEquals("2", badge(m, R.id.tv_center_xiaoxi));

		m.findViewById(R.id.fl_center_xiaoxi).performClick();
		MessageActivity list = next(m, MessageActivity.class);
		// Opening the first conversation brings the count from 2 to 1; opening the second hides
		// both badges and stores 0.
		openRow(list, "邻里24小时便利店");
		assertEquals("1", badge(m, R.id.tv_center_xiaoxi));
		openRow(list, "鲜果园");
		assertNull(badge(m, R.id.tv_fragment_jingxuan_xiaoxi));
		assertNull(badge(m, R.id.tv_center_xiaoxi));
		assertEquals(0, PreferencesUtils.getInt(m, "message_count"));

		// Disconnecting clears the flag, and taking the screen through restart and resume connects
		// it again.
		RongIM.getInstance().disconnect();
		assertFalse(MainActivity.isConnected);
		c.pause().stop().restart().start().resume();
		idle();
		assertTrue(MainActivity.isConnected);
	}

	@Test
	public void emptyTokenIsRefused() throws Exception {
		login("13900012002", "1");
		MainActivity.isConnected = false;
		// An empty token is answered with the Token错误 toast and no connection.
		PreferencesUtils.putString(app, "token", "");
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertEquals("Token错误", ShadowToast.getTextOfLatestToast());
		assertFalse(MainActivity.isConnected);
	}

	@Test
	public void chatFromAShopIsKeptAndListedWithTheHousekeeper() throws Exception {
		login("13900012003", "1");
		MainActivity.isConnected = false;
		// The shop page is opened the way the shop list does it, with the shop's chat user 7104
		// and chat allowed.
		ShangJiaActivity shop = Robolectric.buildActivity(ShangJiaActivity.class, new Intent(app, ShangJiaActivity.class)
				.putExtra("title", "好帮手家政").putExtra("shop_id", "104").putExtra("shop_user_id", "7104").putExtra("is_open_chat", "1")).setup().get();
		// the page's buttons act once the shop's details have arrived
		TestServer.waitFor(() -> text(shop, R.id.tv_shang_jia_addr).length() > 0);
		// The 联系 button starts a conversation whose targetId is the shop's chat user.
		shop.findViewById(R.id.tv_shang_jia_lianxi).performClick();
		ConversationActivity chat = next(shop, ConversationActivity.class);
		assertEquals("7104", chat.getIntent().getData().getQueryParameter("targetId"));
		assertTrue(TestServer.texts(chat).contains("好帮手家政"));
		((EditText) chat.findViewById(R.id.rc_input)).setText("周六上午能上门打扫吗");
		chat.findViewById(R.id.rc_send).performClick();
		idle();
		// A message from mzsq8001 is listed under the community's housekeeper name, 玉林社区管家.
		RongIM.getInstance().receiveMessage("mzsq8001", "本周六停水");

		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The home tab's message frame opens MessageActivity too.
		m.findViewById(R.id.fl_fragment_jingxuan_xiaoxi).performClick();
		MessageActivity list = next(m, MessageActivity.class);
		TestServer.waitFor(() -> TestServer.texts(list).containsAll(Arrays.asList(
				"玉林社区管家", "好帮手家政", "周六上午能上门打扫吗")));
	}
}
