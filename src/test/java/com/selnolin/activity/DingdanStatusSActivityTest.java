/*
 * Checks a service order's status page: the progress steps, the details tab, the chat and call
 * buttons, and the result code it gives back. status builds the page and waits until the order
 * number shows, which marks the order as loaded. steps encodes the screen as one string, so a
 * single assertion covers every step and connector. Orders come from
 * DingdanServiceActivityTest.order, so login with an address must come first.
 */
package com.selnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.*;

import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

import static com.selnolin.TestServer.*;
import static com.selnolin.activity.DingdanConfirmSActivityTest.login;
import static com.selnolin.activity.DingdanServiceActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A service order's progress and details, and its review answered with 413. */
@RunWith(RobolectricTestRunner.class)
public class DingdanStatusSActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	static DingdanStatusSActivity status(Intent in) {
		DingdanStatusSActivity s = Robolectric.buildActivity(DingdanStatusSActivity.class, in).setup().get();
		// An empty order number means the load has not finished yet.
		TestServer.waitFor(() -> text(s, R.id.tv_dingdan_status_s_danhao).length() > 0);
		return s;
	}

	/** Which progress steps show, and which connector lines are red. */
	static String steps(DingdanStatusSActivity s) {
		StringBuilder b = new StringBuilder();
		// Step layouts and connector views alternate, with the review step last; a layout maps to
		// S when visible and - otherwise.
		for (int id : new int[] {R.id.ll_dingdan_status_s_queren, R.id.v_dingdan_status_s_line1, R.id.ll_dingdan_status_s_jiedan, R.id.v_dingdan_status_s_line2,
				R.id.ll_dingdan_status_s_paisong, R.id.v_dingdan_status_s_line3, R.id.ll_dingdan_status_s_wancheng, R.id.ll_dingdan_status_s_pingjia}) {
			View v = s.findViewById(id);
			// Connectors count as | when their background color equals R.color.red and .
			// otherwise; a background that is not a ColorDrawable throws here.
			b.append(v instanceof LinearLayout ? (v.getVisibility() == View.VISIBLE ? "S" : "-")
					: ((ColorDrawable) v.getBackground()).getColor() == s.getResources().getColor(R.color.red) ? "|" : ".");
		}
		return b.toString();
	}

	@Test
	public void doneOrderFromTheListShowsAllStepsDetailsChatCallAndItsReviewAnswers413() throws Exception {
		String uid = login("13900008020", true);
		String sub = order(uid, 5);
		DingdanServiceActivity list = open();
		list.findViewById(R.id.rb_dingdan_service_select_3).performClick();
		rows(list, 1).performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult r = shadowOf(list).getNextStartedActivityForResult();
		// 0x9b is 155, the request code the list uses to open this page.
		assertEquals(0x9b, r.requestCode);
		DingdanStatusSActivity s = status(r.intent);
		ShadowActivity ss = shadowOf(s);
		assertEquals("好帮手家政", text(s, R.id.tv_nav_title));
		assertEquals(sub, text(s, R.id.tv_dingdan_status_s_danhao));
		// A finished order shows all four steps with three red connectors, plus the review step.
		assertEquals("S|S|S|SS", steps(s));
		assertEquals("张师傅 13900000001", text(s, R.id.tv_dingdan_status_s_name) + " " + text(s, R.id.tv_dingdan_status_s_tel));

		s.findViewById(R.id.rb_dingdan_status_s_select_2).performClick();
		assertTrue(s.findViewById(R.id.ll_dingdan_status_s_xiangqing).isShown() && !s.findViewById(R.id.ll_dingdan_status_s_type).isShown());
		assertEquals("赵六 玉林路8号2-301 日常保洁(2小时),擦玻璃 立即上门", text(s, R.id.tv_dingdan_status_s_sname) + " " + text(s, R.id.tv_dingdan_status_s_addr)
				+ " " + text(s, R.id.tv_dingdan_status_s_xiangmu) + " " + text(s, R.id.tv_dingdan_status_s_yuyue));
		s.findViewById(R.id.iv_dingdan_status_s_zixun).performClick();
		assertEquals("7104", ss.getNextStartedActivity().getData().getQueryParameter("targetId"));
		s.findViewById(R.id.iv_dingdan_status_s_xtel).performClick();
		assertEquals("tel:028-85551104", ss.getNextStartedActivity().getDataString());

		s.findViewById(R.id.btn_dingdan_status_s_pingjia).performClick();
		assertEquals(sub, review(s).getStringExtra("sub_order_no"));
		// Once the review is written, the review step is hidden.
		assertEquals("S|S|S|S-", steps(s));
		assertEquals("2", detail(uid, sub).getString("is_comment"));

		s.finish();
		// Having written a review, the page finishes with 413; the list answers by reloading, so
		// the review button disappears.
		assertEquals(413, ss.getResultCode());
		shadowOf(list).receiveResult(r.intent, 413, null);
		TestServer.waitFor(() -> list(list).getAdapter().getCount() == 2 && "[已完成, 删除订单]".equals(shown(list(list), 0)));
	}

	@Test
	public void stepsFollowTheShopAndNoReviewIsAnsweredWithoutOne() throws Exception {
		String uid = login("13900008021", true);
		String sub = order(uid, 2);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DingdanStatusSActivity.class).putExtra("sub_order_id", sub).putExtra("title", "好帮手家政");
		// At status 2 only the first step shows and no connector is red; each _step adds one step
		// and turns one line red.
		assertEquals("S.-.-.--", steps(status(in)));
		call("_step", "sub_order_no", sub);
		assertEquals("S|S.-.--", steps(status(in)));
		call("_step", "sub_order_no", sub);
		DingdanStatusSActivity s = status(in);
		assertEquals("S|S|S.--", steps(s));
		assertEquals("张师傅", text(s, R.id.tv_dingdan_status_s_name));
		s.finish();
		// No review was written, so the page gives back RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());

		// An order that does not load leaves chat and call with nothing to open.
		DingdanStatusSActivity none = Robolectric.buildActivity(DingdanStatusSActivity.class, in.putExtra("sub_order_id", "0")).setup().get();
		TestServer.settle();
		none.findViewById(R.id.iv_dingdan_status_s_zixun).performClick();
		none.findViewById(R.id.iv_dingdan_status_s_xtel).performClick();
		// Neither button started anything, because no order data was loaded.
		assertNull(shadowOf(none).getNextStartedActivity());
	}
}
