/*
 * Drives the service-booking flow end to end: each test logs a user in, opens shop 104's page,
 * checks two service items and submits, which reaches the confirm screen, then presses that
 * screen's buttons and reads the resulting order back from the test server. The helpers must run
 * in the order login, shop, confirm. confirm clicks grid children that shop waits for, and the
 * confirm screen shows the default address that login copies into preferences. newestOrder reads
 * element 0 of the first page of status-4 orders, so it only works after an order has been
 * submitted.
 */
package com.selnolin.activity;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

import kankan.wheel.widget.WheelView;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Booking a service from its shop's page, then the cash-on-delivery page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // on the default 470dp screen the shop page's item grid gets no height
public class DingdanConfirmSActivityTest {
	static {
		// A static initializer runs once, when the class loads, so this call always comes before
		// any test method or helper.
		TestServer.ensure();
	}

	/**
	 * JUnit runs this after every test in the class, whether the test passed or failed.
	 */
	@After
	public void settle() {
		TestServer.settle();
	}

	/** A user logged in (community 1), with a default address kept as LoginActivity keeps it when withAddress; its id. */
	static String login(String mobile, boolean withAddress) throws Exception {
		String uid = TestServer.login(mobile, "1");
		Context c = RuntimeEnvironment.getApplication();
		// Only with an address does the server hold one and do preferences carry its id; the
		// no-address test relies on skipping both.
		if (withAddress) {
			String id = call("updAddress", "user_id", uid, "real_name", "赵六", "mobile", mobile, "address", "玉林路8号", "house_number", "2-301")
					.getJSONObject("info").getString("id");
			// Keys and values alternate in this array, and the loop steps by two, so the array
			// must keep an even length.
			String[] kv = {"addr_id", id, "def_name", "赵六", "def_tel", mobile, "def_addr", "玉林路8号", "def_house", "2-301"};
			for (int i = 0; i < kv.length; i += 2) PreferencesUtils.putString(c, kv[i], kv[i + 1]);
		}
		return uid;
	}

	/** 好帮手家政's page as the shop lists open it. */
	static ShangJiaActivity shop() {
		// shop_user_id 7104 is what the chat buttons later send as targetId, as the first test
		// asserts.
		Intent in = new Intent().putExtra("title", "好帮手家政").putExtra("shop_id", "104").putExtra("shop_user_id", "7104").putExtra("is_open_chat", "1");
		ShangJiaActivity shop = Robolectric.buildActivity(ShangJiaActivity.class, in).setup().get();
		GridView gv = shop.findViewById(R.id.gv_shang_jia_items);
		// confirm clicks children 0 and 2, so all four item cells must be laid out before it runs.
		TestServer.waitFor(() -> gv.getChildCount() == 4);
		return shop;
	}

	/** Checks items 1 and 3, books, and opens the confirm screen. */
	static DingdanConfirmSActivity confirm(ShangJiaActivity shop, String memo) {
		GridView gv = shop.findViewById(R.id.gv_shang_jia_items);
		// Positions 0 and 2 pick the first and third items; the confirm screen then shows both
		// names joined by a comma.
		gv.getChildAt(0).performClick();
		gv.getChildAt(2).performClick();
		((TextView) shop.findViewById(R.id.et_shang_jia_memo)).setText(memo);
		shop.findViewById(R.id.btn_shang_jia_submit).performClick();
		return next(shop, DingdanConfirmSActivity.class);
	}

	static JSONObject newestOrder(String uid) throws Exception {
		// Status 4 and page 1 select the first page of the user's service orders; getJSONObject(0)
		// throws if that page is empty.
		return call("myServeOrderList", "user_id", uid, "status", 4, "pindex", 1).getJSONArray("info").getJSONObject(0);
	}

	@Test
	public void bookingWithPickedAddressChatCallAndMemoOpensCashDelivery() throws Exception {
		String uid = login("13900008001", true);
		// This second address exists only on the server, so the confirm screen still opens on the
		// default one; it is the one picked later, and its id must end up on the order.
		String other = call("updAddress", "user_id", uid, "real_name", "钱七", "mobile", "13900008099", "address", "芳草街1号",
				"house_number", "5-502").getJSONObject("info").getString("id");
		DingdanConfirmSActivity c = confirm(shop(), "带工具");
		ShadowActivity sc = shadowOf(c);
		// Texts 2 to 8 of the screen, in view order: the address fields, the shop name, the two
		// button labels and the joined item names.
		assertEquals("[赵六, 13900008001, 玉林路8号2-301, 好帮手家政, 咨询, 电话, 日常保洁(2小时),擦玻璃]",
				TestServer.texts(c).subList(2, 9).toString());
		assertEquals("立即上门", text(c, R.id.tv_dingdan_confirm_s_ddate));
		assertEquals("带工具", text(c, R.id.et_dingdan_confirm_s_beizhu));

		c.findViewById(R.id.iv_dingdan_confirm_s_zixun).performClick();
		// The chat button's intent carries the shop_user_id extra as its targetId query parameter.
		assertEquals("7104", sc.getNextStartedActivity().getData().getQueryParameter("targetId"));
		c.findViewById(R.id.iv_dingdan_confirm_s_tel).performClick();
		assertEquals("tel:028-85551104", sc.getNextStartedActivity().getDataString());

		c.findViewById(R.id.ll_dingdan_confirm_s_addr).performClick();
		ShadowActivity.IntentForResult pick = sc.getNextStartedActivityForResult();
		// The picker is built by hand from the intent that was started for a result, so its answer
		// must be handed back with receiveResult below.
		AddressActivity addr = Robolectric.buildActivity(AddressActivity.class, pick.intent).setup().get();
		ListView alv = ((PullToRefreshListView) addr.findViewById(R.id.lv_address_list)).getRefreshableView();
		// A count of 3 means the list's extra row plus the two addresses; position 2 is therefore
		// the address added second.
		TestServer.waitFor(() -> alv.getAdapter() != null && alv.getAdapter().getCount() == 3);
		alv.performItemClick(null, 2, 0);
		assertTrue(addr.isFinishing());
		sc.receiveResult(pick.intent, shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
		assertEquals("钱七 芳草街1号5-502", text(c, R.id.tv_dingdan_confirm_s_pname) + " " + text(c, R.id.tv_dingdan_confirm_s_addr));

		((TextView) c.findViewById(R.id.et_dingdan_confirm_s_beizhu)).setText("带工具，下午来");
		c.findViewById(R.id.btn_dingdan_confirm_s_submit).performClick();
		TestServer.waitFor(c::isFinishing);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		started(c, CashDeliverySActivity.class);
		JSONObject o = newestOrder(uid);
		// The order keeps the memo typed on the confirm screen, not the one typed on the shop
		// page, and keeps the id of the picked address.
		assertEquals("2 104 带工具，下午来 立即上门 " + other, o.getString("status") + " " + o.getString("shop_id") + " " + o.getString("memo") + " "
				+ o.getString("send_time") + " " + o.getJSONObject("delivery_address").getString("id"));
		assertEquals("擦玻璃", o.getJSONArray("items").getJSONObject(1).getString("item_name"));
	}

	@Test
	public void aBookedTimeIsShownAndSentAsTheVisitTime() throws Exception {
		String uid = login("13900008002", true);
		ShangJiaActivity shop = shop();
		// Choosing a visit time opens a popup with two wheels; day item 1 with time item 2 yields
		// tomorrow at 10:00, as built below.
		shop.findViewById(R.id.rb_shang_jia_yuyue).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) pw.getContentView().findViewById(R.id.wv_time_popu_day)).setCurrentItem(1);
		((WheelView) pw.getContentView().findViewById(R.id.wv_time_popu_time)).setCurrentItem(2);
		pw.getContentView().findViewById(R.id.tv_time_popu_sure).performClick();
		// The date is formatted the same way as the screen text: tomorrow's date plus the fixed
		// slot.
		String when = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS) + " 10:00";
		DingdanConfirmSActivity c = confirm(shop, "");
		assertEquals(when, text(c, R.id.tv_dingdan_confirm_s_ddate));
		// a memo typed only here is sent too
		((TextView) c.findViewById(R.id.et_dingdan_confirm_s_beizhu)).setText("洗衣机不脱水");
		c.findViewById(R.id.btn_dingdan_confirm_s_submit).performClick();
		TestServer.waitFor(c::isFinishing);
		JSONObject o = newestOrder(uid);
		assertEquals(when + " 洗衣机不脱水", o.getString("send_time") + " " + o.getString("memo"));
	}

	@Test
	public void withoutAnAddressNothingIsSubmitted() throws Exception {
		// No address in preferences, so submitting has to stop at the toast.
		String uid = login("13900008003", false);
		DingdanConfirmSActivity c = confirm(shop(), "");
		c.findViewById(R.id.btn_dingdan_confirm_s_submit).performClick();
		assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());
		// The server's list stays empty, so no booking call was made.
		assertEquals("[]", call("myServeOrderList", "user_id", uid, "status", 4, "pindex", 1).getJSONArray("info").toString());
	}

	@Test
	public void afterBookingOrdersOpenTheServiceOrdersAndHomeClosesTheStack() throws Exception {
		login("13900008004", true);
		// Pass 0 presses the orders link and pass 1 the home link; only the orders link starts
		// another screen.
		for (int home = 0; home < 2; home++) {
			ShangJiaActivity shop = shop();
			CashDeliverySActivity cash = Robolectric.buildActivity(CashDeliverySActivity.class).setup().get();
			cash.findViewById(home == 1 ? R.id.tv_cash_delivery_s_shouye : R.id.tv_cash_delivery_s_dingdan).performClick();
			Intent next = shadowOf(cash).getNextStartedActivity();
			assertEquals(home == 1 ? null : DingdanServiceActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
			// In both passes the shop page built at the start of the pass finishes along with the
			// cash page.
			assertTrue(cash.isFinishing() && shop.isFinishing());
		}
	}
}
