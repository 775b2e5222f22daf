/*
 * Tests the announcement editor with its picture grid, reached either from the announcements tab
 * or by a direct intent. pictures() seeds MediaStore so the picker has images to list. pick() taps
 * the grid's last tile, builds the picker from the started intent and taps the first n images.
 * back() confirms the picker and cycles the editor's lifecycle. No result is handed back, so the
 * editor's grid after resume is what shows the choice arrived. The tests check the picture count
 * limit, validation, the upload, and the reload of the tab's list after publishing.
 */
package com.selnolin.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.TestServer;
import com.selnolin.fragment.GongGaoFragmentTest;
import com.selnolin.model.GongGaoData;
import com.selnolin.muzhi_user.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test seeds its own pictures. The static block starts TestServer before any test, and
 * settle() runs after each.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/** Puts n small PNG pictures into the device's MediaStore. */
	private static void pictures(int n) throws Exception {
		// Each picture is a 40 by 30 PNG written through the content resolver into a new external
		// images row, so it is listed the way device photos are.
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < n; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".png");
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Uri u = r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			try (OutputStream o = r.openOutputStream(u)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		}
	}

	/** Taps the add tile, picks the first n pictures and confirms; returns the picker. */
	private static PicSelectActivity pick(ActivityController<AnnouncementActivity> ac, int n) {
		GridView gv = ac.get().findViewById(R.id.gv_announcement_img);
		// The last tile of the editor's grid is the add tile, and tapping it starts the picker.
		gv.performItemClick(gv.getChildAt(gv.getCount() - 1), gv.getCount() - 1, 0);
		PicSelectActivity p = next(ac.get(), PicSelectActivity.class);
		GridView pg = p.findViewById(R.id.gv_pic_select);
		// Taps the first n images in grid order; the picker's counter follows each tap.
		for (int i = 0; i < n; i++) pg.performItemClick(pg.getChildAt(i), i, i);
		return p;
	}

	private static void back(ActivityController<AnnouncementActivity> ac, PicSelectActivity p) {
		p.findViewById(R.id.tv_nav_right).performClick();
		// Confirming finishes the picker; the editor is then paused, stopped, restarted and
		// resumed as if it had been covered by the picker and shown again.
		assertTrue(p.isFinishing());
		ac.pause().stop().restart().resume();
	}

	@Test
	public void publishFromTabWithPicturesReloadsTheList() throws Exception {
		pictures(2);
		GongGaoFragmentTest.resident("13900001104", "3");
		MainActivity main = GongGaoFragmentTest.openTab();
		main.findViewById(R.id.iv_fragment_gonggao_add).performClick();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AnnouncementActivity.class.getName(), req.intent.getComponent().getClassName());
		ActivityController<AnnouncementActivity> ac = Robolectric.buildActivity(AnnouncementActivity.class, req.intent).setup();
		AnnouncementActivity a = ac.get();

		((EditText) a.findViewById(R.id.et_announcement_biaoti)).setText("旧书免费送");
		a.findViewById(R.id.btn_announcement_submit).performClick();
		// A title without content is refused with the title-or-content toast.
		assertEquals("内容或标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_announcement_content)).setText("十几本小说，3栋自取。");

		PicSelectActivity p = pick(ac, 2);
		// The nav bar counts the chosen pictures against the limit of nine.
		assertEquals("确定(2/9)", text(p, R.id.tv_nav_right));
		back(ac, p);
		GridView gv = a.findViewById(R.id.gv_announcement_img);
		// Two pictures plus the add tile make three tiles; the add tile's item is the empty string
		// and stays last.
		assertEquals(3, gv.getCount());
		assertEquals("", gv.getAdapter().getItem(2));

		a.findViewById(R.id.btn_announcement_submit).performClick();
		TestServer.waitFor(a::isFinishing);
		// Publishing uploads and finishes with result code 102 and the success toast.
		assertEquals(102, shadowOf(a).getResultCode());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		ListView lv = main.findViewById(R.id.lv_fragment_gonggao_list);
		Object before = lv.getAdapter();
		// Handing 102 to the tab replaces the list's adapter, so the wait compares against the
		// adapter held before.
		shadowOf(main).receiveResult(req.intent, 102, null);
		TestServer.waitFor(() -> lv.getAdapter() != before);
		GongGaoData.GongGaoInfo top = (GongGaoData.GongGaoInfo) lv.getAdapter().getItem(0);
		assertEquals("旧书免费送", top.getTitle());
		assertEquals("1", top.getNotice_type());
		// The first item is the new announcement: its two pictures come back as uploaded paths
		// containing "/img/up", and the third picture slot is empty.
		assertTrue(top.getImg1().contains("/img/up") && top.getImg2().contains("/img/up") && top.getImg3().isEmpty());
		// The row's own picture grid shows the two pictures.
		assertEquals(2, ((GridView) lv.getChildAt(0).findViewById(R.id.gv_fragment_gg_item_photo)).getCount());
	}

	@Test
	public void atMostNinePicturesAndTheAddTileGoesAtNine() throws Exception {
		pictures(10);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementActivity.class).putExtra("notice_type", "1");
		ActivityController<AnnouncementActivity> ac = Robolectric.buildActivity(AnnouncementActivity.class, intent).setup();
		PicSelectActivity p = pick(ac, 9);
		TextView ok = p.findViewById(R.id.tv_nav_right);
		assertEquals("确定(9/9)", ok.getText().toString());
		GridView pg = p.findViewById(R.id.gv_pic_select);
		// The tenth picture is refused with the at-most-nine toast, and the counter stays at 9/9.
		pg.performItemClick(pg.getChildAt(9), 9, 9);
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("确定(9/9)", ok.getText().toString());
		// Unchecking the first picture frees a place, so the tenth can then be taken.
		pg.performItemClick(pg.getChildAt(0), 0, 0);
		assertEquals("确定(8/9)", ok.getText().toString());
		pg.performItemClick(pg.getChildAt(9), 9, 9);
		assertEquals("确定(9/9)", ok.getText().toString());
		back(ac, p);

		GridView gv = ac.get().findViewById(R.id.gv_announcement_img);
		assertEquals(9, gv.getCount());
		// With nine pictures, all nine tiles are pictures: the add tile is left out at the limit.
		for (int i = 0; i < 9; i++) assertFalse("".equals(gv.getAdapter().getItem(i)));
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		// Tapping a picture tile starts nothing; only the add tile opens the picker.
		assertNull(shadowOf(ac.get()).getNextStartedActivity());
	}
}
