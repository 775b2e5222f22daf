/*
 * Robolectric tests of ShangpinCollectActivity, the list of collected products opened from the
 * "me" tab. It uses the shared helpers login, collect, fromMeTab, rowText, nextForResult,
 * swipeDelete and collected. It pages ten products at a time, newest first. It opens a product's
 * detail page for a result, and reloads when that page reports result 22 after uncollecting. A
 * swipe deletes the touched product on the server.
 */
package com.selnolin.activity;

import android.widget.*;

import cn.swu.pulltorefresh.PullToRefreshSwipeMenuListView;

import com.selnolin.TestServer;
import com.selnolin.model.DianpuDetailData;
import com.selnolin.muzhi_user.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.selnolin.TestServer.*;
import static com.selnolin.activity.DianpuCollectActivityTest.*;
import static com.selnolin.activity.DianpuPingjiaActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Collected products, from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class ShangpinCollectActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/**
	 * Keeps only product items, so the header row and anything else in the adapter are left out
	 * and index 0 is the first product.
	 */
	static List<String> ids(ListView lv) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof DianpuDetailData.DianpuDetailInfo)
				l.add(((DianpuDetailData.DianpuDetailInfo) lv.getAdapter().getItem(i)).getProd_id());
		return l;
	}

	@Test
	public void collectedProductsPageByPageOpenTheDetailAndReloadAfterUncollecting() throws Exception {
		String uid = login("13900009041");
		// Collects products 2001 to 2012 in order, so 2012 is newest and the first page holds 2012
		// down to 2003.
		for (int i = 2001; i <= 2012; i++) collect(uid, "1", String.valueOf(i));
		// Puts three of 2012 in the cart, which the detail page must show.
		call("addProd", "user_id", uid, "prod_id", "2012", "prod_count", 3);
		ShangpinCollectActivity a = fromMeTab(R.id.ll_center_shangpin, ShangpinCollectActivity.class);
		PullToRefreshSwipeMenuListView lv = a.findViewById(R.id.lv_shangpin_collect_list);
		TestServer.waitFor(() -> lv.getAdapter() != null);
		assertEquals(10, ids(lv).size());
		assertEquals("2012", ids(lv).get(0));
		assertTrue(rowText(lv, 0), rowText(lv, 0).contains("回锅肉, 88, 28.00元/份"));
		// pullToLoadMore returns true when a load starts; the second page adds 2002 and 2001,
		// making 12.
		assertTrue(lv.pullToLoadMore());
		TestServer.waitFor(() -> ids(lv).size() == 12);
		assertEquals("2001", ids(lv).get(11));

		// item positions count the list's header row
		lv.performItemClick(null, 1, 1);
		// The detail page is started with request code 21 and is told that the product is
		// collected.
		ShangpinDetailActivity d = nextForResult(a, ShangpinDetailActivity.class, 21);
		assertTrue(d.getIntent().getBooleanExtra("isShoucang", false));
		assertEquals("3", text(d, R.id.tv_shangpin_detail_num));
		d.findViewById(R.id.iv_shangpin_detail_add).performClick();
		// The plus button raises the count from 3 to 4, and the server's cart follows.
		TestServer.waitFor(() -> "4".equals(text(d, R.id.tv_shangpin_detail_num)));
		assertEquals("4", call("showCart", "user_id", uid).getJSONArray("info").getJSONObject(0).getJSONArray("prod_info").getJSONObject(0).getString("prod_count"));
		TextView sc = d.findViewById(R.id.cb_shangpin_detail_shoucang);
		TestServer.waitFor(() -> "取消收藏".equals(sc.getText().toString()));
		sc.performClick();
		// Uncollecting flips the button's text back to 收藏商品.
		TestServer.waitFor(() -> "收藏商品".equals(sc.getText().toString()));
		d.finish();
		// Finishing after an uncollect gives result 22. The list reloads its first page, which
		// without 2012 starts at 2011 and still holds 10.
		assertEquals(22, shadowOf(d).getResultCode());
		shadowOf(a).receiveResult(d.getIntent(), 22, null);
		TestServer.waitFor(() -> ids(lv).size() == 10 && "2011".equals(ids(lv).get(0)));
	}

	@Test
	public void swipeDeletesTheTouchedProduct() throws Exception {
		String uid = login("13900009042");
		// The three products are collected in order, so 2009 is listed first.
		collect(uid, "1", "2007", "2008", "2009");
		ShangpinCollectActivity a = fromMeTab(R.id.ll_center_shangpin, ShangpinCollectActivity.class);
		PullToRefreshSwipeMenuListView lv = a.findViewById(R.id.lv_shangpin_collect_list);
		TestServer.waitFor(() -> lv.getAdapter() != null);
		assertEquals("[2009, 2008, 2007]", ids(lv).toString());
		// Lays out the rows so that the swipe can find the touched one.
		idle();
		// list positions count the list's own header row
		swipeDelete(lv, 2);
		TestServer.waitFor(() -> ids(lv).size() == 2);
		assertEquals("[2009, 2007]", ids(lv).toString());
		// The server's collection agrees with what the list shows.
		assertEquals("[2009, 2007]", collected(uid, "1", "prod_id"));
	}
}
