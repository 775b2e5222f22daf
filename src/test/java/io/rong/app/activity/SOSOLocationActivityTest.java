/*
 * Logs in a user, opens EditAddressActivity in add mode and taps the community icon, which starts
 * SOSOLocationActivity for result. Once the main looper has run, the picker shows the address of
 * the location fix, and its right nav button finishes it with result 11, carrying lat and lng as
 * string extras. The test hands that result back to the edit screen, fills in a name and saves. It
 * then reads the first saved address through getAddressList to check that the address and both
 * coordinates were stored.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.widget.EditText;

import com.selnolin.TestServer;
import com.selnolin.activity.EditAddressActivity;
import com.selnolin.muzhi_user.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking an address's location from the edit screen: the device's fix and its address, answered as result 11. */
@RunWith(RobolectricTestRunner.class)
public class SOSOLocationActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	@Test
	public void pickedLocationFillsTheAddressAndIsSavedWithIt() throws Exception {
		String uid = login("13900010006");
		EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class).putExtra("isAdd", true)).setup().get();
		e.findViewById(R.id.iv_edit_address_shequ).performClick();
		// The picker that the click started, with request code 10.
		SOSOLocationActivity s = nextForResult(e, SOSOLocationActivity.class, 10);
		// LocationClient delivers its fix through a post to the main looper, so the field is still
		// empty until the looper has run.
		idle();
		assertEquals("四川省成都市武侯区天府大道", text(s, R.id.et_soso_location_addr));
		s.findViewById(R.id.tv_nav_right).performClick();
		assertTrue(s.isFinishing());
		assertEquals(11, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();
		// Both coordinates come back as strings equal to BDLocation's default properties.
		assertEquals("30.5728", result.getStringExtra("lat"));
		assertEquals("104.0668", result.getStringExtra("lng"));

		// Robolectric does not pass a finished activity's result to its caller, so the result is
		// delivered to the edit screen by hand.
		shadowOf(e).receiveResult(s.getIntent(), 11, result);
		assertEquals("四川省成都市武侯区天府大道", text(e, R.id.et_edit_address_shequ));
		((EditText) e.findViewById(R.id.et_edit_address_name)).setText("张伟");
		e.findViewById(R.id.tv_nav_right).performClick();
		// The screen closes only after the save finishes, so the query below waits until then.
		TestServer.waitFor(e::isFinishing);
		JSONObject saved = call("getAddressList", "user_id", uid).getJSONArray("info").getJSONObject(0);
		assertEquals("四川省成都市武侯区天府大道", saved.getString("address"));
		// Stored values are parsed back from strings and compared within 1e-4, so formatting
		// differences in trailing digits do not fail the test.
		assertEquals(30.5728, Double.parseDouble(saved.getString("latitude")), 1e-4);
		assertEquals(104.0668, Double.parseDouble(saved.getString("longitude")), 1e-4);
	}
}
