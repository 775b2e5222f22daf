/*
 * Test support: a static block starts one stub server per JVM; waitFor and settle pump
 * Robolectric's paused main looper while real background threads finish. The text and toast
 * helpers read what the screen shows. data, call and login talk to the server directly to create
 * users and to fill the preferences a test needs.
 */
package com.selnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.utils.PreferencesUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server once per JVM and points HttpIP's setting at it; the helpers the tests share. */
public final class TestServer {
	static {
		// Runs only when the property is unset, so a server given on the command line is kept;
		// port 0 lets the system pick a free port, which then goes into the URL.
		if (System.getProperty("muzhi.server") == null) {
			try {
				System.setProperty("muzhi.server", "http://127.0.0.1:" + StubServer.start(0).port() + "/");
			} catch (java.io.IOException e) {
				// Rethrown unchecked, so the class fails to load and every test that uses it
				// errors.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Has no body; a call only makes the class load, which runs its static block.
	 */
	public static void ensure() {
	}

	/** Runs the main looper until cond holds (background HTTP runs on real threads). */
	public static void waitFor(BooleanSupplier cond) {
		// Up to 600 rounds of about 25 ms each, roughly 15 s; idling on both sides of the sleep
		// runs callbacks posted by threads that finished in the meantime.
		for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		// Checked once more, so a condition that became true in the last round still passes.
		if (!cond.getAsBoolean()) throw new AssertionError("timed out waiting");
	}

	/**
	 * The step after each test: waits until no thread runs a request or a picture load of the app's (its own code,
	 * AsyncTask or the image loader; an idle pool thread waits in getTask) and the main looper has nothing due,
	 * three looks in a row, so that nothing a test started is delivered into the next one.
	 */
	public static void settle() {
		// quiet counts consecutive calm looks and goes back to 0 on any activity, so a request
		// that starts just after a calm look is still waited for; the limit is 600 looks.
		for (int quiet = 0, i = 0; quiet < 3; i++) {
			if (i == 600) throw new AssertionError("requests or picture loads still running");
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			quiet = busy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
		}
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// The calling thread is skipped, because its stack holds com.selnolin frames from the
			// test itself.
			if (t.getKey() == Thread.currentThread()) continue;
			boolean work = false, waiting = false;
			for (StackTraceElement f : t.getValue()) {
				String c = f.getClassName();
				// A thread counts as working when any frame is app code, the image loader or
				// AsyncTask; a thread parked in getTask counts as idle even if such frames appear
				// in its stack.
				work |= c.startsWith("com.selnolin.") || c.startsWith("com.nostra13.") || c.startsWith("android.os.AsyncTask");
				waiting |= c.equals(ThreadPoolExecutor.class.getName()) && f.getMethodName().equals("getTask");
			}
			if (work && !waiting) return true;
		}
		return false;
	}

	/** Runs what the main looper has due now. */
	public static void idle() {
		// Runs only the tasks due at the current clock and never moves time forward, so delayed
		// posts wait for idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	/** The shown texts of the activity's whole window. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static void collect(View v, List<String> out) {
		// GONE and INVISIBLE views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out; Buttons and EditTexts count too, since they are TextViews.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		// Depth first, so a group's texts come in child order before the texts of its next
		// sibling.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The text of the activity's TextView with that id. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks v and returns the toast that click showed (null if none). */
	public static String toast(View v) {
		// Reset first, so a toast from an earlier step is not taken for this click's toast.
		ShadowToast.reset();
		v.performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Swipes the list's shown row at position (header rows counted) to the left with a finger's touch events, then taps the "删除" its opened menu shows. */
	public static void swipeDelete(ListView lv, int position) {
		// The list holds child views only for shown rows, so the child index is the adapter
		// position minus the first shown position.
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// The swipe starts 10 px inside the right edge, at the row's vertical middle.
		float x = lv.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
			// Down at x, then move and up at x / 2, 50 ms later; on a 480 px list that goes from
			// 470 to 235.
			MotionEvent ev = MotionEvent.obtain(t, t + 50 * e[1], e[0], x - e[1] * x / 2, y, 0);
			lv.dispatchTouchEvent(ev);
			ev.recycle();
		}
		ArrayList<View> shown = new ArrayList<>();
		row.findViewsWithText(shown, "删除", View.FIND_VIEWS_WITH_TEXT);
		// The row must hold exactly one 删除 view, and it must be shown; anything else means the
		// swipe did not open the menu.
		assertTrue("no menu opened", shown.size() == 1 && shown.get(0).isShown());
		shown.get(0).performClick();
	}

	/** Calls the stub server's endpoint name with key, value pairs (set-up and checks); returns the reply's data. */
	public static JSONObject data(String name, Object... kv) throws Exception {
		StringBuilder q = new StringBuilder(System.getProperty("muzhi.server") + name);
		// kv alternates names and values; values are URL-encoded, and names are appended as given.
		for (int i = 0; i < kv.length; i += 2)
			q.append(i == 0 ? '?' : '&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		try (InputStream in = new URL(q.toString()).openStream()) {
			// Returns the data object without checking ret; callers read code themselves or use
			// call.
			return new JSONObject(new String(in.readAllBytes(), UTF_8)).getJSONObject("data");
		}
	}

	/** As data, for a call that must succeed (code 0). */
	public static JSONObject call(String name, Object... kv) throws Exception {
		JSONObject d = data(name, kv);
		// When code is not 0, the server's msg becomes the assertion's failure message.
		assertEquals(d.optString("msg"), 0, d.getInt("code"));
		return d;
	}

	/** Logs mobile in on the server with the code it sends (the first login makes the user); the reply's info. */
	public static JSONObject userLogin(String mobile) throws Exception {
		// The code is read from the getVerifyCode reply and sent straight back to userLogin.
		String code = call("getVerifyCode", "mobile", mobile, "type", 4).getJSONObject("info").getString("verify_code");
		return call("userLogin", "mobile", mobile, "verify_code", code).getJSONObject("info");
	}

	/** As userLogin, and keeps the preferences LoginActivity keeps for it; the user's id. */
	public static String login(String mobile) throws Exception {
		JSONObject u = userLogin(mobile);
		Context c = RuntimeEnvironment.getApplication();
		PreferencesUtils.putBoolean(c, "isLogin", true);
		// getString throws if the info lacks any of these keys, so the set-up fails at this point.
		for (String k : new String[] {"token", "mobile", "nick_name", "avatar"}) PreferencesUtils.putString(c, k, u.getString(k));
		PreferencesUtils.putString(c, "user_id", u.getString("id"));
		return u.getString("id");
	}

	/** As login, with that community chosen on the device. */
	public static String login(String mobile, String community) throws Exception {
		// Stored before logging in, so the community is in place when the test's activities start.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "community_id", community);
		return login(mobile);
	}

	/** The Intent from started last, checked to open cls. */
	public static Intent started(Activity from, Class<?> cls) {
		// Takes the intent off the shadow's queue, so each started intent is returned only once.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The activity from started last, checked to be a cls, built and set up. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Builds the activity from that intent, so its extras reach onCreate.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** As next, for an activity started for a result with that request code. */
	public static <T extends Activity> T nextForResult(Activity from, Class<T> cls, int request) {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		// The request code must match as well as the class.
		assertEquals(request, r.requestCode);
		return Robolectric.buildActivity(cls, r.intent).setup().get();
	}
}
