/*
 * Tests the search screen end to end against the test backend. Each test types a key, clicks the
 * search button and waits until the result list reaches an expected count. The tests then check
 * the rows, the error label, toasts and the intents that a row click starts. The `search` and
 * `title` helpers share the activity, list and label fields that `setUp` fills.
 */
package com.bridatec.karate_tdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.TestSupport;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.config.WebServiceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * Fresh for each test: `setUp` builds a new activity and looks up its result list and error
	 * label.
	 */
	private SearchActivity search;
	private ListView list;
	private View error;

	@Before
	public void setUp() throws Exception {
		// The backend and global values are prepared before the activity is built, because
		// `setup()` runs its create, start and resume callbacks at once.
		TestSupport.startBackend();
		GlobalValue.constructor(RuntimeEnvironment.getApplication());
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		list = search.findViewById(R.id.lsvSearch);
		error = search.findViewById(R.id.lblError);
	}

	/** Job 14: a key lists the matching books; a result opens its chapters, a billed one the store. */
	@Test
	public void searchAndOpen() {
		search("heian", 2);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("Heian Shodan Step by Step", title(0));
		assertEquals("Heian Nidan Notes", title(1));
		// Position 0 is the first result, a free book, so the click opens its chapter list rather
		// than the store.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(ListChapterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("12", intent.getStringExtra("bookId"));
		assertEquals("Heian Shodan Step by Step", intent.getStringExtra("title"));
		// Position 1 is a billed book, so this click opens the store with `content_type` 2.
		list.performItemClick(null, 1, 1);
		intent = shadowOf(search).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("content_type", 0));
	}

	/** Job 14 rule: an empty key asks for one and shows the label; a key with no match shows the label. */
	@Test
	public void emptyAndUnmatchedKeys() {
		// The list is filled first, so the empty-key check below runs against a list that already
		// holds two books.
		search("heian", 2);
		// With an empty key the list keeps its two earlier results, so the wait in `search` ends
		// at once. The toast and label are checked instead.
		search("", 2);
		assertEquals(search.getString(R.string.input_key_search), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, error.getVisibility());
		search("zzz", 0);
		assertEquals(View.VISIBLE, error.getVisibility());
	}

	/** Rule: a request failing at the server shows ErrorNetworkHandler's message and the list keeps its books. */
	@Test
	public void serverErrorKeepsList() {
		search("heian", 2);
		String path = WebServiceConfig.API_LINK_PATH;
		try {
			// The static path is swapped so that requests go to a path the server does not serve.
			// The `finally` block restores it even if the wait times out, so later tests are not
			// affected.
			WebServiceConfig.API_LINK_PATH = "/missing/";
			search("morita", 2);
			// The list still holds two books, so `search` returns at once. This extra wait is what
			// lets the failed request answer.
			TestSupport.idleUntil("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			WebServiceConfig.API_LINK_PATH = path;
		}
		assertEquals(search.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getCount());
		assertEquals("Heian Shodan Step by Step", title(0));
	}

	private void search(String key, int count) {
		((EditText) search.findViewById(R.id.txtSearch)).setText(key);
		search.findViewById(R.id.btnSearhNormal).performClick();
		// The request answers asynchronously, so the looper is run until the list count matches.
		// This gives a count such as 0 for a key with no match.
		TestSupport.idleUntil(count + " results", () -> list.getCount() == count);
	}

	private String title(int position) {
		// Passing a null convertView makes the adapter inflate a fresh row, and its title text is
		// read from that row.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.lblBookTitle)).getText().toString();
	}
}
