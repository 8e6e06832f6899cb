/*
 * Wraps startActivity so a screen opened by class, with or without a Bundle of extras, always gets
 * the same slide-in and slide-out animation.
 */
package com.bridatec.karate_tdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: opens another screen with the slide-left transition.
 */
public class BaseActivity extends FragmentActivity {

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
		// overridePendingTransition must come right after startActivity to apply to that launch.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
