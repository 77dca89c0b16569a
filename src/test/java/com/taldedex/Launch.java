/*
 * Starts a backend server once for the class, then builds SplashActivity and follows the
 * activities started after it, one at a time. The last screen reached is laid out at 480 by 800
 * pixels. Its shown texts are then printed and it is drawn into a PNG file. The server is stopped
 * however the run ends.
 */
package com.taldedex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldedex.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: runs the app in Robolectric from SplashActivity, following the
 * activities it starts, against the backend stand-in, and writes the main screen to
 * target/main-screen.png. Run it with `mvn test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	static BackendServer server;

	@BeforeClass
	public static void startBackend() throws Exception {
		// before the application starts, so that its first calls reach the backend
		server = BackendServer.start(Integer.getInteger("backend.port", 8090));
	}

	@Test
	public void start() throws Exception {
		try {
			Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			System.out.println("screen: " + activity.getClass().getSimpleName());
			// At most three hops; the loop breaks as soon as no further activity is started, so
			// activity holds the last screen reached.
			for (int i = 0; i < 3; i++) {
				Intent next = AppTest.waitForStartedActivity(activity);
				if (next == null) {
					break;
				}
				// The class is loaded by the name in the started intent's component, and that
				// intent is passed on so the new screen receives its extras.
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				System.out.println("screen: " + activity.getClass().getSimpleName());
				AppTest.idle(1500);
			}
			View root = activity.getWindow().getDecorView();
			// Measured and laid out explicitly so drawing has a size; the bitmap below uses the
			// same 480 by 800.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("wrote target/main-screen.png");
		} finally {
			// Runs even when a step throws, so the port is released.
			server.stop();
		}
	}

	/**
	 * Depth-first walk: prints each shown TextView with non-empty text, and recurses into every
	 * child of a ViewGroup.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
