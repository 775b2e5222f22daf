/*
 * Robolectric tests of MyBulletinActivity, a user's own notices of one type. It is reached from a
 * row on the "me" tab, which passes `notice_type`. Robolectric does not start activities by
 * itself, so the helpers build each requested screen from its intent. They also deliver its result
 * back by hand. Publishing or editing through AnnouncementActivity returns 102, and the list then
 * reloads its first page. The list's position 0 is a header, so notices start at position 1.
 */
package com.selnolin.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.TestServer;
import com.selnolin.fragment.GongGaoFragmentTest;
import com.selnolin.model.BulletinData;
import com.selnolin.muzhi_user.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBulletinActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/** From the "me" tab's row to the list screen, once its first page is shown. */
	private static MyBulletinActivity open(int row, String type) {
		// Waits until the app has set its notices flag at start.
		TestServer.waitFor(() -> MApplication.map.get("gonggao") != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_bt4).performClick();
		main.findViewById(row).performClick();
		// The row starts MyBulletinActivity for a result, with the notice type as an extra.
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MyBulletinActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(type, req.intent.getStringExtra("notice_type"));
		// The screen is built from the captured intent, as the system would have started it.
		MyBulletinActivity b = Robolectric.buildActivity(MyBulletinActivity.class, req.intent).setup().get();
		// The adapter is set only after the first page has arrived.
		TestServer.waitFor(() -> rows(b).getAdapter() != null);
		return b;
	}

	private static ListView rows(MyBulletinActivity b) {
		// The inner ListView, whose count and positions include the header row.
		return ((PullToRefreshListView) b.findViewById(R.id.lv_my_bulletin_list)).getRefreshableView();
	}

	private static String title(ListView rv, int position) {
		return ((BulletinData.BulletinInfo) rv.getItemAtPosition(position)).getTitle();
	}

	/** Fills in the publish screen, submits it and hands its 102 back to the screen that asked. */
	private static void submit(MyBulletinActivity b, ShadowActivity.IntentForResult req, AnnouncementActivity a, String title, String content) {
		((EditText) a.findViewById(R.id.et_announcement_biaoti)).setText(title);
		((EditText) a.findViewById(R.id.et_announcement_content)).setText(content);
		a.findViewById(R.id.btn_announcement_submit).performClick();
		TestServer.waitFor(a::isFinishing);
		// A successful submit finishes with result code 102.
		assertEquals(102, shadowOf(a).getResultCode());
		// The old adapter is kept so the wait below can see the reload install a new one.
		Object before = rows(b).getAdapter();
		// Delivers the 102 to the list screen by hand, with the same request intent.
		shadowOf(b).receiveResult(req.intent, shadowOf(a).getResultCode(), null);
		TestServer.waitFor(() -> rows(b).getAdapter() != before);
	}

	@Test
	public void secondHandPagesAndPublishingReloads() throws Exception {
		// A resident of community "3", created through GongGaoFragmentTest's helper.
		String me = GongGaoFragmentTest.resident("13900001105", "3");
		// Ten second-hand notices (type 4) and one of type 1, which this list must leave out.
		for (int i = 1; i <= 10; i++) call("addNotice", "user_id", me, "notice_type", 4, "title", "S" + i, "content", "C" + i);
		call("addNotice", "user_id", me, "notice_type", 1, "title", "N", "content", "C");
		MyBulletinActivity b = open(R.id.ll_center_second, "4");
		assertEquals("二手闲置", text(b, R.id.tv_nav_title));
		ListView rv = rows(b);
		// 11 is the header plus a first page of 10 notices, newest first, so S10 is at position 1.
		assertEquals(11, rv.getCount());
		assertEquals("S10", title(rv, 1));

		// The right-hand nav button opens the publish screen for a result, for the same notice
		// type.
		b.findViewById(R.id.tv_nav_right).performClick();
		ShadowActivity.IntentForResult req = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(AnnouncementActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals("4", req.intent.getStringExtra("notice_type"));
		submit(b, req, Robolectric.buildActivity(AnnouncementActivity.class, req.intent).setup().get(), "闲置台灯", "八成新，20元。");
		// The reload fetches the first page again, so the count stays 11, now with the new notice
		// on top.
		assertEquals(11, rows(b).getCount());
		assertEquals("闲置台灯", title(rows(b), 1));

		((PullToRefreshListView) b.findViewById(R.id.lv_my_bulletin_list)).pullUpToRefresh();
		// Pulling up loads the next page: the 11th notice, S1, lands at position 11.
		TestServer.waitFor(() -> rows(b).getCount() == 12);
		assertEquals("S1", title(rows(b), 11));
	}

	@Test
	public void longPressEditsThenDeletes() throws Exception {
		String me = GongGaoFragmentTest.resident("13900001106", "3");
		// The notice is created with a relative image path, to check that editing keeps the image.
		String id = call("addNotice", "user_id", me, "notice_type", 1, "title", "Old", "content", "Text",
				"img1", "/img/old1.png").getJSONObject("info").getString("id");
		MyBulletinActivity b = open(R.id.ll_center_gonggao, "1");
		assertEquals("我的公告", text(b, R.id.tv_nav_title));
		ListView rv = rows(b);
		// A long press on position 1, the first notice, opens a dialog offering edit and delete.
		rv.getOnItemLongClickListener().onItemLongClick(rv, rv.getChildAt(1), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_mybulletin_edit).performClick();
		ShadowActivity.IntentForResult req = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(AnnouncementActivity.class.getName(), req.intent.getComponent().getClassName());
		AnnouncementActivity a = Robolectric.buildActivity(AnnouncementActivity.class, req.intent).setup().get();
		// The publish screen opens in edit mode, with the notice's fields filled in.
		assertEquals("编辑公告", text(a, R.id.tv_nav_title));
		assertEquals("Old", text(a, R.id.et_announcement_biaoti));
		assertEquals("Text", text(a, R.id.et_announcement_content));
		submit(b, req, a, "新标题", "新内容");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Two rows: the header and the single notice.
		assertEquals(2, rows(b).getCount());
		assertEquals("新标题", title(rows(b), 1));
		JSONObject saved = call("getNoticeDetail", "notice_id", id).getJSONObject("info");
		assertEquals("新内容", saved.getString("content"));
		// The server keeps the image, stored as the muzhi.server address followed by the path
		// without its leading slash.
		assertEquals(System.getProperty("muzhi.server") + "img/old1.png", saved.getString("img1"));

		rows(b).getOnItemLongClickListener().onItemLongClick(rows(b), rows(b).getChildAt(1), 1, 0);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.findViewById(R.id.tv_mybulletin_delete).performClick();
		// Only the header is left, and the empty-list hint shows.
		TestServer.waitFor(() -> rows(b).getCount() == 1);
		assertEquals(View.VISIBLE, b.findViewById(R.id.tv_my_bulletin_hint).getVisibility());
		// data returns the whole response, which for a deleted notice carries the 公告不存在 message.
		assertEquals("公告不存在", data("getNoticeDetail", "notice_id", id).getString("msg"));
	}
}
