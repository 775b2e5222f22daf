/*
 * Covers the address list in its two modes: opened from the "me" tab with "isCenter", and opened
 * as an order's picker with "addr_id". It also covers the edit screen that adds, edits and deletes
 * an address. user() seeds a server account with numbered addresses, and open() builds the list
 * and waits for its first load. editRow() and save() run the round trip through the edit screen:
 * it is started with request code 5 and finishes with result 6, and that result is handed back to
 * the list, which reloads. The list holds one extra row at position 0, so address i sits at
 * position i and a first page of n rows counts 1 + n.
 */
package com.selnolin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.TestServer;
import com.selnolin.model.AddressInfo;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address list (from the "me" tab and as an order's picker) and adding, editing, deleting an address. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {
	static {
		// Runs once when the class loads, before any test.
		TestServer.ensure();
	}

	@After
	public void settle() {
		// After each test, so that server calls a test left running do not reach the next test.
		TestServer.settle();
	}

	/** Logs a new user in, adds n addresses; returns the user id. */
	private static String user(String mobile, int n) throws Exception {
		// login(mobile) returns the user id that the seeding calls below and addresses() need.
		String uid = login(mobile);
		for (int i = 1; i <= n; i++)
			call("updAddress", "user_id", uid, "real_name", "收件人" + i, "mobile", mobile, "address", "天府大道" + i + "号", "lat", 30.5, "lng", 104.0);
		return uid;
	}

	private static JSONArray addresses(String uid) throws Exception {
		// Reads only page 1 of the server's list, which is the order the tests index with
		// getJSONObject.
		return call("getAddressList", "user_id", uid, "pindex", 1).getJSONArray("info");
	}

	private static AddressActivity open(Intent intent) {
		AddressActivity a = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
		// The wait ends on any of three outcomes: the adapter is set, the activity finishes, or
		// the network-failure toast shows. A failed load ends the wait instead of running it out.
		TestServer.waitFor(() -> list(a).getRefreshableView().getAdapter() != null || a.isFinishing()
				|| "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	private static PullToRefreshListView list(AddressActivity a) {
		return a.findViewById(R.id.lv_address_list);
	}

	private static AddressInfo item(AddressActivity a, int position) {
		// Returns the adapter's item, cast to AddressInfo; position 0 is the extra row, so address
		// i is at position i.
		return (AddressInfo) list(a).getRefreshableView().getAdapter().getItem(position);
	}

	private static void waitToast(String text) {
		TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the edit screen the way the row's edit icon does and returns it built from that intent. */
	private static EditAddressActivity editRow(AddressActivity a, int position) {
		// getView with a null convertView builds a fresh row for the position outside layout, and
		// its edit icon carries the same click handling as a row on screen.
		ListView lv = list(a).getRefreshableView();
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.iv_address_item_edit).performClick();
		// The edit screen must be started for result with request code 5.
		return nextForResult(a, EditAddressActivity.class, 5);
	}

	/** Saves through the nav's right text and hands the edit screen's answer back to the list. */
	private static Intent save(EditAddressActivity e, AddressActivity a) {
		// Clicks save, waits for the server round trip to finish the edit screen, and requires
		// result code 6.
		e.findViewById(R.id.tv_nav_right).performClick();
		TestServer.waitFor(e::isFinishing);
		assertEquals(6, shadowOf(e).getResultCode());
		Intent result = shadowOf(e).getResultIntent();
		// The list receives the edit screen's own intent, code 6 and data, as if it had closed.
		// The wait then needs more than the one extra row, that is, at least one address loaded
		// again.
		shadowOf(a).receiveResult(e.getIntent(), 6, result);
		TestServer.waitFor(() -> list(a).getRefreshableView().getCount() > 1);
		// Returns the edit screen's result intent, which is null after an add and carries "data"
		// after an edit, as the next test shows.
		return result;
	}

	@Test
	public void fromMeTabPagesReloadsAndMakesTheTappedAddressTheOneDefault() throws Exception {
		String uid = user("13900010001", 12);
		AddressActivity a = open(new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("isCenter", true));
		ListView lv = list(a).getRefreshableView();
		// Twelve addresses load as a first page of ten plus the extra row: 1 + 10 = 11.
		assertEquals(1 + 10, lv.getCount());
		int[] told = {0};
		// Counts change notifications on the adapter that is already set, so the pull-up below is
		// shown to append to that adapter rather than replace it.
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0]++;
			}
		});
		assertTrue(list(a).pullUpToRefresh());
		// The pull-up adds the last two addresses: 1 + 12 = 13 rows, with exactly one onChanged.
		TestServer.waitFor(() -> lv.getCount() == 1 + 12);
		assertEquals(1, told[0]);
		assertEquals("收件人12", item(a, 12).getReal_name());

		// Tapping position 3 in "me" tab mode makes address 3 the default and stores its name,
		// street and id in the preferences.
		lv.performItemClick(null, 3, 0);
		waitToast("设置成功");
		assertEquals("收件人3", PreferencesUtils.getString(a, "def_name"));
		assertEquals("天府大道3号", PreferencesUtils.getString(a, "def_addr"));
		assertEquals(item(a, 3).getId(), PreferencesUtils.getString(a, "addr_id"));
		int defaults = 0;
		// Counts is_default "1" on the server's page 1; exactly one address may be the default
		// after the tap.
		for (int i = 0; i < addresses(uid).length(); i++) defaults += addresses(uid).getJSONObject(i).getString("is_default").equals("1") ? 1 : 0;
		assertEquals(1, defaults);
		// Every loaded row is updated locally, not only the tapped one: only position 3 reads "1".
		for (int i = 1; i <= 12; i++) assertEquals(i == 3 ? "1" : "0", item(a, i).getIs_default());

		// The pull-down reloads only the first page, 1 + 10 rows, and address 3 is still the
		// default from the server's data.
		assertTrue(list(a).pullDownToRefresh());
		TestServer.waitFor(() -> lv.getCount() == 1 + 10);
		assertEquals("1", item(a, 3).getIs_default());
		lv.performItemClick(null, 3, 0);
		// Checked without waiting: tapping the address that is already the default shows the
		// already-default toast at once, replacing the earlier success toast.
		assertEquals("已设置默认", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.tv_nav_right).performClick();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EditAddressActivity.class.getName(), next.intent.getComponent().getClassName());
		// The nav bar's right view opens the edit screen in add mode, with "isAdd" true and
		// request code 5.
		assertTrue(next.intent.getBooleanExtra("isAdd", false));
		assertEquals(5, next.requestCode);
	}

	@Test
	public void addEditAndDeleteAnAddressFromTheList() throws Exception {
		String uid = user("13900010002", 0);
		AddressActivity a = open(new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("isCenter", true));
		// With no addresses, the hint view is visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_address_hint).getVisibility());
		a.findViewById(R.id.tv_nav_right).performClick();
		EditAddressActivity e = nextForResult(a, EditAddressActivity.class, 5);
		// In add mode, the phone field is filled from the logged-in user's mobile.
		assertEquals("13900010002", text(e, R.id.et_edit_address_phone));
		((EditText) e.findViewById(R.id.et_edit_address_name)).setText("王芳");
		// Choosing the female button is stored on the server as sex "2".
		e.findViewById(R.id.rb_edit_address_gender_female).performClick();
		((EditText) e.findViewById(R.id.et_edit_address_shequ)).setText("四川省成都市武侯区天府大道");
		((EditText) e.findViewById(R.id.et_edit_address_addr)).setText("3栋2单元");
		// An add finishes with no result intent.
		assertNull(save(e, a));
		JSONObject saved = addresses(uid).getJSONObject(0);
		assertEquals("王芳", saved.getString("real_name"));
		assertEquals("2", saved.getString("sex"));
		assertEquals("3栋2单元", saved.getString("house_number"));
		// The only address is made the default.
		assertEquals("1", item(a, 1).getIs_default());

		e = editRow(a, 1);
		assertEquals("王芳", text(e, R.id.et_edit_address_name));
		// The delete row shows only when editing an existing address.
		assertEquals(View.VISIBLE, e.findViewById(R.id.ll_edit_address_delete).getVisibility());
		((EditText) e.findViewById(R.id.et_edit_address_name)).setText("王芳芳");
		// An edit's result carries the edited AddressInfo under "data", and the list shows the new
		// name at the same position.
		AddressInfo edited = (AddressInfo) save(e, a).getSerializableExtra("data");
		assertEquals("王芳芳", edited.getReal_name());
		assertEquals("王芳芳", item(a, 1).getReal_name());
		// Fields not touched in the edit are kept: sex is still "2" on the server.
		assertEquals("2", addresses(uid).getJSONObject(0).getString("sex"));

		e = editRow(a, 1);
		e.findViewById(R.id.btn_edit_address_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除该地址吗？", shadowOf(confirm).getMessage().toString());
		// Delete asks for confirmation first. The positive button deletes on the server and
		// finishes with code 6, which leaves the server list empty.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(e::isFinishing);
		assertEquals(6, shadowOf(e).getResultCode());
		assertEquals(0, addresses(uid).length());
	}

	@Test
	public void saveRequiresNameLocationAndPhone() throws Exception {
		user("13900010003", 0);
		EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class).putExtra("isAdd", true)).setup().get();
		EditText name = e.findViewById(R.id.et_edit_address_name), loc = e.findViewById(R.id.et_edit_address_shequ), tel = e.findViewById(R.id.et_edit_address_phone);
		// A name of only a space counts as empty, so saving shows the empty-content toast and the
		// screen stays open.
		name.setText(" ");
		loc.setText("天府大道");
		tel.setText("13900010003");
		e.findViewById(R.id.tv_nav_right).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
	}

	@Test
	public void pickerAnswersTheChosenAddressEmptyListAndChangedAddresses() throws Exception {
		String uid = user("13900010004", 2);
		String chosen = addresses(uid).getJSONObject(0).getString("id");
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("addr_id", chosen);
		AddressActivity a = open(pick);
		// In picker mode, tapping position 2 finishes at once with result code 132. The result
		// carries the tapped address's name and its server id, not the id the picker was opened
		// with.
		list(a).getRefreshableView().performItemClick(null, 2, 0);
		assertEquals(132, shadowOf(a).getResultCode());
		assertEquals("收件人2", shadowOf(a).getResultIntent().getStringExtra("def_name"));
		assertEquals(addresses(uid).getJSONObject(1).getString("id"), shadowOf(a).getResultIntent().getStringExtra("addr_id"));

		a = open(pick);
		// Editing the address the picker was opened with.
		EditAddressActivity e = editRow(a, 1);
		((EditText) e.findViewById(R.id.et_edit_address_addr)).setText("5号楼");
		save(e, a);
		// After that edit, finishing the picker answers 132 with the edited address's street, the
		// new house number and the same id.
		a.finish();
		assertEquals(132, shadowOf(a).getResultCode());
		assertEquals("天府大道1号", shadowOf(a).getResultIntent().getStringExtra("def_addr"));
		assertEquals("5号楼", shadowOf(a).getResultIntent().getStringExtra("def_house"));
		assertEquals(chosen, shadowOf(a).getResultIntent().getStringExtra("addr_id"));

		a = open(pick);
		// Editing another address instead makes finishing answer 134.
		save(editRow(a, 2), a);
		a.finish();
		assertEquals(134, shadowOf(a).getResultCode());

		user("13900010005", 0);
		// For a user with no addresses and an empty "addr_id", finishing answers 133 and leaves
		// the stored "addr_id" empty.
		a = open(new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("addr_id", ""));
		a.finish();
		assertEquals(133, shadowOf(a).getResultCode());
		assertEquals("", PreferencesUtils.getString(a, "addr_id"));
	}
}
