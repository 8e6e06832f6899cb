package com.bridatec.karate_tdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.bridatec.karate_tdk.config.WebServiceConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part for tests and the start example: the backend stand-in, the Play Store's billing
 * stand-in, the main looper, pulls, and starting the next activity as Android would.
 */
public final class TestSupport {
	public static final int BACKEND_PORT = 8085;
	private static Process backend;

	/** Starts stubs/backend/server.py when nothing answers on the port; it stops with the JVM. */
	public static synchronized void startBackend() throws Exception {
		// If something already answers on the port, such as a backend started by an earlier test
		// in this JVM, it is reused and no second process starts.
		if (backendAnswers()) {
			return;
		}
		backend = new ProcessBuilder("python3", "stubs/backend/server.py", "" + BACKEND_PORT)
				.redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
		// The shutdown hook is bound to the process started on this call.
		final Process started = backend;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		// Polls every 50 ms for up to 10 s. The assert after the loop fails the test if the server
		// never listened.
		long deadline = System.currentTimeMillis() + 10000;
		while (!backendAnswers() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertTrue("backend stand-in did not start", backendAnswers());
	}

	private static boolean backendAnswers() {
		// Any failure to connect counts as "not answering". The socket only probes and is closed
		// at once.
		try (Socket socket = new Socket("localhost", BACKEND_PORT)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the action with the network down: every connection goes through a proxy that nothing answers. */
	public static void offline(Runnable action) {
		ProxySelector online = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Nothing listens on localhost port 1, so every connection the action opens fails
				// the way it would with no network.
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
			}

			// Failures are left unreported, so the selector keeps returning the dead proxy.
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			action.run();
		} finally {
			// Restored in finally so that a failing action cannot leave later tests offline.
			ProxySelector.setDefault(online);
		}
	}

	/** The backend stand-in's answer to an API call such as "book?page=1". */
	public static String backend(String call) {
		// Built from the app's own server resource and API path, so this reads the same server the
		// app talks to.
		try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_backend_link)
				+ WebServiceConfig.API_LINK_PATH + call).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A book's view count as view_book answers it (that call counts one view itself). */
	public static int views(String bookId) {
		try {
			// The count is the fourth space-separated word of "message". Other wording makes the
			// parse throw, and that exception is not wrapped.
			return Integer.parseInt(new JSONObject(backend("view_book?id=" + bookId)).getString("message").split(" ")[3]);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The reading position kept in a chapter's bookmark row. */
	public static String bookmarkPosition(String chapterId) {
		Context context = RuntimeEnvironment.getApplication();
		// Read-only on the app's own database file. A chapter with no bookmark row makes
		// stringForQuery throw instead of returning null.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("karate_tdk.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY)) {
			return DatabaseUtils.stringForQuery(db, "SELECT position FROM bookmark WHERE chapterId = ?",
					new String[] { chapterId });
		}
	}

	/** Registers the Play Store's billing stand-in for the intent IabHelper binds. */
	public static InAppBillingService registerBilling() {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		InAppBillingService service = new InAppBillingService();
		// Binding that intent hands the app this instance, so the test holds the same object the
		// app calls.
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), service);
		return service;
	}

	/** Runs the main looper (network answers arrive on it) until the condition holds. */
	public static void idleUntil(String what, BooleanSupplier condition) {
		// Waits 15 s at most. The 10 ms sleep lets network threads post their answers between
		// idles. The final check also passes a condition met on the last pass.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Runs the main looper until no request's progress dialog shows. */
	public static void idleUntilAnswered() {
		// Every dialog ever shown is checked, so any progress dialog still open keeps the wait
		// going.
		idleUntil("requests answered", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	public static void idleFor(long millis) {
		// Advances the main looper's clock, running the posts that fall due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A pull on a PullToRefresh view: DOWN, MOVEs in 20 px steps, UP (down = pull down to reload; up starts at its bottom). */
	public static void pull(View view, boolean down) {
		// Down: DOWN at 100, then 18 MOVEs from 120 to 460. Up: DOWN 20 px above the bottom, then
		// 25 MOVEs ending 500 px higher.
		float y0 = down ? 100 : view.getHeight() - 20, y1 = down ? 460 : y0 - 500, step = down ? 20 : -20;
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (float y = y0 + step; down ? y <= y1 : y >= y1; y += step) {
			// 16 ms apart, about one frame per move.
			t += 16;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// UP lands where the last MOVE did.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, y1, 0));
		// Gives the view's release handling a second on the main looper.
		idleFor(1000);
	}

	/** Builds the activity the given one started last, as Android would (Robolectric doesn't). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so a second call returns the one started
		// before it, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the activity returned is in the resumed state.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
