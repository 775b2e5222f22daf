/*
 * Tests the community chooser, which takes a province, city, district and community. The first
 * three come from list pickers started for result, and the community from a wheel popup. pick()
 * runs one picker round trip: click the row, check and build the picker from the started intent,
 * tap an item, and hand the picker's result back. The tests check the values saved to the
 * preferences and the server, the "isSignUp" flag that blocks leaving during a first login, and
 * the clearing of lower levels when a higher one changes.
 */
package com.selnolin.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The static block starts TestServer before any test, and settle() runs after each.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityAddressActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/**
	 * Preferences are written and read through this application, the same one the activities use.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the picker that the row starts, taps its item at index and hands the answer back. */
	private static void pick(CommunityAddressActivity ca, int row, Class<? extends Activity> picker, int list, int index) {
		ca.findViewById(row).performClick();
		Intent next = shadowOf(ca).getNextStartedActivityForResult().intent;
		// The row must start exactly this picker for result.
		assertEquals(picker.getName(), next.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(picker, next).setup().get();
		ListView lv = p.findViewById(list);
		// The picker loads its list from the server, so the tap waits for an adapter.
		TestServer.waitFor(() -> lv.getAdapter() != null);
		lv.performItemClick(null, index, index);
		// Tapping an item finishes the picker at once. Its code and data are delivered with the
		// started intent, as when it closes.
		assertTrue(p.isFinishing());
		shadowOf(ca).receiveResult(next, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void choosesProvinceCityDistrictAndCommunityFromTheMeTabAndSavesThem() throws Exception {
		// LoginActivity's preferences for a new user of the server, who has no community yet.
		login("13900005010");
		// "isSignUp" true marks a first login, which the chooser and its save both read.
		PreferencesUtils.putBoolean(app, "isSignUp", true);
		// MApplication resets the refresh flags on its own thread at start; the home tab reads them.
		TestServer.waitFor(() -> Boolean.FALSE.equals(MApplication.map.get("shouye")));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_bt4).performClick();
		main.findViewById(R.id.ll_center_shequ).performClick();
		CommunityAddressActivity ca = next(main, CommunityAddressActivity.class);

		// Index 0 at each level; as the saved preferences below show, the province chosen is 四川省
		// and the district 武侯区.
		pick(ca, R.id.ll_community_address_sheng, ShengActivity.class, R.id.lv_sheng_list, 0);
		pick(ca, R.id.ll_community_address_shi, ShiActivity.class, R.id.lv_shi_list, 0);
		pick(ca, R.id.ll_community_address_qu, QuActivity.class, R.id.lv_qu_list, 0);
		ca.findViewById(R.id.ll_community_address_shequ).performClick();
		TestServer.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		((WheelView) popup.getContentView().findViewById(R.id.wv_time_popu_time)).setCurrentItem(1);
		popup.getContentView().findViewById(R.id.tv_time_popu_sure).performClick();
		assertEquals("桐梓林社区", text(ca, R.id.et_community_address_shequ));

		// toast(...) clicks save; the save goes to the server, so the test waits for the screen to
		// finish.
		toast(ca.findViewById(R.id.btn_community_address_save));
		TestServer.waitFor(ca::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("四川省", PreferencesUtils.getString(app, "province"));
		assertEquals("武侯区", PreferencesUtils.getString(app, "district"));
		// The community id is stored locally and on the server's user record, and "isSignUp" is
		// cleared.
		assertEquals("2", PreferencesUtils.getString(app, "community_id"));
		assertFalse(PreferencesUtils.getBoolean(app, "isSignUp"));
		// Saving sets the "shouye" flag in MApplication.map to true.
		assertTrue(MApplication.map.get("shouye"));
		assertEquals("2", userLogin("13900005010").getString("community_id"));
		MApplication.map.replaceAll((k, v) -> false); // as at the next start, for the classes run after this one
	}

	@Test
	public void backIsRefusedDuringFirstSignUpOnly() {
		PreferencesUtils.putBoolean(app, "isSignUp", true);
		CommunityAddressActivity ca = Robolectric.buildActivity(CommunityAddressActivity.class).setup().get();
		// During a first login, the back arrow only shows the choose-a-community toast.
		assertEquals("首次登录请先选择社区", toast(ca.findViewById(R.id.iv_nav_back)));
		// The toast record is reset so the next check proves that onBackPressed shows the toast
		// itself, not a leftover from the arrow.
		ShadowToast.reset();
		ca.onBackPressed();
		assertEquals("首次登录请先选择社区", ShadowToast.getTextOfLatestToast());
		assertFalse(ca.isFinishing());
		PreferencesUtils.putBoolean(app, "isSignUp", false);
		// Once the flag is false, the same arrow finishes the screen.
		ca.findViewById(R.id.iv_nav_back).performClick();
		assertTrue(ca.isFinishing());
	}

	@Test
	public void aNewHigherLevelClearsTheLowerOnes() {
		// Each level is saved as a name under its key and an id under key + "_id", as the chooser
		// reads them at start.
		String[][] saved = {{"province", "四川省", "51"}, {"city", "成都市", "5101"}, {"district", "武侯区", "510107"}, {"community", "玉林社区", "1"}};
		for (String[] s : saved) {
			PreferencesUtils.putString(app, s[0], s[1]);
			PreferencesUtils.putString(app, s[0] + "_id", s[2]);
		}
		CommunityAddressActivity ca = Robolectric.buildActivity(CommunityAddressActivity.class).setup().get();
		// Picking province index 0 picks the saved province again, so the community is kept.
		pick(ca, R.id.ll_community_address_sheng, ShengActivity.class, R.id.lv_sheng_list, 0);
		assertEquals("玉林社区", text(ca, R.id.et_community_address_shequ));

		// City index 1 differs from the saved city, so district and community are cleared.
		pick(ca, R.id.ll_community_address_shi, ShiActivity.class, R.id.lv_shi_list, 1);
		assertEquals("绵阳市", text(ca, R.id.tv_community_address_shi));
		assertEquals("", text(ca, R.id.tv_community_address_qu));
		assertEquals("", text(ca, R.id.et_community_address_shequ));

		// A different province clears the city as well.
		pick(ca, R.id.ll_community_address_sheng, ShengActivity.class, R.id.lv_sheng_list, 1);
		assertEquals("广东省", text(ca, R.id.tv_community_address_sheng));
		assertEquals("", text(ca, R.id.tv_community_address_shi));
		// With no city, the district row refuses with the choose-province-and-city toast instead
		// of opening a picker.
		assertEquals("请选择省、市", toast(ca.findViewById(R.id.ll_community_address_qu)));
		pick(ca, R.id.ll_community_address_shi, ShiActivity.class, R.id.lv_shi_list, 1);
		// The city picker now lists the new province's cities: index 1 gives a different city than
		// before.
		assertEquals("深圳市", text(ca, R.id.tv_community_address_shi));
	}
}
