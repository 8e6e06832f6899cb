/*
 * Wraps one private SharedPreferences file for the two settings. Reads fall back to screen-on off
 * and text size 16 when nothing is stored. Writes use apply, which updates memory at once and
 * saves to disk in the background, so a read right after a set already sees the new value.
 */
package com.bridatec.karate_tdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings tab's choices: keep the screen on, and the reading text size in sp.
 */
public class MySharedPreferences {
	private static final String PREFERENCES_NAME = "settings";
	private static final String KEY_SCREEN_ON = "screen_on";
	private static final String KEY_TEXT_SIZE = "text_size";
	public static final int DEFAULT_TEXT_SIZE = 16;

	private SharedPreferences preferences;

	public MySharedPreferences(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public boolean isScreenOn() {
		return preferences.getBoolean(KEY_SCREEN_ON, false);
	}

	public void setScreenOn(boolean screenOn) {
		preferences.edit().putBoolean(KEY_SCREEN_ON, screenOn).apply();
	}

	public int getTextSize() {
		return preferences.getInt(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
	}

	public void setTextSize(int textSize) {
		preferences.edit().putInt(KEY_TEXT_SIZE, textSize).apply();
	}
}
