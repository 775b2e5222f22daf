/*
 * Tests WritePingjiaActivity when started from a shop's reviews and when opened alone for an
 * order. From DianpuPingjiaActivity, the write button starts it for request 111. A blank submit is
 * refused with a toast, while a filled one is stored on the server and ends with result 112.
 * Handing that result back to the shop makes its list reload. An order review refused by the
 * server leaves the screen open with RESULT_CANCELED. The static helpers order, submit and answer
 * are package-visible, so other tests can reuse them.
 */
package com.selnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.selnolin.TestServer.*;
import static com.selnolin.activity.DianpuPingjiaActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Writing a review, from a shop (111); it answers 112 and the shop reloads. Order reviews (411, 155) are in the order lists' tests. */
@RunWith(RobolectricTestRunner.class)
public class WritePingjiaActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/** A retail order of the user's, not yet delivered; returns its sub_order_no. */
	static String order(String uid) throws Exception {
		// An address is created first because submitOrder needs its id. Product 2001 is added with
		// count 1 so that the order has a line.
		String addr = call("updAddress", "user_id", uid, "real_name", "测试", "mobile", "13900009000", "address", "玉林社区").getJSONObject("info").getString("id");
		call("addProd", "user_id", uid, "prod_id", "2001", "prod_count", "1");
		// The order is only submitted, never completed. The refusal test depends on this.
		return call("submitOrder", "user_id", uid, "shop_id", "101", "address_id", addr).getJSONObject("info").getString("sub_order_no");
	}

	/** Types the text, gives the stars and submits; waits for the answer. */
	static void submit(WritePingjiaActivity w, String text, int stars) {
		((EditText) w.findViewById(R.id.et_write_pingjia_content)).setText(text);
		((RatingBar) w.findViewById(R.id.rb_write_pingjia_score)).setRating(stars);
		// String.valueOf turns a missing toast (null) into "null", so the comparison below still
		// works. The wait ends either when the screen finishes (success) or when a different toast
		// appears (refusal).
		String before = String.valueOf(ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.btn_write_pingjia_submit).performClick();
		TestServer.waitFor(() -> w.isFinishing() || !before.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	static void answer(Activity caller, WritePingjiaActivity w) {
		// receiveResult must be given w's own starting Intent, so that the caller matches it to
		// request code 111. The code and data w set are then delivered as its answer.
		shadowOf(caller).receiveResult(w.getIntent(), shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
	}

	@Test
	public void shopReviewNeedsTextIsStoredAndTheReviewsReload() throws Exception {
		login("13900009011");
		DianpuPingjiaActivity shop = Robolectric.buildActivity(DianpuPingjiaActivity.class, new Intent().putExtra("shop_id", "106")).setup().get();
		ListView lv = list(shop);
		TestServer.waitFor(() -> lv.getAdapter() != null);
		shop.findViewById(R.id.iv_dianpu_pingjia_right).performClick();
		// The write screen must have been started for result with request code 111, the code the
		// shop screen uses.
		WritePingjiaActivity w = nextForResult(shop, WritePingjiaActivity.class, 111);

		// The first submit has no text, so the screen must refuse it with a toast and stay open.
		w.findViewById(R.id.btn_write_pingjia_submit).performClick();
		assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());

		submit(w, "豆瓣很正宗", 4);
		assertTrue(w.isFinishing());
		assertEquals(112, shadowOf(w).getResultCode());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// Index 0 of commentList is taken as the newest review. The 4 stars come back as the
		// string "4".
		JSONObject stored = call("commentList", "shop_id", "106").getJSONArray("info").getJSONObject(0);
		assertEquals("豆瓣很正宗", stored.getString("content"));
		assertEquals("4", stored.getString("score"));

		answer(shop, w);
		// After the answer reaches the shop, the list must reload with more than one row and show
		// the new text in row 0.
		TestServer.waitFor(() -> lv.getAdapter().getCount() > 1 && rowText(lv, 0).contains("豆瓣很正宗"));
	}

	@Test
	public void refusedReviewAnswersNothing() throws Exception {
		String uid = login("13900009014");
		// The freshly submitted order is not delivered, so the server refuses the review. No
		// result is ever set, so the code stays at the default RESULT_CANCELED.
		String sub = order(uid);
		WritePingjiaActivity w = Robolectric.buildActivity(WritePingjiaActivity.class, new Intent().putExtra("shop_id", "101")
				.putExtra("sub_order_no", sub).putExtra("isOrder", true)).setup().get();
		submit(w, "还没送到", 1);
		assertEquals("订单未完成，不能评价", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(w).getResultCode());
	}
}
