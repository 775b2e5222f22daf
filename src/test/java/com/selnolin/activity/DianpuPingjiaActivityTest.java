/*
 * Tests a shop's review list, its paging, its picture grid and its write button under Robolectric
 * against the shared TestServer. Reviews are seeded through server calls, the screen is reached
 * from a shop's detail page or built directly, and rows are read through adapter views. The list
 * and rowText helpers are shared with other test classes.
 */
package com.selnolin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.senab.photoview.demo.ImagePagerActivity;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A shop's reviews, page by page, with pictures; the write button. Also holds list helpers that WritePingjiaActivityTest and ShangpinCollectActivityTest use. */
@RunWith(RobolectricTestRunner.class)
public class DianpuPingjiaActivityTest {
	static {
		// Prepares the shared test server once, when the class loads.
		TestServer.ensure();
	}

	@After
	public void settle() {
		// Resets server state after each test.
		TestServer.settle();
	}

	static ListView list(DianpuPingjiaActivity a) {
		// The screen holds a pull-to-refresh wrapper, and adapter positions and header counts are
		// read from the ListView inside it.
		return ((PullToRefreshListView) a.findViewById(R.id.lv_dianpu_pingjia_list)).getRefreshableView();
	}

	/** The texts of data row i (after the list's header row). */
	static String rowText(ListView lv, int i) {
		// Adding getHeaderViewsCount makes i = 0 the first review rather than the header row.
		return TestServer.texts(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv)).toString();
	}

	@Test
	public void shopReviewsPageByPageEachPictureOpensThePager() throws Exception {
		String uid = login("13900009001");
		for (int i = 1; i <= 10; i++)
			call("addComment", "user_id", uid, "shop_id", "107", "content", "饺子好吃" + i);
		ShangjiaDetailActivity detail = Robolectric.buildActivity(ShangjiaDetailActivity.class, new Intent().putExtra("shop_id", "107")).setup().get();
		detail.findViewById(R.id.tv_shangjia_detail_pingjia).performClick();
		DianpuPingjiaActivity a = next(detail, DianpuPingjiaActivity.class);
		ListView lv = list(a);
		TestServer.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		// Subtracting the one header row leaves the first page of 10 reviews.
		assertEquals(10, lv.getAdapter().getCount() - 1);
		assertTrue(rowText(lv, 0), rowText(lv, 0).contains("饺子好吃10"));
		((PullToRefreshListView) a.findViewById(R.id.lv_dianpu_pingjia_list)).pullUpToRefresh();
		TestServer.waitFor(() -> lv.getAdapter().getCount() > 11);
		assertEquals(11, lv.getAdapter().getCount() - 1);
		assertTrue(rowText(lv, 10), rowText(lv, 10).contains("皮薄馅大"));

		// Adapter position 11 is the eleventh review after the header, the older one that carries
		// two pictures.
		View row = lv.getAdapter().getView(11, null, lv);
		GridView gv = row.findViewById(R.id.gv_diangpu_pingjia_item_img);
		assertEquals(View.VISIBLE, gv.getVisibility());
		assertEquals(2, gv.getAdapter().getCount());
		// Clicking the second picture passes every picture url of that review to the pager, which
		// opens on that picture and shows "[2/2]".
		gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 1);
		Intent pager = shadowOf(a).getNextStartedActivity();
		// Picture urls are built on the server base, which is HttpIP.version with its "/version"
		// part removed.
		String base = HttpIP.version.replace("/version", "");
		assertArrayEquals(new String[] {base + "/img/r705a.png", base + "/img/r705c.png"}, pager.getStringArrayExtra("image_urls"));
		ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		assertEquals("[2/2]", TestServer.texts(p).toString());
	}

	@Test
	public void writeButtonAsksALoggedOutUserToLogInElseOpensWritePingjia() throws Exception {
		DianpuPingjiaActivity a = Robolectric.buildActivity(DianpuPingjiaActivity.class, new Intent().putExtra("shop_id", "102")).setup().get();
		a.findViewById(R.id.iv_dianpu_pingjia_right).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录，确定要登录吗？", shadowOf(d).getMessage().toString());
		// While logged out, the click only shows the dialog and starts nothing for a result.
		assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		started(a, LoginActivity.class);

		// Once logged in, the same click skips the dialog and opens the writer for a result with
		// request code 111.
		login("13900009003");
		a.findViewById(R.id.iv_dianpu_pingjia_right).performClick();
		WritePingjiaActivity w = nextForResult(a, WritePingjiaActivity.class, 111);
		assertTrue(w.getIntent().getBooleanExtra("isSeller", false));
		assertEquals("102", w.getIntent().getStringExtra("shop_id"));
	}
}
