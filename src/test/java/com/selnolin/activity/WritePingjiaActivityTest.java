package com.selnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.selnolin.TestServer.*;
import static com.selnolin.activity.DianpuPingjiaActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: writing a review, from a shop (111) or an order (411, 155); it answers 112 and each caller reloads. */
@RunWith(RobolectricTestRunner.class)
public class WritePingjiaActivityTest {
	static {
		TestServer.ensure();
	}

	/** An order of the user's, delivered and confirmed (done) when done is true; returns its sub_order_no. */
	static String order(String uid, boolean serve, boolean done) throws Exception {
		String addr = call("updAddress", "user_id", uid, "real_name", "测试", "mobile", "13900009000", "address", "玉林社区").getJSONObject("info").getString("id");
		if (!serve) call("addProd", "user_id", uid, "prod_id", "2001", "prod_count", "1");
		String sub = (serve ? call("serveShopSubmit", "user_id", uid, "shop_id", "104", "serve_item", "401", "address_id", addr)
				: call("submitOrder", "user_id", uid, "shop_id", "101", "address_id", addr)).getJSONObject("info").getString("sub_order_no");
		if (done) {
			call("_step", "sub_order_no", sub);
			call("_step", "sub_order_no", sub);
			call("finishOrder", "user_id", uid, "sub_order_no", sub);
		}
		return sub;
	}

	/** Types the text, gives the stars and submits; waits for the answer. */
	static void submit(WritePingjiaActivity w, String text, int stars) {
		((EditText) w.findViewById(R.id.et_write_pingjia_content)).setText(text);
		((RatingBar) w.findViewById(R.id.rb_write_pingjia_score)).setRating(stars);
		String before = String.valueOf(ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.btn_write_pingjia_submit).performClick();
		TestServer.waitFor(() -> w.isFinishing() || !before.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	static void answer(Activity caller, WritePingjiaActivity w) {
		shadowOf(caller).receiveResult(w.getIntent(), shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
	}

	@Test
	public void shopReviewNeedsTextIsStoredAndTheReviewsReload() throws Exception {
		login("13900009011");
		DianpuPingjiaActivity shop = Robolectric.buildActivity(DianpuPingjiaActivity.class, new Intent().putExtra("shop_id", "106")).setup().get();
		ListView lv = list(shop);
		TestServer.waitFor(() -> lv.getAdapter() != null);
		shop.findViewById(R.id.iv_dianpu_pingjia_right).performClick();
		WritePingjiaActivity w = nextForResult(shop, WritePingjiaActivity.class, 111);

		w.findViewById(R.id.btn_write_pingjia_submit).performClick();
		assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());

		submit(w, "豆瓣很正宗", 4);
		assertTrue(w.isFinishing());
		assertEquals(112, shadowOf(w).getResultCode());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = call("commentList", "shop_id", "106").getJSONArray("info").getJSONObject(0);
		assertEquals("豆瓣很正宗", stored.getString("content"));
		assertEquals("4", stored.getString("score"));

		answer(shop, w);
		TestServer.waitFor(() -> lv.getAdapter().getCount() > 1 && rowText(lv, 0).contains("豆瓣很正宗"));
	}

	@Test
	public void retailOrderReviewIsStoredAndTheOrderShowsIt() throws Exception {
		String uid = login("13900009012");
		String sub = order(uid, false, true);
		DingdanStatusActivity status = Robolectric.buildActivity(DingdanStatusActivity.class,
				new Intent().putExtra("sub_order_id", sub).putExtra("status", "5")).setup().get();
		Button btn = status.findViewById(R.id.btn_dingdan_status_pingjia);
		TestServer.waitFor(() -> "去评价".equals(btn.getText().toString()));
		btn.performClick();
		WritePingjiaActivity w = nextForResult(status, WritePingjiaActivity.class, 411);
		assertEquals(sub, w.getIntent().getStringExtra("sub_order_no"));
		assertEquals("101", w.getIntent().getStringExtra("shop_id"));

		submit(w, "送得很快", 5);
		assertEquals(112, shadowOf(w).getResultCode());
		answer(status, w);
		TextView content = status.findViewById(R.id.tv_dingdan_status_content);
		TestServer.waitFor(() -> "送得很快".equals(content.getText().toString()));
		assertEquals(View.VISIBLE, status.findViewById(R.id.ll_dingdan_status_spingjia).getVisibility());
		assertEquals(View.GONE, status.findViewById(R.id.ll_dingdan_status_pingjia).getVisibility());
		status.finish();
		assertEquals(412, shadowOf(status).getResultCode());
	}

	@Test
	public void serviceOrderReviewFromTheListHidesItsReviewButton() throws Exception {
		String uid = login("13900009013");
		order(uid, true, true);
		DingdanServiceActivity orders = Robolectric.buildActivity(DingdanServiceActivity.class).setup().get();
		orders.findViewById(R.id.rb_dingdan_service_select_3).performClick();
		ListView lv = ((PullToRefreshListView) orders.findViewById(R.id.lv_dingdan_service_list)).getRefreshableView();
		TestServer.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		Button left = lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_dingdan_service_item_ok);
		assertEquals("去评价", left.getText().toString());
		left.performClick();
		WritePingjiaActivity w = nextForResult(orders, WritePingjiaActivity.class, 155);

		submit(w, "阿姨很细心", 5);
		assertEquals(112, shadowOf(w).getResultCode());
		answer(orders, w);
		TestServer.waitFor(() -> lv.getAdapter().getCount() > 1
				&& lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_dingdan_service_item_ok).getVisibility() == View.GONE);
	}

	@Test
	public void refusedReviewAnswersNothing() throws Exception {
		String uid = login("13900009014");
		String sub = order(uid, false, false);
		WritePingjiaActivity w = Robolectric.buildActivity(WritePingjiaActivity.class, new Intent().putExtra("shop_id", "101")
				.putExtra("sub_order_no", sub).putExtra("isOrder", true)).setup().get();
		submit(w, "还没送到", 1);
		assertEquals("订单未完成，不能评价", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(w).getResultCode());
	}
}
