/*
 * Exercises the retail order list and one order's status page against the test server. order
 * places cash orders at shop 101 through the cart helpers, and _step moves an order one stage
 * forward on the server. rows waits for a count of orders plus the list's extra row, and for the
 * loading dialog to close. status builds a fresh status page from the intent the list sent, so
 * tests alternate _step calls with new pages to see each stage. Results go back to the list by
 * hand through receiveResult.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.rong.imkit.ConversationActivity;

import static com.selnolin.TestServer.*;
import static com.selnolin.activity.ShoppingCartActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The retail orders and one order's status page. */
@RunWith(RobolectricTestRunner.class)
public class DingdanLingshouActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/** A cash order at shop 101 of these lines ("prod_id:count"), placed on the server; returns its sub-order number. */
	static String order(String uid, String addr, String... lines) throws Exception {
		// Each line is added to the cart first; submitOrder then turns the whole cart into one
		// order and returns its info.
		for (String l : lines) addProd(uid, l);
		return call("submitOrder", "user_id", uid, "shop_id", 101, "address_id", addr, "pay_type", 3, "memo", "quick").getJSONObject("info").getString("sub_order_no");
	}

	static ListView rows(DingdanLingshouActivity a, int orders) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_dingdan_lingshou_list)).getRefreshableView();
		// a reload empties the list at once: wait for its loading dialog to close too
		TestServer.waitFor(() -> lv.getCount() == orders + 1 && !ShadowDialog.getLatestDialog().isShowing());
		idle();
		return lv;
	}

	static List<String> row(ListView lv, int i) {
		// Builds a new row view at position i and reads its texts; position 0 is the extra row, so
		// orders start at 1.
		return TestServer.texts(lv.getAdapter().getView(i, null, lv));
	}

	static DingdanStatusActivity status(Intent open) {
		DingdanStatusActivity a = Robolectric.buildActivity(DingdanStatusActivity.class, open).setup().get();
		TestServer.waitFor(() -> ((ListView) a.findViewById(R.id.lv_dingdan_status_list)).getAdapter() != null);
		idle();
		return a;
	}

	/** The step shown and the next one still hidden. */
	static void step(DingdanStatusActivity a, int shown, int next) {
		// Both visibilities sit in one string, so a failure shows the state of both steps at once.
		assertEquals(View.VISIBLE + " " + View.INVISIBLE, a.findViewById(shown).getVisibility() + " " + a.findViewById(next).getVisibility());
	}

	@Test
	public void ordersFromMeTabByStatusPageByPage() throws Exception {
		// Twelve orders in all: first is stepped once and second twice below, the other ten stay
		// untouched.
		String uid = shopper("13900007030"), addr = address(uid, "Ma"), first = order(uid, addr, "2001:1"), second = order(uid, addr, "2001:1");
		for (int i = 0; i < 10; i++) order(uid, addr, "2001:1");
		for (String sub : new String[] {first, second, second}) call("_step", "sub_order_no", sub);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_bt4).performClick();
		idle();
		main.findViewById(R.id.ll_center_lingshou).performClick();
		DingdanLingshouActivity a = next(main, DingdanLingshouActivity.class);
		PullToRefreshListView pull = a.findViewById(R.id.lv_dingdan_lingshou_list);
		// The first tab holds eleven orders (the ten untouched plus first); the first page shows
		// ten of them.
		ListView lv = rows(a, 10);
		// The ninth text is read from the row itself instead of being fixed.
		assertEquals("[邻里24小时便利店, 待接单, 农夫山泉550ml, 销量320, ¥, 2.00, x, 1, " + row(lv, 1).get(8) + ", 合计：¥5.00]", row(lv, 1).toString());
		pull.pullUpToRefresh();
		rows(a, 11);
		// After the second page, row 11 is first, the order stepped once.
		assertEquals("商家已接单", row(lv, 11).get(1));

		a.findViewById(R.id.rb_dingdan_lingshou_select_2).performClick();
		rows(a, 1);
		// second, stepped twice, is the only order in tab 2.
		assertEquals("配送中", row(lv, 1).get(1));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DingdanStatusActivity.class.getName(), open.intent.getComponent().getClassName());
		// The request code is 410; order_id is the sub-order number minus its last two characters,
		// and status is passed as 4.
		assertEquals("410 " + second.substring(0, second.length() - 2) + " " + second + " 4", open.requestCode + " "
				+ open.intent.getStringExtra("order_id") + " " + open.intent.getStringExtra("sub_order_id") + " " + open.intent.getStringExtra("status"));

		// The nav button shows all twelve orders: ten at first, then two more after the pull.
		a.findViewById(R.id.tv_nav_right).performClick();
		rows(a, 10);
		pull.pullUpToRefresh();
		rows(a, 12);
	}

	@Test
	public void orderStatusStepsDetailsAndReview() throws Exception {
		// The details total 14.50 = 2 x 2.00 + 7.50 + 3.00, the same 3.00 that turns the 2.00
		// single-item order above into 5.00.
		String uid = shopper("13900007031"), sub = order(uid, address(uid, "Niu"), "2001:2", "2003:1");
		DingdanLingshouActivity list = Robolectric.buildActivity(DingdanLingshouActivity.class).setup().get();
		ListView lv = rows(list, 1);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;

		// Each stage is checked on a newly built page, created after the server step, from the
		// same intent.
		step(status(open), R.id.ll_dingdan_status_queren, R.id.ll_dingdan_status_jiedan);
		call("_step", "sub_order_no", sub);
		step(status(open), R.id.ll_dingdan_status_jiedan, R.id.ll_dingdan_status_paisong);
		call("_step", "sub_order_no", sub);
		DingdanStatusActivity a = status(open);
		step(a, R.id.ll_dingdan_status_paisong, R.id.ll_dingdan_status_wancheng);
		assertEquals("张师傅", text(a, R.id.tv_dingdan_status_name));
		call("finishOrder", "user_id", uid, "sub_order_no", sub);
		DingdanStatusActivity s = status(open);
		step(s, R.id.ll_dingdan_status_wancheng, R.id.sv_dingdan_status_xiangqing);

		s.findViewById(R.id.rb_dingdan_status_select_2).performClick();
		assertTrue(TestServer.texts(s.findViewById(R.id.sv_dingdan_status_xiangqing))
				.containsAll(List.of("农夫山泉550ml", "x2", "¥2.00", "乐事薯片原味", "x1", "¥7.50", "14.50", "quick", "货到付款", "NiuRoad1")));
		s.findViewById(R.id.iv_dingdan_status_tel).performClick();
		assertEquals("tel:028-85551101", shadowOf(s).getNextStartedActivity().getData().toString());
		s.findViewById(R.id.iv_dingdan_status_zixun).performClick();
		started(s, ConversationActivity.class);

		s.findViewById(R.id.btn_dingdan_status_pingjia).performClick();
		// The review screen is started with request code 411.
		WritePingjiaActivity w = nextForResult(s, WritePingjiaActivity.class, 411);
		((EditText) w.findViewById(R.id.et_write_pingjia_content)).setText("fast");
		w.findViewById(R.id.btn_write_pingjia_submit).performClick();
		TestServer.waitFor(w::isFinishing);
		// Only the result code goes back; the page then reloads and shows the review text.
		shadowOf(s).receiveResult(w.getIntent(), shadowOf(w).getResultCode(), null);
		TestServer.waitFor(() -> "fast".equals(text(s, R.id.tv_dingdan_status_content)));
		s.finish();
		// 412 reloads the list: the order, now done, has left the first tab
		shadowOf(list).receiveResult(open, shadowOf(s).getResultCode(), null);
		// Zero rows: the finished order no longer appears in the first tab after the reload.
		rows(list, 0);
	}
}
