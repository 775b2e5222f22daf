/*
 * Covers the service order list: its tabs, the buttons each row shows for its status, and how the
 * list reloads after an action. order creates a booking at shop 104 on the server with the address
 * id that login stored, then moves it to the wanted status. rows waits for a count plus one extra
 * row, and row builds a fresh view past that extra row. act and review drive a row's dialog and
 * the review screen. Tests then compare the screen with myServeOrderDetail.
 */
package com.selnolin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.*;

import java.util.*;

import static com.selnolin.TestServer.*;
import static com.selnolin.activity.DingdanConfirmSActivityTest.login;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The service orders, their tabs, each row's buttons and the list after an action. */
@RunWith(RobolectricTestRunner.class)
public class DingdanServiceActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/** A booking made on the server, brought to status by the shop (/_step) and the user; its sub_order_no. */
	static String order(String uid, int status) throws Exception {
		// Reads addr_id from preferences, so login(..., true) must have run first.
		JSONObject o = call("serveShopSubmit", "user_id", uid, "address_id", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "addr_id"),
				"shop_id", "104", "serve_item", "401,403", "delivery_time", 1, "memo", "m").getJSONObject("info");
		String sub = o.getString("sub_order_no");
		// Worked steps: status 2 gets no _step, 3 gets one, 4 and 5 get two each, and 6 gets none;
		// 5 is then finished and 6 is cancelled straight from status 2.
		for (int s = 2; s < Math.min(status, 4) && status < 6; s++) call("_step", "sub_order_no", sub);
		if (status == 5) call("finishOrder", "user_id", uid, "sub_order_no", sub, "order_no", o.getString("order_no"));
		if (status == 6) call("cancelOrder", "user_id", uid, "order_no", o.getString("order_no"));
		return sub;
	}

	static JSONObject detail(String uid, String sub) throws Exception {
		return call("myServeOrderDetail", "user_id", uid, "sub_order_id", sub).getJSONArray("info").getJSONObject(0);
	}

	static DingdanServiceActivity open() {
		return Robolectric.buildActivity(DingdanServiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), DingdanServiceActivity.class)).setup().get();
	}

	static ListView list(DingdanServiceActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_dingdan_service_list)).getRefreshableView();
	}

	/** Waits for n orders (+ the list's header row). */
	static ListView rows(DingdanServiceActivity a, int n) {
		ListView lv = list(a);
		// The adapter count includes one extra row, hence n + 1.
		TestServer.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n + 1);
		return lv;
	}

	static View row(ListView lv, int i) {
		// i + 1 skips the extra row; a new view is built on each call, so clicks go through the
		// adapter's listeners, not through the view on screen.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	/** The row's status and its shown buttons. */
	static String shown(ListView lv, int i) {
		View r = row(lv, i);
		List<String> l = new ArrayList<>(TestServer.texts(r.findViewById(R.id.tv_dingdan_service_item_status)));
		l.addAll(TestServer.texts(r.findViewById(R.id.ll_dingdan_service_item_bt)));
		return l.toString();
	}

	/** Presses the row's right button, then 确定 (or 取消) in the confirm dialog; the dialog's question. */
	static String act(ListView lv, int i, boolean sure) {
		// The same right-hand button serves cancel, confirm receipt and delete, depending on the
		// row's status.
		row(lv, i).findViewById(R.id.btn_dingdan_service_item_cancle).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(sure ? R.id.tv_setting_dialog_sure : R.id.tv_setting_dialog_cancle).performClick();
		// Both choices must close the dialog; its title is still readable after closing.
		assertFalse(d.isShowing());
		return ((TextView) d.findViewById(R.id.tv_setting_dialog_title)).getText().toString();
	}

	/** Writes the review that host started and hands its answer back; the review screen's Intent. */
	static Intent review(android.app.Activity host) {
		ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
		WritePingjiaActivity w = Robolectric.buildActivity(WritePingjiaActivity.class, r.intent).setup().get();
		((TextView) w.findViewById(R.id.et_write_pingjia_content)).setText("准时");
		w.findViewById(R.id.btn_write_pingjia_submit).performClick();
		TestServer.waitFor(w::isFinishing);
		// The review screen is built by hand, so its result code is handed back to host here.
		shadowOf(host).receiveResult(r.intent, shadowOf(w).getResultCode(), null);
		return r.intent;
	}

	@Test
	public void serviceOrdersFromTheMeTabPageByPageWithChatCallAndStatus() throws Exception {
		String uid = login("13900008010", true);
		// first is the oldest of eleven orders, which puts it at position 11 once the second page
		// loads.
		String first = order(uid, 2);
		for (int i = 0; i < 10; i++) order(uid, 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_bt4).performClick();
		main.findViewById(R.id.ll_center_service).performClick();
		DingdanServiceActivity a = next(main, DingdanServiceActivity.class);
		ShadowActivity sa = shadowOf(a);
		PullToRefreshListView plv = a.findViewById(R.id.lv_dingdan_service_list);
		ListView lv = rows(a, 10);
		assertEquals("[好帮手家政, 未配送, 日常保洁(2小时),擦玻璃]", TestServer.texts(lv.getChildAt(1)).subList(0, 3).toString());
		row(lv, 0).findViewById(R.id.iv_dingdan_service_item_zixun).performClick();
		assertEquals("7104", sa.getNextStartedActivity().getData().getQueryParameter("targetId"));
		row(lv, 0).findViewById(R.id.iv_dingdan_service_item_tel).performClick();
		assertEquals("tel:028-85551104", sa.getNextStartedActivity().getDataString());

		plv.pullUpToRefresh();
		// Position 11 counts the extra row at 0, so it is the eleventh order.
		rows(a, 11).performItemClick(null, 11, 0);
		Intent st = started(a, DingdanStatusSActivity.class);
		assertEquals(first + " 好帮手家政", st.getStringExtra("sub_order_id") + " " + st.getStringExtra("title"));
		plv.pullDownToRefresh();
		rows(a, 10);
		// a tab picked while the next page still loads shows that tab's orders alone
		plv.pullUpToRefresh();
		a.findViewById(R.id.rb_dingdan_service_select_2).performClick();
		TestServer.settle();
		// A count of 1 is the extra row alone: every order is at status 2, none belong to tab 2,
		// and the late page is not appended.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void eachTabShowsItsStatusesWithTheirButtons() throws Exception {
		String uid = login("13900008011", true);
		// The status-5 order is reviewed at once, so it shows no review button later.
		call("addComment", "user_id", uid, "shop_id", "104", "sub_order_no", order(uid, 5), "content", "好", "score", 5);
		// One order each of status 6, 5, 4, 3 and 2, made newest last, so status 2 ends up in row
		// 0.
		for (int s = 6; s >= 2; s--) order(uid, s);
		DingdanServiceActivity a = open();
		ListView lv = rows(a, 2);
		// Statuses 2 and 3 both show as not yet delivered with a cancel button.
		assertEquals("[未配送, 取消订单][未配送, 取消订单]", shown(lv, 0) + shown(lv, 1));
		a.findViewById(R.id.rb_dingdan_service_select_2).performClick();
		assertEquals("[已配送, 确认收货]", shown(rows(a, 1), 0));
		a.findViewById(R.id.rb_dingdan_service_select_3).performClick();
		lv = rows(a, 2);
		assertEquals("[已完成, 去评价, 删除订单][已完成, 删除订单]", shown(lv, 0) + shown(lv, 1));
		a.findViewById(R.id.tv_nav_right).performClick();
		lv = rows(a, 6);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < 6; i++) all.append(shown(lv, i));
		assertEquals("[未配送, 取消订单][未配送, 取消订单][已配送, 确认收货][已完成, 去评价, 删除订单][已取消][已完成, 删除订单]", all.toString());
	}

	@Test
	public void eachRowButtonActsAndTheListFollows() throws Exception {
		String uid = login("13900008012", true);
		// Created in this order, so open1 is row 0 and open2 row 1 in the first tab.
		String done = order(uid, 5), sent = order(uid, 4), open2 = order(uid, 2), open1 = order(uid, 2);
		DingdanServiceActivity a = open();
		ListView lv = rows(a, 2);
		// Dismissing the dialog leaves the order at status 2; confirming sets 6 and takes it out
		// of the tab.
		assertEquals("确定要取消订单吗？", act(lv, 0, false));
		assertEquals("2", detail(uid, open1).getString("status"));
		act(rows(a, 2), 0, true);
		rows(a, 1);
		assertEquals("6", detail(uid, open1).getString("status"));

		a.findViewById(R.id.rb_dingdan_service_select_2).performClick();
		assertEquals("确定要确认订单吗？", act(rows(a, 1), 0, true));
		rows(a, 0);
		assertEquals("5", detail(uid, sent).getString("status"));

		// Tab 3: the review (as the review screen answers it) reloads the list, then a delete.
		a.findViewById(R.id.rb_dingdan_service_select_3).performClick();
		// Tab 3 now holds sent (newest, not reviewed) at row 0 and done at row 1.
		row(rows(a, 2), 0).findViewById(R.id.btn_dingdan_service_item_ok).performClick();
		assertEquals(sent, review(a).getStringExtra("sub_order_no"));
		// The review brings a reload, with three rows and no review button on row 0.
		TestServer.waitFor(() -> list(a).getAdapter().getCount() == 3 && "[已完成, 删除订单]".equals(shown(list(a), 0)));
		assertEquals("确定要删除订单吗？", act(rows(a, 2), 1, true));
		rows(a, 1);
		assertFalse(call("myServeOrderList", "user_id", uid, "status", 4, "pindex", 1).toString().contains(done));

		// The all-orders view reloads after each action: a cancelled row stays, shown as cancelled,
		// a received one shows done, a deleted one is gone.
		String got = order(uid, 4);
		a.findViewById(R.id.tv_nav_right).performClick();
		// Rows are got, open1 (cancelled), open2 and sent; position 2 cancels open2, which stays
		// in the list marked cancelled.
		act(rows(a, 4), 2, true);
		TestServer.waitFor(() -> "[已取消]".equals(shown(list(a), 2)));
		assertEquals("6", detail(uid, open2).getString("status"));
		// Row 0 is got; confirming receipt moves it to done with the review button shown.
		act(rows(a, 4), 0, true);
		TestServer.waitFor(() -> "[已完成, 去评价, 删除订单]".equals(shown(list(a), 0)));
		// Row 3 is sent; deleting it leaves three orders.
		act(rows(a, 4), 3, true);
		rows(a, 3);
		assertEquals("5", detail(uid, got).getString("status"));
	}
}
