/*
 * Builds MainActivity three times against the test backend. After each launch it counts the
 * AlertDialogs still showing whose title starts with "Rate ". GlobalValue.constructor runs first
 * so each activity finds the shared settings. Each launch is a fresh activity, so the launch count
 * the prompt depends on must persist outside it.
 */
package com.bridatec.karate_tdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.bridatec.karate_tdk.activity.MainActivity;
import com.bridatec.karate_tdk.config.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

	/** Job 19: the rating prompt shows on the third launch of Main, not before. */
	@Test
	public void promptOnThirdLaunch() throws Exception {
		TestSupport.startBackend();
		GlobalValue.constructor(RuntimeEnvironment.getApplication());
		for (int launch = 1; launch <= 3; launch++) {
			Robolectric.buildActivity(MainActivity.class).setup();
			// getShownDialogs also keeps dialogs from earlier launches; isShowing limits the count
			// to those still open.
			long prompts = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
					&& dialog.isShowing() && String.valueOf(shadowOf(dialog).getTitle()).startsWith("Rate ")).count();
			assertEquals("launch " + launch, launch == 3 ? 1 : 0, prompts);
		}
	}
}
