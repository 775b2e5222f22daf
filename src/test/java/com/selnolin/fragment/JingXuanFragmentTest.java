/*
 * Tests the home tab of MainActivity: its community title, three class grids, a six-slide banner
 * whose dots follow a 3 s auto-advance, and a pull to refresh that empties and refills everything.
 * Further tests tap each slide and check where its redirect leads. Others tap grid classes to
 * reach shop lists. One destroys the activity while a pull's requests are stuck behind a blocked
 * task, and asserts that nothing crashes. open stores the activity and tab view in fields that
 * count, names and the tests read, so it must run first.
 */
package com.selnolin.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnolin.TestServer;
import com.selnolin.activity.DianPuActivity;
import com.selnolin.activity.MainActivity;
import com.selnolin.activity.MainActivityTest;
import com.selnolin.model.DianpuDetailData;
import com.selnolin.muzhi_user.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JingXuanFragmentTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/**
	 * Set by open and null before it, so count and names cannot be used earlier.
	 */
	private MainActivity a;
	private View home;

	private void open() {
		a = MainActivityTest.start();
		home = MainActivityTest.tab(a, R.id.rb_main_bt1).getView();
		// The micro-shop grid having rows is taken as the sign that the home data has loaded. The
		// checks after it assume the other grids and the banner are filled by then.
		TestServer.waitFor(() -> count(R.id.gv_fragment_jingxuan_weishang) > 0);
	}

	private int count(int gridId) {
		GridView g = home.findViewById(gridId);
		// A grid with no adapter yet counts as 0 rows instead of throwing.
		return g.getAdapter() == null ? 0 : g.getAdapter().getCount();
	}

	private List<String> names(int gridId) {
		GridView g = home.findViewById(gridId);
		List<String> out = new ArrayList<>();
		// Each cell is built by the adapter with no recycled view, and all of its texts are
		// collected, so a cell with several texts adds several entries.
		for (int i = 0; i < g.getAdapter().getCount(); i++) out.addAll(TestServer.texts(g.getAdapter().getView(i, null, g)));
		return out;
	}

	/** The started Intent's screen (simple class name) followed by the named extras. */
	private static List<String> sent(Intent i, String... extras) {
		// The screen is the class name without the package prefix. Extras go through
		// String.valueOf, so a missing one shows as "null".
		List<String> out = new ArrayList<>(Arrays.asList(i.getComponent().getClassName().replace("com.selnolin.activity.", "")));
		for (String e : extras) out.add(String.valueOf(i.getExtras().get(e)));
		return out;
	}

	@Test
	public void homeShowsCommunitySlidesAndClassGridsAndPullReloads() {
		open();
		assertEquals("玉林社区", ((TextView) home.findViewById(R.id.tv_fragment_jingxuan_title)).getText().toString());
		assertEquals(Arrays.asList("便利超市", "生鲜水果", "餐饮美食"), names(R.id.gv_fragment_jingxuan_business));
		assertEquals(Arrays.asList("家政保洁", "家电维修"), names(R.id.gv_fragment_jingxuan_service));
		assertEquals(Arrays.asList("特产美食", "手工小吃"), names(R.id.gv_fragment_jingxuan_weishang));
		ViewPager vp = home.findViewById(R.id.vp_fragment_jingxuan_lunbo);
		assertEquals(6, vp.getAdapter().getCount());
		LinearLayout dots = home.findViewById(R.id.ll_fragment_jingxuan_indicator);
		assertEquals(6, dots.getChildCount());
		// The slides advance every 3 s, and the dots follow the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// After 3000 ms of main-looper time the pager has moved one page, to item 1, and dot 1 now
		// carries the highlighted drawable.
		assertEquals(1, vp.getCurrentItem());
		assertEquals(R.drawable.index_xiaoxi_dian, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		((PullToRefreshScrollView) home.findViewById(R.id.sv_fragment_jingxuan_pull)).pullDownToRefresh();
		// Pulling down clears the grids and the dots at once, before new data arrives. The refill
		// is detected by the same micro-shop wait.
		assertEquals(0, count(R.id.gv_fragment_jingxuan_business));
		assertEquals(0, dots.getChildCount());
		TestServer.waitFor(() -> count(R.id.gv_fragment_jingxuan_weishang) > 0);
		assertEquals(3, count(R.id.gv_fragment_jingxuan_business));
		assertEquals(6, vp.getAdapter().getCount());
	}

	@Test
	public void leavingWhileAPullStillLoadsCrashesNothing() throws Exception {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		JingXuanFragment fragment = (JingXuanFragment) MainActivityTest.tab(mc.get(), R.id.rb_main_bt1);
		CountDownLatch network = new CountDownLatch(1);
		// The task blocks its worker until the latch is released, which happens only after
		// destroy, so work queued behind it stays waiting until the screen is gone.
		fragment.executor.execute(() -> { // a slow network: the pull's requests wait behind this
			try {
				network.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		((PullToRefreshScrollView) fragment.getView().findViewById(R.id.sv_fragment_jingxuan_pull)).pullDownToRefresh();
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on background threads reach the default handler. Replacing it collects
		// them in crashes, and finally restores the old handler even if settle throws.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			mc.pause().stop().destroy();
			network.countDown();
			// settle runs here, inside the handler swap, so the released work finishes while
			// crashes are being recorded.
			TestServer.settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(List.of(), crashes);
	}

	@Test
	public void eachSlideRedirectOpensItsScreen() {
		open();
		ViewPager vp = home.findViewById(R.id.vp_fragment_jingxuan_lunbo);
		List<Intent> sent = new ArrayList<>();
		// Slide ids run from 1 to 6. For page i, the child whose tag id is i+1 is clicked.
		// Switching without smooth scrolling, then idling, makes that page a child of the pager.
		for (int i = 0; i < 6; i++) {
			vp.setCurrentItem(i, false);
			idle();
			for (int c = 0; c < vp.getChildCount(); c++)
				if (((JSONObject) vp.getChildAt(c).getTag()).optString("id").equals(String.valueOf(i + 1))) vp.getChildAt(c).performClick();
			// Stores the next started Intent, or null when the slide started nothing, so that
			// entry i belongs to slide i+1.
			sent.add(shadowOf(a).getNextStartedActivity());
		}
		// Slide 1 starts nothing. Slide 2 opens a URL page, slide 3 a slider by id, slide 4 a shop
		// detail, slide 5 a product passed as a Serializable "info", and slide 6 ShangJiaActivity
		// for shop 104.
		assertNull(sent.get(0));
		assertEquals(Arrays.asList("SliderDetailActivity", "true"), sent(sent.get(1), "is_url"));
		assertTrue(sent.get(1).getStringExtra("url").endsWith("/page/2"));
		assertEquals(Arrays.asList("SliderDetailActivity", "3"), sent(sent.get(2), "slider_id"));
		assertEquals(Arrays.asList("DianpuDetailActivity", "101"), sent(sent.get(3), "shop_id"));
		assertEquals(Arrays.asList("ShangpinDetailActivity"), sent(sent.get(4)));
		assertEquals("红富士苹果", ((DianpuDetailData.DianpuDetailInfo) sent.get(4).getSerializableExtra("info")).getProd_name());
		assertEquals(Arrays.asList("ShangJiaActivity", "104"), sent(sent.get(5), "shop_id"));
	}

	@Test
	public void classTapsListTheirShopsAndServiceShopsOpenInShangJia() {
		open();
		((GridView) home.findViewById(R.id.gv_fragment_jingxuan_business)).performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("DianPuActivity", "1", "2", "2", "生鲜水果"),
				sent(shadowOf(a).getNextStartedActivity(), "shop_type", "is_weishop", "profession_class", "title"));
		((GridView) home.findViewById(R.id.gv_fragment_jingxuan_weishang)).performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("DianPuActivity", "1", "1", "7"),
				sent(shadowOf(a).getNextStartedActivity(), "shop_type", "is_weishop", "profession_class"));
		GridView service = home.findViewById(R.id.gv_fragment_jingxuan_service);
		// The service grid is clicked through its cell view rather than performItemClick, and that
		// click is expected to set isType true.
		service.getAdapter().getView(0, null, service).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Arrays.asList("DianPuActivity", "2", "4", "家政保洁", "true"), sent(i, "shop_type", "profession_class", "title", "isType"));

		// The shop list is built from the exact Intent the service tap started.
		DianPuActivity shops = Robolectric.buildActivity(DianPuActivity.class, i).setup().get();
		ListView lv = ((PullToRefreshListView) shops.findViewById(R.id.lv_dianpu_list)).getRefreshableView();
		TestServer.waitFor(() -> lv.getAdapter().getCount() > 2);
		while (shadowOf(shops).getNextStartedActivity() != null) ; // a single shop opens by itself within its hours
		// Position 2 must open ShangJiaActivity for shop 104. The loop above empties the queue, so
		// this read sees only the Intent from this click.
		lv.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("ShangJiaActivity", "104"), sent(shadowOf(shops).getNextStartedActivity(), "shop_id"));
	}
}
