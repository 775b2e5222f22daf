package com.selnolin;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server once per JVM and points HttpIP's setting at it; waits for the app's async work. */
public final class TestServer {
	static {
		if (System.getProperty("muzhi.server") == null) {
			try {
				System.setProperty("muzhi.server", "http://127.0.0.1:" + StubServer.start(0).port() + "/");
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void ensure() {
	}

	/** Runs the main looper until cond holds (background HTTP runs on real threads). */
	public static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!cond.getAsBoolean()) throw new AssertionError("timed out waiting");
	}

	/** The texts of the shown TextViews under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
