package io.rong.app.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selnolin.TestServer;
import com.selnolin.activity.EditAddressActivity;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking an address's location from the edit screen: the device's fix and its address, answered as result 11. */
@RunWith(RobolectricTestRunner.class)
public class SOSOLocationActivityTest {
	static {
		TestServer.ensure();
	}

	private static JSONObject call(String url, String... kv) throws Exception {
		Map<String, Object> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return new JSONObject(NetUtils.sendByGet(url, p)).getJSONObject("data");
	}

	@Test
	public void pickedLocationFillsTheAddressAndIsSavedWithIt() throws Exception {
		String uid = call(HttpIP.userLogin, "mobile", "13900010006").getJSONObject("info").getString("id");
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "user_id", uid);
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "mobile", "13900010006");
		EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class).putExtra("isAdd", true)).setup().get();
		e.findViewById(R.id.iv_edit_address_shequ).performClick();
		ShadowActivity.IntentForResult next = shadowOf(e).getNextStartedActivityForResult();
		assertEquals(10, next.requestCode);
		assertTrue(next.intent.getBooleanExtra("isAddress", false));

		SOSOLocationActivity s = Robolectric.buildActivity(SOSOLocationActivity.class, next.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("四川省成都市武侯区天府大道", ((EditText) s.findViewById(R.id.et_soso_location_addr)).getText().toString());
		s.findViewById(R.id.tv_nav_right).performClick();
		assertTrue(s.isFinishing());
		assertEquals(11, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();
		assertEquals("30.5728", result.getStringExtra("lat"));
		assertEquals("104.0668", result.getStringExtra("lng"));

		shadowOf(e).receiveResult(next.intent, 11, result);
		assertEquals("四川省成都市武侯区天府大道", ((EditText) e.findViewById(R.id.et_edit_address_shequ)).getText().toString());
		((EditText) e.findViewById(R.id.et_edit_address_name)).setText("张伟");
		e.findViewById(R.id.tv_nav_right).performClick();
		TestServer.waitFor(e::isFinishing);
		JSONObject saved = call(HttpIP.getAddressList, "user_id", uid).getJSONArray("info").getJSONObject(0);
		assertEquals("四川省成都市武侯区天府大道", saved.getString("address"));
		assertEquals(30.5728, Double.parseDouble(saved.getString("latitude")), 1e-4);
		assertEquals(104.0668, Double.parseDouble(saved.getString("longitude")), 1e-4);
	}
}
