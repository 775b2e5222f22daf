/*
 * Robolectric tests of MainActivity. They cover the four tabs and how they attach their fragments,
 * the double-back exit, and the update check. The update check depends on the version the stub
 * server reports. The `start` helper saves a community into preferences first, so the screen opens
 * as it does once one has been chosen. `tab` finds a tab's fragment by the tag the pager-style
 * adapter gives it.
 */
package com.selnolin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.selnolin.TestServer;
import com.selnolin.fragment.GongGaoFragment;
import com.selnolin.fragment.ShangJiaFragment;
import com.selnolin.muzhi_user.R;
import com.selnolin.receiver.CustomSendReceiver;
import com.selnolin.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/** MainActivity as it opens once a community is chosen (SelectCommunityActivity saves these). */
	public static MainActivity start() {
		Context c = RuntimeEnvironment.getApplication();
		// Without a saved community and its id, these tests would not see the normal tabbed
		// screen.
		PreferencesUtils.putString(c, "community", "玉林社区");
		PreferencesUtils.putString(c, "community_id", "1");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The fragment the adapter made for a tab: its tag holds the radio button's id. */
	public static Fragment tab(MainActivity a, int radioId) {
		// The tag is "android:switcher:" + container id + ":" + item id, and here the item id is
		// the radio button's id. The result is null for a tab that never attached a fragment.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fl_main_fragment + ":" + radioId);
	}

	private static boolean shown(MainActivity a, int radioId) {
		// The tab must already have a fragment with a view, or this throws.
		return tab(a, radioId).getView().getVisibility() == View.VISIBLE;
	}

	@Test
	public void tabsAttachTheirFragmentsByRadioId() {
		MainActivity a = start();
		Fragment home = tab(a, R.id.rb_main_bt1);
		assertTrue(shown(a, R.id.rb_main_bt1));
		a.findViewById(R.id.rb_main_bt2).performClick();
		assertTrue(tab(a, R.id.rb_main_bt2) instanceof ShangJiaFragment);
		assertTrue(shown(a, R.id.rb_main_bt2));
		assertFalse(shown(a, R.id.rb_main_bt1));
		a.findViewById(R.id.rb_main_bt3).performClick();
		// While logged out, the notices tab starts LoginActivity and no fragment is ever made for
		// it.
		started(a, LoginActivity.class);
		assertNull(tab(a, R.id.rb_main_bt3));
		a.findViewById(R.id.rb_main_bt4).performClick();
		// While logged out, the "me" tab shows the 登录/注册 entry.
		assertTrue(TestServer.texts(tab(a, R.id.rb_main_bt4).getView()).contains("登录/注册"));
		a.findViewById(R.id.rb_main_bt1).performClick();
		// Going back to the home tab shows the same fragment instance, not a new one.
		assertSame(home, tab(a, R.id.rb_main_bt1));
		assertTrue(shown(a, R.id.rb_main_bt1));
		assertFalse(shown(a, R.id.rb_main_bt4));

		// Once isLogin is true, the same tab attaches GongGaoFragment instead of starting the
		// login screen.
		PreferencesUtils.putBoolean(a, "isLogin", true);
		a.findViewById(R.id.rb_main_bt3).performClick();
		assertTrue(tab(a, R.id.rb_main_bt3) instanceof GongGaoFragment);
		assertTrue(shown(a, R.id.rb_main_bt3));
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		MainActivity a = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed: it only shows a toast and does not finish.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// System.exit would end the test JVM: a security manager turns it into an exception.
		SecurityManager old = System.getSecurityManager();
		// checkPermission allows everything, so only checkExit changes behaviour, turning an exit
		// into an exception that carries its status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The second press comes straight after the first, inside the two-second window.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so that later tests run under the previous security manager even
			// if the assertion fails.
			System.setSecurityManager(old);
		}
		assertTrue(a.isFinishing());
		// Exiting also leaves CustomSendReceiver.isAlive false.
		assertFalse(CustomSendReceiver.isAlive);
	}

	@Test
	public void otherServerVersionOffersUpdateThatIsDownloadedAndCheckedBeforeInstall() {
		// The download is written to external storage, which has to report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Makes the stub server report version 1.1, which differs from the app's version. It is
		// cleared in finally so that other tests see the default.
		System.setProperty("stubserver.version", "1.1");
		MainActivity a;
		try {
			a = start();
			TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "有新版本，是否更新？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		} finally {
			System.clearProperty("stubserver.version");
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so the progress dialog replaces the question as the latest
		// dialog.
		idle();
		ProgressDialog pd = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(pd.isShowing());
		TestServer.waitFor(() -> !pd.isShowing());
		// A max and progress both equal to 2700 show the whole file was counted before the dialog
		// closed.
		assertEquals(2700, pd.getMax());
		assertEquals(2700, pd.getProgress());
		// The stub's placeholder is not signed like the app: deleted, never handed to the installer.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "muzhi_user.apk").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
