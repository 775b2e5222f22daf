/*
 * Robolectric tests of the login screen. Each test types into the number and code fields and
 * clicks the two buttons. The `click` helper hands back the toast each click shows, and the SMS
 * code the screen received is read from its `YZM` field by reflection. After a successful login
 * the tests check what was saved in preferences and which screen, if any, came next. The class
 * calls `TestServer.ensure` once when it loads and `TestServer.settle` after every test.
 */
package com.selnolin.activity;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	static {
		// Runs once, when the class loads, before any test builds an activity.
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/** Opens LoginActivity as a logged-out user does: the notices tab of MainActivity. */
	private LoginActivity openFromNoticesTab() {
		// MApplication resets the refresh flags on its own thread at start; the home tab reads them.
		TestServer.waitFor(() -> Boolean.FALSE.equals(MApplication.map.get("shouye")));
		// setup() takes MainActivity through create, start and resume, so its views exist before
		// the tab is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With nobody logged in, the third tab starts LoginActivity instead of attaching a
		// fragment, and `next` hands back that started screen.
		main.findViewById(R.id.rb_main_bt3).performClick();
		return next(main, LoginActivity.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns whatever `TestServer.toast` reads for the clicked view, so a test can assert the
	 * screen's refusal message directly.
	 */
	private static String click(Activity a, int id) {
		return toast(a.findViewById(id));
	}

	@Test
	public void newUserLogsInBySmsCodeAndGoesOnToCommunityAddress() {
		LoginActivity login = openFromNoticesTab();
		type(login, R.id.et_login_name, "13900005001");
		// Asks for an SMS code; the request runs off the main thread, so the test waits on the
		// button below rather than checking at once.
		click(login, R.id.btn_login_yzm);
		Button yzm = login.findViewById(R.id.btn_login_yzm);
		// The code button turns unclickable when the countdown starts, which also means the code
		// has arrived.
		TestServer.waitFor(() -> !yzm.isClickable());
		assertEquals("(60)秒后重发", yzm.getText().toString());
		// The code the screen received is kept in its private `YZM` field; typing it back makes
		// the code check pass.
		type(login, R.id.et_login_pwd, ReflectionHelpers.getField(login, "YZM"));
		click(login, R.id.btn_login_denglu);
		// The screen finishes itself only after a successful login.
		TestServer.waitFor(login::isFinishing);
		assertTrue(PreferencesUtils.getBoolean(login, "isLogin"));
		assertEquals("13900005001", PreferencesUtils.getString(login, "mobile"));
		// A new user is given the nickname 用户 plus the last four digits of the number: 13900005001
		// gives 用户5001.
		assertEquals("用户5001", PreferencesUtils.getString(login, "nick_name"));
		assertTrue(PreferencesUtils.getBoolean(login, "isSignUp"));
		// A user with no community yet is sent on to CommunityAddressActivity.
		started(login, CommunityAddressActivity.class);
	}

	@Test
	public void badPhoneNumbersEmptyFieldsAndWrongCodesAreRefused() {
		// Built directly, not through the notices tab, because only the field checks are
		// exercised.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With the number empty, both buttons refuse, and the login button names both missing
		// fields.
		assertEquals("请输入手机号", click(login, R.id.btn_login_yzm));
		assertEquals("请输入手机号，验证码", click(login, R.id.btn_login_denglu));
		type(login, R.id.et_login_pwd, "1234");
		// The code field already holds 1234, so only the number can be refused: four prefixes that
		// are turned down, plus a ten-digit number.
		for (String bad : new String[] {"12900005003", "16900005003", "14600005003", "17500005003", "1390000500"}) {
			type(login, R.id.et_login_name, bad);
			assertEquals(bad, "手机号格式不正确", click(login, R.id.btn_login_yzm));
			assertEquals(bad, "手机号格式不正确", click(login, R.id.btn_login_denglu));
		}
		type(login, R.id.et_login_name, "");
		assertEquals("请输入手机号", click(login, R.id.btn_login_denglu));
		// A 178 number is accepted, so with the code cleared the only refusal left is the missing
		// code.
		type(login, R.id.et_login_name, "17800005003");
		type(login, R.id.et_login_pwd, "");
		assertEquals("请输入验证码", click(login, R.id.btn_login_denglu));
		click(login, R.id.btn_login_yzm);
		TestServer.waitFor(() -> ReflectionHelpers.getField(login, "YZM") != null);
		// Picks a code that surely differs from the real one: 1111 if the real code is 0000,
		// otherwise 0000.
		type(login, R.id.et_login_pwd, "0000".equals(ReflectionHelpers.getField(login, "YZM")) ? "1111" : "0000");
		assertEquals("验证码错误，请重新输入", click(login, R.id.btn_login_denglu));
	}

	@Test
	public void codeCountdownThenAUserWithACommunityLogsInStraightToIt() throws Exception {
		// Prepares the user on the server with community 4 already set, so this login finds a
		// community.
		String id = userLogin("13900005004").getString("id");
		call("modifyCommunityAddress", "mobile", "13900005004", "user_id", id, "community_id", "4");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button yzm = login.findViewById(R.id.btn_login_yzm);
		type(login, R.id.et_login_name, "13900005004");
		click(login, R.id.btn_login_yzm);
		TestServer.waitFor(() -> !yzm.isClickable());
		assertEquals("(60)秒后重发", yzm.getText().toString());
		// idleFor advances the main looper's clock and runs the countdown's ticks, one per second:
		// 60 becomes 59 after 1 s and 1 after 59 s, and the button resets at 60 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("(59)秒后重发", yzm.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertEquals("(1)秒后重发", yzm.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取验证码", yzm.getText().toString());
		assertTrue(yzm.isClickable());

		// The received code still logs in after the countdown has ended.
		type(login, R.id.et_login_pwd, ReflectionHelpers.getField(login, "YZM"));
		click(login, R.id.btn_login_denglu);
		TestServer.waitFor(login::isFinishing);
		// A user who already has a community gets no follow-up screen; the login screen just
		// finishes.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(PreferencesUtils.getBoolean(login, "isSignUp"));
		// Community 4 is saved as 春熙社区 in 四川省.
		assertEquals("四川省", PreferencesUtils.getString(login, "province"));
		assertEquals("春熙社区", PreferencesUtils.getString(login, "community"));
		// A login with a community sets the home tab's refresh flag.
		assertTrue(MApplication.map.get("shouye"));
		MApplication.map.replaceAll((k, v) -> false); // as at the next start, for the classes run after this one
	}
}
