package com.bridatec.karate_tdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridatec.karate_tdk.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (mvn -B test -Pstart): does the host's part (the backend stand-in, the Play
 * Store's billing stand-in), launches SplashActivity, lets the splash time pass, builds each
 * activity the app starts, prints what each screen shows and saves target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Backend and billing are registered before Splash is built, so its first requests find
		// them.
		TestSupport.startBackend();
		TestSupport.registerBilling();
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(activity);
		// Lets the splash delay pass before looking for the next activity.
		TestSupport.idleFor(2000);
		// Ends once an activity starts nothing within five seconds.
		while (startedNext(activity)) {
			activity = TestSupport.next(activity);
			TestSupport.idleFor(1000);
			show(activity);
		}
	}

	/** Runs the main looper for up to five seconds, until the activity starts another. */
	private static boolean startedNext(Activity activity) throws InterruptedException {
		// Wall-clock deadline; idling the main looper every 10 ms lets results posted from
		// background threads run.
		long deadline = System.currentTimeMillis() + 5000;
		while (Shadows.shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return Shadows.shadowOf(activity).peekNextStartedActivity() != null;
	}

	private static void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + name + ":" + texts);
		View root = activity.getWindow().getDecorView();
		// createBitmap throws for a zero width or height, so the decor view must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; a second screen of the same class overwrites the
		// first's image.
		File out = new File("target/screens/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("   saved " + out);
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
