/*
 * Tests the notices tab of MainActivity and the notice detail screen against the test server.
 * resident logs a user in and also records that community on the server. openTab waits for a
 * non-null "gonggao" entry in MApplication's shared map before building MainActivity, then waits
 * for the list adapter. The tests cover paging by pulling up, opening the author chat and the
 * detail, the type filter popup, and toggling praise, whose shown state is compared with
 * getNoticeDetail. item and find read notices from the adapter, while praise and names act on one
 * list row.
 */
package com.selnolin.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnolin.TestServer;
import com.selnolin.activity.GonggaoDetailActivity;
import com.selnolin.activity.MApplication;
import com.selnolin.activity.MainActivity;
import com.selnolin.model.GongGaoData;
import com.selnolin.muzhi_user.R;

import io.rong.imkit.ConversationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import uk.co.senab.photoview.demo.ImagePagerActivity;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GongGaoFragmentTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/** Logs the user in with that community, chosen on the server too; returns the id. */
	public static String resident(String mobile, String community) throws Exception {
		// login returns the user id. modifyCommunityAddress then makes the server's community for
		// that user match the one given to login.
		String id = login(mobile, community);
		call("modifyCommunityAddress", "user_id", id, "community_id", community);
		return id;
	}

	/** Starts the app's main screen and opens the notices tab once its first page is shown. */
	public static MainActivity openTab() {
		// MainActivity is built only once MApplication.map holds a non-null "gonggao" value, which
		// the tab is expected to read.
		TestServer.waitFor(() -> MApplication.map.get("gonggao") != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_bt3).performClick();
		ListView lv = main.findViewById(R.id.lv_fragment_gonggao_list);
		// The list adapter is set asynchronously and stays null until the first page is shown.
		TestServer.waitFor(() -> lv.getAdapter() != null);
		return main;
	}

	private static GongGaoData.GongGaoInfo item(ListView lv, int i) {
		return (GongGaoData.GongGaoInfo) lv.getAdapter().getItem(i);
	}

	private static int find(ListView lv, String title) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (item(lv, i).getTitle().equals(title)) return i;
		// A missing title fails the test with the title as the message, instead of returning an
		// index.
		throw new AssertionError(title);
	}

	@Test
	public void tabPagesNoticesOpensChatAndDetail() throws Exception {
		String author = resident("13900001102", "2");
		// The author posts ten user notices (type 1), T1 to T10, in community 2. The second
		// resident of community 2 reads them, so the newest, T10, heads the first page of 10 rows.
		for (int i = 1; i <= 10; i++) call("addNotice", "user_id", author, "notice_type", 1, "title", "T" + i, "content", "C" + i);
		resident("13900001101", "2");
		MainActivity main = openTab();
		ListView lv = main.findViewById(R.id.lv_fragment_gonggao_list);
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("T10", item(lv, 0).getTitle());
		((PullToRefreshScrollView) main.findViewById(R.id.sv_fragment_gg_refresh)).pullUpToRefresh();
		TestServer.waitFor(() -> lv.getAdapter().getCount() > 10);
		assertEquals("T10", item(lv, 0).getTitle());
		assertEquals("电梯年检", item(lv, lv.getAdapter().getCount() - 1).getTitle());

		// Child 0 stands for position 0 only while the list is unscrolled.
		View row = lv.getChildAt(0), who = row.findViewById(R.id.tv_fragment_gonggao_item_title);
		assertEquals("@用户1102：", ((TextView) who).getText().toString());
		who.performClick();
		Intent chat = started(main, ConversationActivity.class);
		// The chat Intent carries the author as the targetId query parameter of its data URI. The
		// built conversation must not show the reader's own name.
		assertEquals(author, chat.getData().getQueryParameter("targetId"));
		assertFalse(TestServer.texts(Robolectric.buildActivity(ConversationActivity.class, chat).setup().get()).contains("用户1101"));

		// Clicking position 0 opens the detail with that notice's id and its type "1".
		lv.performItemClick(row, 0, 0);
		Intent detail = started(main, GonggaoDetailActivity.class);
		assertEquals(item(lv, 0).getId(), detail.getStringExtra("notice_id"));
		assertEquals("1", detail.getStringExtra("notice_type"));
	}

	@Test
	public void detailShowsNoticePicturesPraisersAndComments() throws Exception {
		resident("13900001107", "1");
		MainActivity main = openTab();
		ListView lv = main.findViewById(R.id.lv_fragment_gonggao_list);
		int i = find(lv, "寻找走失的橘猫");
		// The child index is used as the position, which holds only because the list is not
		// scrolled.
		lv.performItemClick(lv.getChildAt(i), i, i);
		GonggaoDetailActivity d = next(main, GonggaoDetailActivity.class);
		TextView content = d.findViewById(R.id.tv_gonggao_detail_content);
		// The content view is filled after the detail request, so a non-empty length marks that
		// the page has loaded.
		TestServer.waitFor(() -> content.length() > 0);
		String shown = TestServer.texts(d).toString();
		// Every expected text must appear among the screen's texts. The message prints all of them
		// to ease a failing run.
		for (String s : new String[] {"公告详情", "楼上李姐", "寻找走失的橘猫", "5栋附近走失一只橘猫，见到请联系。", "邻居小王", "帮转发"})
			assertTrue(s + " in " + shown, shown.contains(s));

		GridView gv = d.findViewById(R.id.gv_gonggao_detail_img);
		// The notice has exactly one picture. Tapping it opens the image pager, whose first URL
		// must end with that picture's path.
		assertEquals(1, gv.getAdapter().getCount());
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		Intent pager = started(d, ImagePagerActivity.class);
		assertTrue(pager.getStringArrayExtra("image_urls")[0].endsWith("/img/n603a.png"));
	}

	@Test
	public void typeFilterShowsOnlyThatTypeAndAllShowsEvery() throws Exception {
		resident("13900001108", "1");
		MainActivity main = openTab();
		ListView lv = main.findViewById(R.id.lv_fragment_gonggao_list);
		TextView all = main.findViewById(R.id.tv_fragment_gonggao_all);
		// ids, labels and types are parallel arrays: tapping ids[k] must set the header to
		// labels[k] and leave only notices of types[k]. A null type marks the "all" entry, where
		// all four types 1 to 4 must appear.
		int[] ids = {R.id.tv_popu_fragment_gonggao_shequ, R.id.tv_popu_fragment_gonggao_shangjia, R.id.tv_popu_fragment_gonggao_yonghu,
				R.id.tv_popu_fragment_gonggao_second, R.id.tv_popu_fragment_gonggao_all};
		String[] labels = {"社区公告", "商家公告", "用户公告", "二手闲置", "所有公告"};
		String[] types = {"3", "2", "1", "4", null};
		for (int k = 0; k < ids.length; k++) {
			all.performClick();
			// The old adapter is kept so the wait ends when a new one replaces it. The test
			// expects the filter to set a fresh adapter.
			ListAdapter before = lv.getAdapter();
			// The popup opened by tapping the header is found as the application's latest
			// PopupWindow.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ids[k]).performClick();
			TestServer.waitFor(() -> lv.getAdapter() != before);
			assertEquals(labels[k], all.getText().toString());
			Set<String> seen = new HashSet<>();
			for (int i = 0; i < lv.getAdapter().getCount(); i++) seen.add(item(lv, i).getNotice_type());
			assertEquals(types[k] == null ? Set.of("1", "2", "3", "4") : Set.of(types[k]), seen);
		}
	}

	/** Shows the row's praise button with the heart, taps it and waits for the server's answer. */
	private static void praise(View row) {
		// The praise button is hidden until the heart is tapped. Tapping the button sends the
		// request, after which its text changes and it hides again.
		TextView zan = row.findViewById(R.id.tv_fragment_gonggao_item_zan);
		String was = zan.getText().toString();
		row.findViewById(R.id.iv_fragment_gonggao_item_xin).performClick();
		assertEquals(View.VISIBLE, zan.getVisibility());
		zan.performClick();
		TestServer.waitFor(() -> !was.equals(zan.getText().toString()));
		assertEquals(View.INVISIBLE, zan.getVisibility());
	}

	private static String names(View row) {
		View box = row.findViewById(R.id.ll_fragment_gonggao_item_pname);
		// Returns null when the praisers box is not VISIBLE, so a row with no praisers is told
		// apart from one with names.
		return box.getVisibility() != View.VISIBLE ? null : ((TextView) row.findViewById(R.id.tv_fragment_gonggao_item_pname)).getText().toString();
	}

	@Test
	public void praiseTogglesAndKeepsThePraisersNames() throws Exception {
		String me = resident("13900001103", "1");
		MainActivity main = openTab();
		ListView lv = main.findViewById(R.id.lv_fragment_gonggao_list);
		// One row already has one praiser and the other has none, so both adding to a list and
		// creating one are covered.
		View cat = lv.getChildAt(find(lv, "寻找走失的橘猫")), shop = lv.getChildAt(find(lv, "新品上架"));
		TextView zan = cat.findViewById(R.id.tv_fragment_gonggao_item_zan);
		// Tapping the second row's heart hides the first row's praise button, so only one praise
		// button shows at a time.
		cat.findViewById(R.id.iv_fragment_gonggao_item_xin).performClick();
		shop.findViewById(R.id.iv_fragment_gonggao_item_xin).performClick();
		assertEquals(View.INVISIBLE, zan.getVisibility());

		praise(cat);
		assertEquals("取消", zan.getText().toString());
		assertEquals("邻居小王,用户1103", names(cat));
		// The server's praise_status for notice 603 must follow the client: 1 after the first
		// praise, 0 after the second.
		assertEquals(1, call("getNoticeDetail", "notice_id", 603, "user_id", me).getJSONObject("info").getInt("praise_status"));
		praise(cat);
		// Undoing restores the label with its leading space and removes this user, leaving only
		// the earlier praiser.
		assertEquals(" 赞", zan.getText().toString());
		assertEquals("邻居小王", names(cat));
		assertEquals(0, call("getNoticeDetail", "notice_id", 603, "user_id", me).getJSONObject("info").getInt("praise_status"));

		// With no praisers the names box is hidden. Adding and then removing the only praiser
		// shows it and hides it again.
		assertEquals(null, names(shop));
		praise(shop);
		assertEquals("用户1103", names(shop));
		praise(shop);
		assertEquals(null, names(shop));
	}
}
