/*
 * Tests the two start paths of WelcomeActivity, which depend on the saved "isFirst" and
 * "community" preferences. On a first start, the guide pager stays INVISIBLE until 2 s of
 * main-looper time pass. It then shows five pages whose dots follow the current page. The last
 * page hides the dots and shows the enter button, which sets isFirst, finishes the screen and
 * opens community choice. Later starts keep the pager hidden and route to SelectCommunityActivity
 * or MainActivity, depending on whether a community is stored.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	@Test
	public void firstStartShowsGuideThenEnterOpensSelectCommunity() {
		// Checks that Robolectric created the app's own MApplication before any screen is built.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MApplication);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager vp = activity.findViewById(R.id.vp_welcome_lunbo);
		assertEquals(View.INVISIBLE, vp.getVisibility());
		// idleFor advances the paused main looper's clock by 2000 ms, which runs the delayed step
		// that reveals the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(View.VISIBLE, vp.getVisibility());
		assertEquals(5, vp.getAdapter().getCount());
		LinearLayout dots = activity.findViewById(R.id.ll_welcome_indicator);
		View enter = activity.findViewById(R.id.btn_welcome_enter);
		assertEquals(Arrays.asList(true, false, false, false, false), lit(dots));
		// ViewPager reports the page change synchronously inside setCurrentItem, so the dots are
		// updated without idling. Index 3 is now the only lit dot.
		vp.setCurrentItem(3);
		assertEquals(Arrays.asList(false, false, false, true, false), lit(dots));
		assertEquals(View.INVISIBLE, enter.getVisibility());
		// Page 4 is the last of the 5. Here the indicator hides and the enter button becomes
		// VISIBLE, whereas on page 3 the button was still INVISIBLE.
		vp.setCurrentItem(4);
		assertEquals(View.INVISIBLE, dots.getVisibility());
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		Intent next = started(activity, SelectCommunityActivity.class);
		// Entering stores isFirst as true. The second start below depends on this to skip the
		// guide.
		assertTrue(PreferencesUtils.getBoolean(activity, "isFirst"));
		assertTrue(activity.isFinishing());
		// Builds the chosen screen from the exact Intent that was started. Its community-type rows
		// are filled asynchronously, hence the wait.
		RadioGroup rows = Robolectric.buildActivity(SelectCommunityActivity.class, next).setup().get().findViewById(R.id.rg_select_community_type);
		TestServer.waitFor(() -> rows.getChildCount() > 0);

		// Once entered, a later start skips the guide; with no community saved it goes to the choice again.
		WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Preferences persist within the test, so this second start sees isFirst set and no
		// community. After the same 2 s it keeps the pager hidden and opens the choice screen
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(View.INVISIBLE, later.findViewById(R.id.vp_welcome_lunbo).getVisibility());
		started(later, SelectCommunityActivity.class);
	}

	/** Which guide dots are highlighted. */
	private static List<Boolean> lit(LinearLayout dots) {
		List<Boolean> out = new ArrayList<>();
		for (int i = 0; i < dots.getChildCount(); i++)
			out.add(shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.yindao_yuan02);
		return out;
	}

	@Test
	public void laterStartSkipsGuideToMainWhenCommunitySaved() {
		// Both preferences are set before the activity is built, so it takes the returning path
		// with a saved community and starts MainActivity once the 2 s delay has run.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", true);
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "community", "玉林社区");
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		started(activity, MainActivity.class);
	}
}
