/*
 * Drives the "me" tab's screens in Robolectric against TestServer, which the static block starts
 * before any test and settle() quiets after each one. Each test logs a user in on the server,
 * builds MainActivity and clicks its fourth tab. From there it follows the intents each screen
 * starts, building the next activity from the captured intent and handing results back with
 * receiveResult, as the framework would. The state that ties the screens together is the
 * application preferences, the static MApplication.map and MainActivity.isConnected, so the
 * asserts read those as well as the views.
 */
package com.selnolin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab's own screens: settings, account, nickname and password. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
	static {
		// Runs once when the class loads, before any test and before the instance field app is
		// set.
		TestServer.ensure();
	}

	@After
	public void settle() {
		// Runs after every test so that work a test left running does not reach the next test's
		// asserts.
		TestServer.settle();
	}

	/**
	 * The activities write their preferences through this same application, so the test can read
	 * them back with it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Logs mobile in on the server, leaves LoginActivity's preferences and shows the "me" tab. */
	private ActivityController<MainActivity> meTab(String mobile) throws Exception {
		login(mobile, "1");
		// MApplication resets the refresh flags on its own thread at start; the home tab reads them.
		TestServer.waitFor(() -> Boolean.FALSE.equals(MApplication.map.get("shouye")));
		// setup() takes MainActivity through create, start and resume, so its views and listeners
		// exist before the tab click.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		// Clicking the fourth bottom button shows the "me" tab, whose views the tests look up next
		// on the returned controller's activity.
		mc.get().findViewById(R.id.rb_main_bt4).performClick();
		return mc;
	}

	/**
	 * Clicks the nav bar's right view, which is the save action on these screens, and returns the
	 * text that toast(...) reports for that click, so a validation message can be checked in one
	 * line.
	 */
	private static String save(Activity a) {
		return toast(a.findViewById(R.id.tv_nav_right));
	}

	@Test
	public void pushSwitchThenLogoutReturnsMainToTheFirstTab() throws Exception {
		ActivityController<MainActivity> mc = meTab("13900005020");
		MainActivity main = mc.get();
		// Waits for the chat connection first, so the false value checked at the end shows that
		// logout cleared it and not that it never connected.
		TestServer.waitFor(() -> MainActivity.isConnected);
		main.findViewById(R.id.ll_center_setting).performClick();
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), next.intent.getComponent().getClassName());
		// Request code 10 is kept in next, and the same intent is passed to receiveResult later so
		// the result reaches the right request.
		assertEquals(10, next.requestCode);
		// Main is paused and stopped as it would be under the settings screen, so the restart and
		// resume below go through its return path.
		mc.pause().stop();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next.intent).setup().get();

		CheckBox push = setting.findViewById(R.id.cb_setting_push);
		// Two clicks check both directions: the first stores true under "isTS" and the second
		// stores false.
		push.performClick();
		assertTrue(PreferencesUtils.getBoolean(app, "isTS"));
		push.performClick();
		assertFalse(PreferencesUtils.getBoolean(app, "isTS"));

		setting.findViewById(R.id.btn_setting_logout).performClick();
		// Logout asks for confirmation first, and only the positive button goes on to log out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(PreferencesUtils.getBoolean(app, "isLogin"));
		assertTrue(setting.isFinishing());
		// Settings finishes with result code 6, and this is what MainActivity receives next.
		assertEquals(6, shadowOf(setting).getResultCode());

		// The result is delivered with the captured intent and the settings screen's own code and
		// data, as it would arrive when settings closes.
		shadowOf(main).receiveResult(next.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		mc.restart().resume();
		idle();
		// After the logout result, main shows the first tab again and the static connection flag
		// is off.
		assertTrue(((RadioButton) main.findViewById(R.id.rb_main_bt1)).isChecked());
		assertFalse(MainActivity.isConnected);
	}

	@Test
	public void accountShowsTheUserAndOpensNicknameAndPassword() throws Exception {
		MainActivity main = meTab("13900005030").get();
		main.findViewById(R.id.iv_center_img).performClick();
		AccountActivity account = next(main, AccountActivity.class);
		// The nickname and mobile shown are the server's record for the user who logged in with
		// this mobile.
		assertEquals("用户5030", text(account, R.id.tv_account_nickname));
		assertEquals("13900005030", text(account, R.id.tv_account_mobile));
		ImageView avatar = account.findViewById(R.id.iv_account_img);
		// The avatar starts as R.drawable.not_1, and the wait ends once the loaded image has
		// replaced it.
		TestServer.waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.not_1);

		account.findViewById(R.id.ll_account_nickname).performClick();
		// started(...) checks only the class of the screen the row starts; the nickname screen is
		// not built in this test.
		started(account, NicknameActivity.class);
		account.findViewById(R.id.ll_account_password).performClick();
		// Only the current-password field is filled, so saving with the other fields empty must
		// give the empty-content toast and not reach the server.
		PasswordActivity password = next(account, PasswordActivity.class);
		((EditText) password.findViewById(R.id.et_pwd_dangqian)).setText("123456");
		assertEquals("内容不能为空", save(password));
	}

	@Test
	public void nicknameIsCheckedSavedOnTheServerAndShownOnReturn() throws Exception {
		MainActivity main = meTab("13900005031").get();
		main.findViewById(R.id.iv_center_img).performClick();
		// The account screen is built from the intent main started, and its controller is kept so
		// it can be paused now and resumed later.
		ActivityController<AccountActivity> ac = Robolectric.buildActivity(AccountActivity.class, started(main, AccountActivity.class)).setup();
		ac.get().findViewById(R.id.ll_account_nickname).performClick();
		NicknameActivity nickname = next(ac.get(), NicknameActivity.class);
		// Stopped while the nickname screen is on top, so the resume at the end checks that the
		// account screen shows the new name on return.
		ac.pause().stop();
		EditText et = nickname.findViewById(R.id.et_nickname_nicheng);
		assertEquals("用户5031", et.getText().toString());
		// An empty field gives the enter-a-nickname prompt, and eleven characters give the
		// too-long toast.
		et.setText("");
		assertEquals("请输入昵称", save(nickname));
		et.setText("一二三四五六七八九十壹");
		assertEquals("输入的内容过长", save(nickname));

		// Ten characters is accepted, so the limit is ten: one more character is refused above.
		String name = "一二三四五六七八九十";
		et.setText(name);
		save(nickname);
		// Saving goes to the server and back, so the test waits for the screen to finish before
		// reading the toast.
		TestServer.waitFor(nickname::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new name is stored both in the local preferences and on the server's user record.
		assertEquals(name, PreferencesUtils.getString(app, "nick_name"));
		assertEquals(name, userLogin("13900005031").getString("nick_name"));
		// the chat kit learns the new name for this user alone: a seller's chat does not show it
		RongIM.getInstance().startPrivateChat(nickname, "7101", "");
		// The seller chat's conversation screen is built from the intent the chat kit started, and
		// its texts must not contain the new name.
		assertFalse(TestServer.texts(next(nickname, ConversationActivity.class)).contains(name));
		ac.restart().resume();
		// After restart and resume, the account screen shows the saved name.
		assertEquals(name, text(ac.get(), R.id.tv_account_nickname));
	}
}
