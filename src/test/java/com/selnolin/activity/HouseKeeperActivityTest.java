/*
 * Tests the housekeeper conversation opened from the home tab and the useful-phones page it links
 * to. Each test logs in to a community: community 1 has a housekeeper, community 3 does not.
 * dialled reads the call intent a tap produced, and withText finds a view by its exact label. The
 * phones test follows the list's paging, its search, a pull-down reload and a search cleared
 * before its answer arrives.
 */
package com.selnolin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The housekeeper's conversation from the home tab, and the useful phone numbers it links to. */
@RunWith(RobolectricTestRunner.class)
public class HouseKeeperActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	private static String dialled(android.app.Activity a) {
		// Each call consumes the next started intent, so every tap must be checked in the order it
		// happened.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The scheme-specific part is the number without the tel: prefix.
		return call.getData().getSchemeSpecificPart();
	}

	/**
	 * Searches the view tree depth first and returns the first TextView whose text matches
	 * exactly; it returns null when none matches.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void homeTabOpensTheCommunityHousekeepersConversationAndItsPhoneNumbers() throws Exception {
		login("13900012011", "1");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		m.findViewById(R.id.iv_main_img).performClick();
		HouseKeeperActivity hk = next(m, HouseKeeperActivity.class);
		// The conversation can only be checked once the housekeeper's user info has loaded.
		TestServer.waitFor(() -> RongIM.getInstance().getUserInfo("mzsq8001") != null);
		assertEquals("玉林社区管家", RongIM.getInstance().getUserInfo("mzsq8001").getName());
		((EditText) hk.findViewById(R.id.rc_input)).setText("楼道灯坏了");
		hk.findViewById(R.id.rc_send).performClick();
		idle();
		assertTrue(TestServer.texts(hk).toString().contains("楼道灯坏了"));

		hk.findViewById(R.id.tv_nav_right).performClick();
		started(hk, UsefulPhoneActivity.class);
	}

	@Test
	public void communityWithoutHousekeeperSaysSo() throws Exception {
		login("13900012012", "3");
		Robolectric.buildActivity(HouseKeeperActivity.class).setup();
		TestServer.waitFor(() -> "该社区暂未开通管家服务".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void usefulPhonesPageSearchAndDialBehindTheSearchHeader() throws Exception {
		login("13900012013", "1");
		UsefulPhoneActivity a = Robolectric.buildActivity(UsefulPhoneActivity.class).setup().get();
		PullToRefreshListView refresh = a.findViewById(R.id.lv_useful_phone_list);
		ListView lv = refresh.getRefreshableView();
		TestServer.waitFor(() -> lv.getCount() > 2);
		// Two fixed rows come ahead of the entries, and the first page holds ten of them.
		assertEquals(2 + 10, lv.getCount());
		// Position 2 is the first entry.
		lv.performItemClick(null, 2, 0);
		assertEquals("028-85550001", dialled(a));
		assertTrue(refresh.pullUpToRefresh());
		TestServer.waitFor(() -> lv.getCount() == 2 + 12);
		// Position 13 is the twelfth entry, the last one on the second page.
		lv.performItemClick(null, 13, 0);
		assertEquals("028-85550007", dialled(a));

		EditText search = a.findViewById(R.id.et_list_search);
		search.setText("物业");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestServer.waitFor(() -> lv.getCount() == 2 + 2);
		// Position 3 is the second of the two search results.
		lv.performItemClick(null, 3, 0);
		assertEquals("028-85550003", dialled(a));
		// a pull down empties the list at once and reloads the search
		assertTrue(refresh.pullDownToRefresh());
		// Only the two fixed rows remain until the reload answers.
		assertEquals(2, lv.getCount());
		TestServer.waitFor(() -> lv.getCount() == 2 + 2);
		// Clearing the text alone, with no editor action, reloads the full list.
		search.setText("");
		TestServer.waitFor(() -> lv.getCount() == 2 + 10);
		// a search cleared before it answers: the full first page, then the second
		search.setText("物业");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		search.setText("");
		TestServer.settle();
		// The unfiltered first page shows; the late search answer did not replace it, and paging
		// still reaches twelve.
		assertEquals(2 + 10, lv.getCount());
		assertTrue(refresh.pullUpToRefresh());
		TestServer.waitFor(() -> lv.getCount() == 2 + 12);

		// The button is found by its label and not by an id.
		withText(a.getWindow().getDecorView(), "联系管理员").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("400-800-1234", ((TextView) dialog.findViewById(R.id.tv_dingdan_confirm_dialog_tel)).getText().toString());
		dialog.findViewById(R.id.tv_dingdan_confirm_dialog_call).performClick();
		assertEquals("400-800-1234", dialled(a));
	}
}
