package com.selnolin.activity;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	static {
		TestServer.ensure();
	}

	@Test
	public void firstStartShowsGuideThenEnterOpensSelectCommunity() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MApplication);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager vp = activity.findViewById(R.id.vp_welcome_lunbo);
		assertEquals(View.INVISIBLE, vp.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(View.VISIBLE, vp.getVisibility());
		assertEquals(5, vp.getAdapter().getCount());
		vp.setCurrentItem(4);
		View enter = activity.findViewById(R.id.btn_welcome_enter);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertEquals(SelectCommunityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(PreferencesUtils.getBoolean(activity, "isFirst"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterStartSkipsGuideToMainWhenCommunitySaved() {
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", true);
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "community", "玉林社区");
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
