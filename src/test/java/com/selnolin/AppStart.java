/*
 * Starts WelcomeActivity under Robolectric against the stub server, lets its delayed steps run,
 * then draws the window at 480x800 into a PNG and prints the texts shown on screen.
 */
package com.selnolin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selnolin.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The start command (README): runs the app in its host from the launcher, prints the screen's texts and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Touching TestServer runs its static block, which starts the stub server and sets
		// muzhi.server before the activity is built.
		TestServer.ensure();
		System.out.println("server: " + System.getProperty("muzhi.server"));
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Moves the paused main looper's clock forward by 2.1 s, which runs everything posted with
		// a delay up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		View root = activity.getWindow().getDecorView();
		// No real screen lays out the window, so it is measured and laid out by hand at a fixed
		// phone size before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start-welcome.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen texts: " + TestServer.texts(root));
		System.out.println("screenshot: target/start-welcome.png");
	}
}
