/*
 * Checks the bookmark calls of `DatabaseUtility` on the application context. It adds a bookmark
 * for a chapter of book 1, stores a reading position, then checks lookups and removal.
 */
package com.bridatec.karate_tdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridatec.karate_tdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilityTest {

	/** Rules: a bookmark marks only its chapter and keeps a reading position; removing it twice reports false. */
	@Test
	public void bookmarkKeptPerChapter() {
		Context context = RuntimeEnvironment.getApplication();
		// The arguments are book id "1", 0, chapter id "1", an empty string, the book title, the
		// chapter title and a cover image name.
		assertTrue(DatabaseUtility.addBookMark(context, "1", 0, "1", "", "Karate Foundations", "Why we train", "cover.png"));
		// The position is stored as one string ("2,-35") for book "1" and is read back unchanged
		// below.
		DatabaseUtility.updateCurrentBookMarkIndex(context, "1", "2,-35");
		assertTrue(DatabaseUtility.isBookMark(context, "1", "1"));
		assertFalse(DatabaseUtility.isBookMark(context, "1", "2"));
		assertEquals("2,-35", TestSupport.bookmarkPosition("1"));
		assertTrue(DatabaseUtility.removeBookMark(context, "1", "1"));
		// The row is already gone, so a second removal finds nothing and returns false.
		assertFalse(DatabaseUtility.removeBookMark(context, "1", "1"));
		assertFalse(DatabaseUtility.isBookMark(context, "1", "1"));
	}
}
