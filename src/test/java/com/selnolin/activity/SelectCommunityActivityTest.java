/*
 * Robolectric tests of SelectCommunityActivity, a drill-down from province to city to district to
 * community. Each level is shown as RadioButtons separated by dividers in one RadioGroup. The back
 * button steps up one level, and a shortcut opens the located city's communities directly. Picking
 * a community saves each level's name and id to preferences, starts MainActivity and finishes the
 * screen.
 */
package com.selnolin.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SelectCommunityActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/**
	 * Set by open() at the start of each test; the helpers below read them.
	 */
	private SelectCommunityActivity a;
	private RadioGroup group;

	private void open() {
		a = Robolectric.buildActivity(SelectCommunityActivity.class).setup().get();
		group = a.findViewById(R.id.rg_select_community_type);
		// The screen is ready once the top level, the provinces, has loaded.
		shows("四川省", "广东省");
	}

	private List<String> rows() {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof RadioButton) out.add(((RadioButton) group.getChildAt(i)).getText().toString());
		return out;
	}

	private void shows(String... names) {
		TestServer.waitFor(() -> rows().equals(Arrays.asList(names)));
	}

	/** Rows and dividers alternate in the group. */
	private void pick(String name) {
		// Row n is child 2n: 桐梓林社区, row 1, is child 2.
		group.getChildAt(2 * rows().indexOf(name)).performClick();
	}

	private void back() {
		a.findViewById(R.id.iv_nav_back).performClick();
	}

	private void chosen(String... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2)
			assertEquals(keysAndValues[i + 1], PreferencesUtils.getString(a, keysAndValues[i]));
		// Besides the saved values, the choice must start MainActivity and finish this screen.
		started(a, MainActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void locatedCityOffersItsCommunities() {
		open();
		// Lets the located city's name arrive.
		idle();
		TextView city = a.findViewById(R.id.tv_select_community_name);
		assertEquals("成都市", city.getText().toString());
		((View) city.getParent()).performClick();
		shows("玉林社区", "桐梓林社区", "簇桥社区", "春熙社区", "建设路社区");
		// Back from that shortcut returns to the provinces, not to a district list.
		back();
		shows("四川省", "广东省");
		((View) city.getParent()).performClick();
		shows("玉林社区", "桐梓林社区", "簇桥社区", "春熙社区", "建设路社区");
		pick("桐梓林社区");
		chosen("community", "桐梓林社区", "community_id", "2");
	}

	@Test
	public void walkSavesEachLevelAndBackStepsUp() {
		open();
		// On the top level there is nothing to step back to, so the back button is hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_nav_back).getVisibility());
		pick("四川省");
		shows("成都市", "绵阳市");
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_nav_back).getVisibility());
		pick("成都市");
		shows("武侯区", "锦江区", "成华区");
		pick("锦江区");
		shows("春熙社区");
		back();
		shows("武侯区", "锦江区", "成华区");
		back();
		shows("成都市", "绵阳市");
		back();
		shows("四川省", "广东省");
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_nav_back).getVisibility());
		pick("广东省");
		shows("广州市", "深圳市");
		pick("深圳市");
		shows("南山区");
		pick("南山区");
		shows("蛇口社区");
		pick("蛇口社区");
		// Every level's name and id is saved, not just the community's.
		chosen("province", "广东省", "province_id", "44", "city", "深圳市", "city_id", "4403",
				"district", "南山区", "district_id", "440305", "community", "蛇口社区", "community_id", "8");
	}
}
