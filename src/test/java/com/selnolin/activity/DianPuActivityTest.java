package com.selnolin.activity;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shops of a class: the list a home class grid opens. */
@RunWith(RobolectricTestRunner.class)
public class DianPuActivityTest {
	static {
		TestServer.ensure();
	}

	private DianPuActivity a;
	private PullToRefreshListView plv;

	@Before
	public void community() {
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "community_id", "1");
	}

	/** Opens the list as the home grids do (retail/weishop grid, or the service grid with isType) and waits for the fix and page 1. */
	private ListView open(String shopType, String isWeishop, String cls, boolean isType) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DianPuActivity.class);
		in.putExtra("shop_type", shopType);
		if (isWeishop != null) in.putExtra("is_weishop", isWeishop);
		in.putExtra("profession_class", cls);
		in.putExtra("title", "分类");
		if (isType) in.putExtra("isType", true);
		a = Robolectric.buildActivity(DianPuActivity.class, in).setup().get();
		plv = a.findViewById(R.id.lv_dianpu_list);
		ListView lv = plv.getRefreshableView();
		TestServer.waitFor(() -> lv.getAdapter().getCount() > 2 && !plv.isRefreshing());
		return lv;
	}

	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<>();
		for (int i = 2; i < lv.getAdapter().getCount(); i++) out.add(TestServer.texts(lv.getAdapter().getView(i, null, lv)).get(0));
		return out;
	}

	private Intent tap(ListView lv, int row) {
		while (shadowOf(a).getNextStartedActivity() != null) ;
		lv.performItemClick(lv.getChildAt(row + 2), row + 2, row + 2);
		return shadowOf(a).getNextStartedActivity();
	}

	private void search(String key) {
		EditText et = a.findViewById(R.id.et_list_search);
		et.setText(key);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestServer.waitFor(() -> plv.getRefreshableView().getAdapter().getCount() > 2);
	}

	@Test
	public void nearbyShopsPageSearchAndOpenTheShopPage() {
		ListView lv = open("1", "2", "1", false);
		assertEquals(List.of("邻里24小时便利店", "玉林粮油店"), names(lv));
		assertTrue(TestServer.texts(lv).contains("111m"));
		assertNull(shadowOf(a).getNextStartedActivity());

		plv.pullUpToRefresh();
		TestServer.waitFor(() -> "已经是最后一页！！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, names(lv).size());
		plv.pullDownToRefresh();
		TestServer.waitFor(() -> !plv.isRefreshing());
		assertEquals(List.of("邻里24小时便利店", "玉林粮油店"), names(lv));

		search("大米");
		assertEquals(List.of("玉林粮油店"), names(lv));
		// The one shop left opens straight away only while it is open (08:30-19:30, resting on Saturday).
		Calendar c = Calendar.getInstance();
		int s = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		boolean open = c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && s > 30600 && s < 70200;
		Intent auto = shadowOf(a).getNextStartedActivity();
		assertEquals(open, auto != null);

		((EditText) a.findViewById(R.id.et_list_search)).setText("");
		TestServer.waitFor(() -> names(lv).size() == 2);
		Intent in = tap(lv, 1);
		assertEquals(DianpuDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("109", in.getStringExtra("shop_id"));
		assertEquals("1", in.getStringExtra("status"));
		assertEquals("2", in.getStringExtra("off_on_saturday"));
		assertEquals("1", in.getStringExtra("off_on_sunday"));
		DianpuDetailActivity shop = Robolectric.buildActivity(DianpuDetailActivity.class, in).setup().get();
		assertTrue(TestServer.texts(shop.getWindow().getDecorView()).contains("玉林粮油店"));
	}

	@Test
	public void singleShopOpensStraightAwayUnlessResting() {
		// The one weishop of its class names no hours, so it opens at once.
		open("1", "1", "6", false);
		Intent auto = shadowOf(a).getNextStartedActivity();
		assertEquals(DianpuDetailActivity.class.getName(), auto.getComponent().getClassName());
		assertEquals("川西特产微店", auto.getStringExtra("title"));
		assertEquals("106", auto.getStringExtra("shop_id"));

		// The one service shop of its class is resting (status 3): the user stays on the list, and a tap opens the service page.
		ListView lv = open("2", null, "5", true);
		assertEquals(List.of("快修家电"), names(lv));
		assertNull(shadowOf(a).getNextStartedActivity());
		Intent in = tap(lv, 0);
		assertEquals(ShangJiaActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("105", in.getStringExtra("shop_id"));
		assertEquals("7105", in.getStringExtra("shop_user_id"));
		assertEquals("1", in.getStringExtra("is_open_chat"));
	}
}
