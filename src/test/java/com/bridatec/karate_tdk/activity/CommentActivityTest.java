package com.bridatec.karate_tdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
	}

	private static CommentActivity open(String chapterId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("bookId", "1").putExtra("chapterId", chapterId).putExtra("bookTitle", "Karate Foundations");
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		// The dialog must be captured before idling, because any dialog shown later would replace
		// it as the latest one.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil("comments", () -> !progress.isShowing());
		return activity;
	}

	private static List<String> comments(CommentActivity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lsvComment)).getRefreshableView();
		List<String> texts = new ArrayList<String>();
		// Rows are built through the adapter instead of read from the screen, so rows that are not
		// laid out still count, and header and footer views are skipped by index; with one header,
		// five adapter items and one footer, indices 1 to 3 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(R.id.lblCommentContent)).getText().toString());
		}
		return texts;
	}

	/**
	 * This does not wait, so the caller checks the toast or idles until the dialog closes.
	 */
	private static void add(Dialog dialog, String name, String content) {
		((EditText) dialog.findViewById(R.id.txtName)).setText(name);
		((EditText) dialog.findViewById(R.id.txtContent)).setText(content);
		dialog.findViewById(R.id.btnAdd).performClick();
	}

	/** Job 17: chapter 1's comments listed; empty name or comment refused; after a pull up past the end, a posted comment shows on top here and, after a pull down, on another screen. */
	@Test
	public void listsAddsAndPullReloads() {
		// other is opened first, so it keeps the list from before the post until the pull down at
		// the end.
		CommentActivity other = open("1");
		CommentActivity activity = open("1");
		assertTrue(comments(activity).contains("Oss! Clear and short."));
		assertEquals(View.GONE, activity.findViewById(R.id.lblCommentFirst).getVisibility());
		List<String> before = comments(activity);
		PullToRefreshListView view = activity.findViewById(R.id.lsvComment);
		// Selecting the index just past the last comment scrolls to the end, so that the pull up
		// starts at the bottom of the list.
		view.getRefreshableView().setSelection(before.size());
		TestSupport.idleFor(100);
		TestSupport.pull(view, false);
		TestSupport.idleFor(2000);
		assertEquals(activity.getString(R.string.more_data), ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix keeps the count and position checks below from matching a comment
		// posted earlier with the same text.
		String text = "Kiai from the belly " + System.nanoTime();
		activity.findViewById(R.id.btnAddComment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A refused attempt leaves the dialog open, so the same dialog is reused for each later
		// attempt.
		add(dialog, "", text);
		assertEquals(activity.getString(R.string.input_name), ShadowToast.getTextOfLatestToast());
		add(dialog, "Ken", "");
		assertEquals(activity.getString(R.string.input_comment), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		add(dialog, "Ken", text);
		TestSupport.idleUntil("posted", () -> !dialog.isShowing());
		assertEquals(activity.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());
		TestSupport.idleUntil("reloaded", () -> comments(activity).contains(text));
		// The comment is listed exactly once and on top, and the previous first comment has moved
		// down one place.
		assertEquals(1, comments(activity).stream().filter(text::equals).count());
		assertEquals(text, comments(activity).get(0));
		assertEquals(before.get(0), comments(activity).get(1));
		assertFalse(comments(other).contains(text));
		// Until this pull down, the second screen still lacks the post, as the assertFalse above
		// shows.
		TestSupport.pull(other.findViewById(R.id.lsvComment), true);
		TestSupport.idleUntil("pulled", () -> comments(other).contains(text));
	}

	/** Job 17: a chapter without comments invites the first one. */
	@Test
	public void chapterWithoutCommentsShowsInvitation() {
		CommentActivity activity = open("2");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lblCommentFirst).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.llListComment).getVisibility());
	}
}
