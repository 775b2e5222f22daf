/*
 * Drives the collected-shops screen end to end under Robolectric against the shared TestServer.
 * Each test seeds the user's shop collections through server calls, opens the screen, and checks
 * the rendered list against what the server then holds. Static helpers open screens from the main
 * screen's tab, read shop names from the list adapter, and read back the server's collection ids.
 * Because loads run in the background, every assertion on the list first waits on the adapter
 * state with waitFor.
 */
package com.selnolin.activity;

import android.app.Activity;
import android.widget.*;

import cn.swu.pulltorefresh.PullToRefreshSwipeMenuListView;

import com.selnolin.TestServer;
import com.selnolin.model.DetailData;
import com.selnolin.muzhi_user.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Collected shops, from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class DianpuCollectActivityTest {
	static {
		// Runs once when the class loads, before any test uses the server.
		TestServer.ensure();
	}

	@After
	public void settle() {
		// Runs after every test so that state one test leaves behind cannot change the next test's
		// results.
		TestServer.settle();
	}

	/** Opens the "me" tab of the main screen and taps the entry with that id. */
	static <T extends Activity> T fromMeTab(int entry, Class<T> cls) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The entry lives on the fourth tab, so that tab is clicked and the looper idled before
		// the entry's view can be clicked.
		main.findViewById(R.id.rb_main_bt4).performClick();
		idle();
		main.findViewById(entry).performClick();
		return next(main, cls);
	}

	/** The rows' shop names, in list order. */
	static List<String> names(ListView lv) {
		List<String> l = new ArrayList<>();
		// Adapter items that are not DetailData, such as a header row, are skipped, so only shop
		// rows add a name.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof DetailData) l.add(((DetailData) lv.getAdapter().getItem(i)).getShop_name());
		return l;
	}

	/** The ids the server holds as the user's collections of that type. */
	static String collected(String uid, String type, String key) throws Exception {
		JSONArray a = call("getCollectList", "user_id", uid, "collect_type", type).getJSONArray("info");
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i).getString(key));
		// The ids come back in server order as a bracketed list string, for example "[104, 109]",
		// so tests can compare them with a literal.
		return l.toString();
	}

	static void collect(String uid, String type, String... ids) throws Exception {
		// Makes one addCollect call per id, in argument order; these tests use collect type "2"
		// for shops.
		for (String id : ids) call("addCollect", "user_id", uid, "collect_type", type, "collect_id", id);
	}

	@Test
	public void collectedShopsNearestFirstOpenTheirPagesAndReloadAfterUncollecting() throws Exception {
		String uid = login("13900009031");
		// The shops are collected as 109, 101, 104, but the list asserted below orders them
		// differently, as the test name says: nearest first.
		collect(uid, "2", "109", "101", "104");
		DianpuCollectActivity a = fromMeTab(R.id.ll_center_dianpu, DianpuCollectActivity.class);
		PullToRefreshSwipeMenuListView lv = a.findViewById(R.id.lv_dianpu_collect_list);
		// The adapter is only set once the asynchronous load has answered, so waiting on it avoids
		// reading an empty list.
		TestServer.waitFor(() -> lv.getAdapter() != null);
		assertEquals("[邻里24小时便利店, 好帮手家政, 玉林粮油店]", names(lv).toString());
		assertEquals("111m", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_dianpu_item_length)).getText().toString());

		// item positions count the list's header row
		lv.performItemClick(null, 1, 1);
		// The detail page must be started for a result with request code 21; it answers 22 when it
		// finishes.
		DianpuDetailActivity retail = nextForResult(a, DianpuDetailActivity.class, 21);
		assertEquals("101", retail.getIntent().getStringExtra("shop_id"));
		assertTrue(retail.getIntent().getBooleanExtra("is_collect", false));
		// the collect button toggles both ways; 22 is answered either way
		TextView rsc = retail.findViewById(R.id.cb_dianpu_detail_shoucang);
		TestServer.waitFor(() -> "取消收藏".equals(rsc.getText().toString()));
		rsc.performClick();
		TestServer.waitFor(() -> "收藏店铺".equals(rsc.getText().toString()));
		// Uncollecting 101 on the detail page leaves only 104 and 109 on the server.
		assertEquals("[104, 109]", collected(uid, "2", "shop_id"));
		rsc.performClick();
		TestServer.waitFor(() -> "取消收藏".equals(rsc.getText().toString()));
		// The second click collected 101 again, yet the page still answers 22, so the list screen
		// reloads whether or not anything changed.
		retail.finish();
		assertEquals(22, shadowOf(retail).getResultCode());

		lv.performItemClick(null, 2, 2);
		ShangJiaActivity service = nextForResult(a, ShangJiaActivity.class, 21);
		TextView sc = service.findViewById(R.id.tv_shang_jia_shoucang);
		TestServer.waitFor(() -> "已收藏".equals(sc.getText().toString()));
		sc.performClick();
		TestServer.waitFor(() -> "收藏".equals(sc.getText().toString()));
		service.finish();
		assertEquals(22, shadowOf(service).getResultCode());
		// Robolectric does not hand a finished activity's result back by itself, so the 22 is
		// delivered to the list screen here to trigger its reload.
		shadowOf(a).receiveResult(service.getIntent(), 22, null);
		// The reload is asynchronous; the list drops to two rows once the uncollected service shop
		// is gone.
		TestServer.waitFor(() -> names(lv).size() == 2);
		assertEquals("[邻里24小时便利店, 玉林粮油店]", names(lv).toString());
	}

	@Test
	public void swipeDeletesTheRowAndPullRefreshShowsNewCollections() throws Exception {
		String uid = login("13900009032");
		collect(uid, "2", "101", "102", "109");
		DianpuCollectActivity a = Robolectric.buildActivity(DianpuCollectActivity.class).setup().get();
		PullToRefreshSwipeMenuListView lv = a.findViewById(R.id.lv_dianpu_collect_list);
		TestServer.waitFor(() -> lv.getAdapter() != null);
		assertEquals("[邻里24小时便利店, 鲜果园, 玉林粮油店]", names(lv).toString());
		idle();
		// list positions count the list's own header row
		swipeDelete(lv, 1);
		TestServer.waitFor(() -> names(lv).size() == 2);
		assertEquals("[鲜果园, 玉林粮油店]", names(lv).toString());
		assertEquals("[109, 102]", collected(uid, "2", "shop_id"));
		idle();
		// the row the unrated shop takes over shows no stars or score of the deleted one's
		assertEquals("[玉林粮油店, 米面粮油，送货上楼, 玉林巷88号, 3.01km]", TestServer.texts(lv.getChildAt(2 - lv.getFirstVisiblePosition())).toString());

		collect(uid, "2", "103");
		assertTrue(lv.pullToRefresh());
		TestServer.waitFor(() -> names(lv).size() == 3);
		assertEquals("[鲜果园, 川味小厨, 玉林粮油店]", names(lv).toString());
	}
}
