package com.bridatec.karate_tdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.TestSupport;
import com.bridatec.karate_tdk.config.GlobalValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListChapterActivityTest {
	private ActivityController<ListChapterActivity> controller;
	private ListChapterActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		GlobalValue.constructor(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListChapterActivity.class)
				.putExtra("bookId", "1").putExtra("title", "Karate Foundations");
		controller = Robolectric.buildActivity(ListChapterActivity.class, intent).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.lsvChapter);
		TestSupport.idleUntil("chapters", () -> list.getAdapter().getCount() == 4);
	}

	/**
	 * Each call builds a new view, so a row read after resume reflects the adapter's current
	 * state.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static boolean marked(View row) {
		TextView title = (TextView) row.findViewById(R.id.lblChapterTitle);
		// A null typeface counts as unmarked, and a colour of 0 is fully transparent, which counts
		// as no background.
		return title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD
				&& ((ColorDrawable) row.getBackground()).getColor() != 0;
	}

	/** Job 15: book 1's chapters listed; a tap opens the reader at that page; back marks the chapter read last. */
	@Test
	public void listsChaptersOpensOneAndMarksItOnReturn() throws Exception {
		String[] titles = { "Why we train", "Stance chart", "Dojo handbook", "Warm-up video" };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.lblChapterTitle)).getText().toString());
			assertFalse(marked(row(i)));
		}
		list.performItemClick(row(2), 2, 2);
		// peek leaves the intent queued, unlike getNextStartedActivity.
		Intent started = shadowOf(activity).peekNextStartedActivity();
		assertEquals(DetailBookActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("bookId"));
		assertEquals("Karate Foundations", started.getStringExtra("bookTitle"));
		assertEquals("2", started.getStringExtra("pageIndex"));
		// Robolectric does not start the activity itself, so the reader is built from the captured
		// intent.
		ActivityController<DetailBookActivity> reader = Robolectric.buildActivity(DetailBookActivity.class, started).setup();
		reader.get().onBackPressed();
		assertTrue(reader.get().isFinishing());
		reader.destroy(); // as Android does once it finishes, so that its pages still loading can't lay it out later
		// Pausing and resuming stands for coming back to the list, which is when the mark is
		// expected to show.
		controller.pause().resume();
		assertTrue(marked(row(2)));
		// Only the chapter just read is marked.
		assertFalse(marked(row(1)) || marked(row(3)));
	}

	/** Job 15: the search button opens the search screen. */
	@Test
	public void searchButtonOpensSearch() {
		activity.findViewById(R.id.btnTopRight).performClick();
		assertEquals(SearchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
