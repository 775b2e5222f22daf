/*
 * Drives the main screen's second tab through Robolectric, from saved community preferences
 * through the shop list, its type grid, pull-up and pull-down refresh, type and text filtering,
 * and the Intent that opening a shop starts. The second check tab is then exercised the same way:
 * it lists other shops and types and opens ShangJiaActivity instead of DianpuDetailActivity. Last,
 * a reload flagged in MApplication.map must keep that tab's shop type. The private helpers read
 * rows by building each one through the adapter, and every wait goes through TestServer.waitFor,
 * so the test never depends on layout passes or timing.
 */
package com.selnolin.fragment;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnolin.TestServer;
import com.selnolin.activity.DianpuDetailActivity;
import com.selnolin.activity.MApplication;
import com.selnolin.activity.MainActivity;
import com.selnolin.activity.ShangJiaActivity;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;

/** The weishang tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ShangJiaFragmentTest {
	static {
		// A static initializer runs once, when the class is first loaded, so this happens before
		// any test method and before any activity is built.
		TestServer.ensure();
	}

	@After
	public void settle() {
		// JUnit runs an @After method after each test, whether it passed or failed.
		TestServer.settle();
	}

	/**
	 * Expected shop names for community 1 with no type or search applied. waitShops compares them
	 * with List.equals, so their order matters as much as their content.
	 */
	private static final List<String> ALL = List.of("邻里24小时便利店", "川西特产微店", "鲜果园", "张阿姨手工饺子", "川味小厨", "玉林粮油店");

	/**
	 * Set by the test once the tab is shown; names() dereferences it, so it must be assigned
	 * first.
	 */
	private View root;

	/**
	 * Builds every row with getView(i, null, v) instead of reading the laid-out children, so rows
	 * that are off screen are counted too. A view with no adapter yet gives an empty list, which
	 * lets the waits keep polling instead of failing.
	 */
	private List<String> names(int listOrGrid, int nameId) {
		android.widget.AbsListView v = root.findViewById(listOrGrid);
		List<String> out = new ArrayList<>();
		if (v.getAdapter() != null) for (int i = 0; i < v.getAdapter().getCount(); i++)
			out.add(((android.widget.TextView) v.getAdapter().getView(i, null, v).findViewById(nameId)).getText().toString());
		return out;
	}

	private List<String> shops() {
		return names(R.id.lv_fragment_shangjia_list, R.id.tv_dianpu_item_name);
	}

	private void waitShops(List<String> expected) {
		// Waits until the rendered names equal expected exactly, order included, so a partial or
		// stale list keeps the wait going.
		TestServer.waitFor(() -> shops().equals(expected));
	}

	@Test
	public void weishangTabClassesSearchPagingAndOpen() {
		// Saved before MainActivity is built, so both values are already present when its set-up
		// runs.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "community_id", "1");
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "community", "玉林社区");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Shows the tab under test.
		m.findViewById(R.id.rb_main_bt2).performClick();
		root = m.getWindow().getDecorView();
		waitShops(ALL);
		// The first check tab's types in grid order; the type click further down relies on this
		// order.
		assertEquals(List.of("便利超市", "生鲜水果", "餐饮美食", "特产美食", "手工小吃"), names(R.id.gv_fragment_shangjia_type, R.id.tv_service_w_item_name));
		ListView lv = root.findViewById(R.id.lv_fragment_shangjia_list);
		assertEquals("111m", names(R.id.lv_fragment_shangjia_list, R.id.tv_dianpu_item_length).get(0));

		PullToRefreshScrollView sv = root.findViewById(R.id.sv_fragment_shangjia_scroll);
		// The wait ends once the loading text no longer appears among the scroll view's texts, and
		// the list must then still be ALL.
		sv.pullUpToRefresh();
		TestServer.waitFor(() -> !TestServer.texts(sv).toString().contains("正在加载..."));
		assertEquals(ALL, shops());
		// a pull down empties the list at once and reloads it
		sv.pullDownToRefresh();
		assertEquals(List.of(), shops());
		waitShops(ALL);

		GridView gv = root.findViewById(R.id.gv_fragment_shangjia_type);
		// The second cell is 生鲜水果, so only 鲜果园 should remain.
		gv.getChildAt(1).performClick();
		waitShops(List.of("鲜果园"));
		EditText et = root.findViewById(R.id.et_fragment_shangjia_search);
		et.setText("饺子");
		// Triggers the field's editor action as the keyboard's search key would.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitShops(List.of("张阿姨手工饺子"));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The Intent that the row click started.
		Intent in = started(m, DianpuDetailActivity.class);
		assertEquals("107", in.getStringExtra("shop_id"));
		assertEquals("1", in.getStringExtra("status"));

		// The second check tab replaces both the shop list and the type grid.
		root.findViewById(R.id.rb_fragment_shangjia_check_2).performClick();
		waitShops(List.of("好帮手家政", "快修家电"));
		assertEquals(List.of("家政保洁", "家电维修"), names(R.id.gv_fragment_shangjia_type, R.id.tv_service_w_item_name));
		// On this tab a row opens ShangJiaActivity, with the shop's user id as an extra beside its
		// id.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		in = started(m, ShangJiaActivity.class);
		assertEquals("105", in.getStringExtra("shop_id"));
		assertEquals("7105", in.getStringExtra("shop_user_id"));

		// a reload another screen asks for (a new community) keeps the checked tab's shop type
		MApplication.map.put("weishang", true);
		// Leaving the tab and coming back gives the fragment the chance to act on the flag set
		// just above.
		m.findViewById(R.id.rb_main_bt1).performClick();
		m.findViewById(R.id.rb_main_bt2).performClick();
		// This waits for any rows at all rather than a given list, so if the wrong type loads, the
		// assertion below fails and reports the actual names.
		TestServer.waitFor(() -> !shops().isEmpty());
		assertEquals(List.of("好帮手家政", "快修家电"), shops());
	}
}
