/*
 * Drives three routes from MainActivity into SliderDetailActivity and checks each resulting
 * screen. The home link and the "me" tab's open-shop row both load the same URL into the WebView.
 * The banner slide with id "3" instead gets its HTML passed in later as data. The static block
 * prepares the server before any test runs, and settle runs after each test. The helpers open, web
 * and slider find the view to click and read the resulting screen's WebView through its shadow.
 */
package com.selnolin.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages: the "open a shop" links of the home and "me" tabs, and a slider's HTML. */
@RunWith(RobolectricTestRunner.class)
public class SliderDetailActivityTest {
	static {
		// The static initializer runs once, when the class loads, so it runs before Robolectric
		// builds any activity in these tests.
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/**
	 * The click has to come before next, because next has nothing to follow until m has started
	 * the screen.
	 */
	private static SliderDetailActivity open(MainActivity m, int id) {
		m.findViewById(id).performClick();
		return next(m, SliderDetailActivity.class);
	}

	private static ShadowWebView web(SliderDetailActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.wv_slider_centre));
	}

	/** The banner image tagged with this slider id, among the pages the ViewPager holds. */
	private static View slider(ViewGroup v, String id) {
		for (int i = 0; i < v.getChildCount(); i++) {
			View c = v.getChildAt(i);
			// A child matches only when its tag is a JSONObject whose "id" string equals the
			// wanted id, so untagged views are passed over.
			if (c.getTag() instanceof JSONObject && id.equals(((JSONObject) c.getTag()).optString("id"))) return c;
			// The search descends into nested groups. On a hit it searches the same subtree twice:
			// once to test it and once to return the view.
			if (c instanceof ViewGroup && slider((ViewGroup) c, id) != null) return slider((ViewGroup) c, id);
		}
		return null;
	}

	@Test
	public void shopLinksOpenTheirPageAndASliderShowsItsHtml() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets pending main-looper work run, so the home tab is drawn before its link is clicked.
		idle();
		SliderDetailActivity a = open(m, R.id.tv_fragment_jingxuan_jinzhu);
		assertEquals("商家进驻", text(a, R.id.tv_nav_title));
		assertEquals("http://shop.example/ruzhu.html", web(a).getLastLoadedUrl());

		ViewPager vp = m.findViewById(R.id.vp_fragment_jingxuan_lunbo);
		// The pager is filled asynchronously, so the test waits for all 6 pages. setCurrentItem(2)
		// then makes the page with index 2 (id "3") a child, since ViewPager keeps only pages near
		// the current one attached.
		TestServer.waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 6);
		vp.setCurrentItem(2);
		idle();
		slider(vp, "3").performClick();
		a = next(m, SliderDetailActivity.class);
		assertEquals("详情", text(a, R.id.tv_nav_title));
		SliderDetailActivity page = a;
		// The slide's HTML arrives after a request, so the test waits for loadDataWithBaseURL. The
		// copy named page exists because a is reassigned later, and a lambda can capture only
		// effectively final variables.
		TestServer.waitFor(() -> web(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(web(a).getLastLoadDataWithBaseURL().data.contains("物业缴费提醒"));

		// Switches to the "me" tab, whose open-shop row must lead to the same URL as the home
		// link.
		m.findViewById(R.id.rb_main_bt4).performClick();
		idle();
		a = open(m, R.id.ll_center_kaidian);
		assertEquals("我要开店", text(a, R.id.tv_nav_title));
		assertEquals("http://shop.example/ruzhu.html", web(a).getLastLoadedUrl());
	}
}
