package com.bridatec.karate_tdk.config;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.bridatec.karate_tdk.object.Book;
import com.bridatec.karate_tdk.object.Chapter;
import com.bridatec.karate_tdk.util.MySharedPreferences;

import java.util.ArrayList;

/**
 * State shared by the screens: the open book, its chapters, the settings and the screen size.
 */
public class GlobalValue {
	public static MySharedPreferences preferences;
	public static ArrayList<Chapter> arrChapter = new ArrayList<Chapter>();
	public static Book book;
	public static Chapter currentChapter;
	public static String imagebook;
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * This must run before setTypeFont, which reads preferences.
	 */
	public static void constructor(Context context) {
		preferences = new MySharedPreferences(context);
	}

	/**
	 * Applies the reading text size chosen in the settings to each view.
	 */
	public static void setTypeFont(TextView... views) {
		for (TextView view : views) {
			// SP units make the size scale with the system font setting as well.
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferences.getTextSize());
		}
	}

	/**
	 * For a single view this behaves exactly like setTypeFont.
	 */
	public static void setTypeFace(TextView view) {
		setTypeFont(view);
	}
}
