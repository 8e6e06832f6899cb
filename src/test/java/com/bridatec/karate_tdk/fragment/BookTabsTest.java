package com.bridatec.karate_tdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.TestSupport;
import com.bridatec.karate_tdk.activity.BookByCategoryActivity;
import com.bridatec.karate_tdk.activity.ListChapterActivity;
import com.bridatec.karate_tdk.activity.MainActivity;
import com.bridatec.karate_tdk.activity.StoreActivity;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.database.DatabaseUtility;
import com.bridatec.karate_tdk.modelmanager.ParserUtility;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookTabsTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		GlobalValue.constructor(RuntimeEnvironment.getApplication());
		// The flags are static and outlive a test, so each setup forces grid mode; grid() casts
		// grvBook to a grid view.
		UpdatedBookFragment.isGridView = NewBookFragment.isGridView = MostViewedFragment.isGridView = BookFragment.isGridView = true;
	}

	/** Job 5: the updated tab shows page 1 of last_chapter_by_book in its order. */
	@Test
	public void updatedTab() throws Exception {
		assertTab(R.id.fragmentUpdatedBook, "last_chapter_by_book");
	}

	/** Job 6: the new tab shows page 1 of book_new_update in its order. */
	@Test
	public void newTab() throws Exception {
		assertTab(R.id.fragmentNewBook, "book_new_update");
	}

	/** Job 7: the most viewed tab shows page 1 of top_view as the backend orders it now. */
	@Test
	public void mostViewedTab() throws Exception {
		assertTab(R.id.fragmentMostViewed, "top_view");
	}

	/** Job 8: the all-books tab shows page 1 of book in its order. */
	@Test
	public void allBooksTab() throws Exception {
		assertTab(R.id.fragmentAllBook, "book");
	}

	/** Jobs 5-8 rule: pull up pages 10, 20, 22, a page that failed (network down) coming with the next pull; past the last page "no more" and no request; pull down reloads page 1. */
	@Test
	public void pagingAndReload() {
		main(false);
		((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 4, 4);
		GridView grid = grid(R.id.fragmentAllBook);
		// With the network down, the pull must leave the count at 10 and show the no-connection
		// toast.
		TestSupport.offline(() -> {
			pullUp(grid, 10);
			TestSupport.idleUntil("the error", () -> main.getString(R.string.error_no_connection).equals(ShadowToast.getTextOfLatestToast()));
		});
		// Back online, the next pull loads the page that failed, giving 20 rather than skipping to
		// 30.
		pullUp(grid, 20);
		// The last page holds 2 books; its request dialog is kept to compare below.
		Dialog sent = pullUp(grid, 22);
		// Past the last page the count stays 22 and no request is sent, so the latest dialog is
		// still the one kept above.
		pullUp(grid, 22);
		// Gives the "no more" toast time to show.
		TestSupport.idleFor(1000);
		assertEquals(main.getString(R.string.more_data), ShadowToast.getTextOfLatestToast());
		assertSame(sent, ShadowDialog.getLatestDialog());
		// Pulling down drops the loaded pages and shows page 1's 10 books again.
		pullDown(grid, 10);
	}

	/** Jobs 5-8 rule: free and purchasable labels; a billed book sends a non-subscriber to the store, no history. */
	@Test
	public void billedBookNeedsSubscription() {
		main(false);
		GridView grid = grid(R.id.fragmentUpdatedBook);
		// Position 0 is billed, position 1 is free.
		assertEquals(R.drawable.lbl_purchasable, label(grid, 0));
		assertEquals(R.drawable.lbl_free, label(grid, 1));
		grid.performItemClick(null, 0, 0);
		assertStore();
		// A book that sends the reader to the store is not written to history.
		assertFalse(DatabaseUtility.checkExistsBook(main, "16"));
	}

	/** Jobs 5-8 rule: a subscriber sees no label on a billed book and opens it. */
	@Test
	public void subscriberOpensBilledBook() throws Exception {
		main(true);
		GridView grid = grid(R.id.fragmentUpdatedBook);
		// label() returns View.GONE for a hidden label; no drawable resource id equals it.
		assertEquals(View.GONE, label(grid, 0));
		open(grid, 0, "16", "Kata Rhythm and Timing");
	}

	/** Jobs 5-8 rule: opening a free book counts a view, stores history once, sets its last chapter and opens its chapters. */
	@Test
	public void openFreeBook() throws Exception {
		main(false);
		GridView grid = grid(R.id.fragmentUpdatedBook);
		int views = TestSupport.views("1");
		open(grid, 1, "1", "Karate Foundations");
		assertEquals("4", GlobalValue.currentChapter.getId());
		// One open raises the view count by 2, not 1.
		assertEquals(views + 2, TestSupport.views("1"));
		assertTrue(DatabaseUtility.checkExistsBook(main, "1"));
		open(grid, 1, "1", "Karate Foundations");
		// Opening the same book a second time adds no history row.
		assertEquals(1, DatabaseUtility.getListHistory(main).size());
	}

	/** Job 10: history lists opened books newest first and opens them like search results (billed: store). */
	@Test
	public void history() throws Exception {
		main(false);
		// Inserted before the next open, so the billed search result is older and ends up second
		// in history.
		DatabaseUtility.insertHistory(main, ParserUtility.parseListNewBooks(TestSupport.backend("searchbook?key=nidan")).get(0));
		open(grid(R.id.fragmentUpdatedBook), 1, "1", "Karate Foundations");
		((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 5, 5);
		TestSupport.idleFor(100);
		ListView list = main.getSupportFragmentManager().findFragmentById(R.id.fragmentHistory).getView().findViewById(R.id.lsvHistory);
		assertEquals(2, list.getCount());
		open(list, 0, "1", "Karate Foundations");
		list.performItemClick(null, 1, 1);
		assertStore();
	}

	/** Job 9: categories in order; a tap opens the category's books: 10, pull up 11, then "no more"; pull down reloads. */
	@Test
	public void categories() throws Exception {
		main(false);
		ListView list = main.getSupportFragmentManager().findFragmentById(R.id.fragmentCategoty).getView().findViewById(R.id.lsvCategory);
		// Categories load asynchronously; 3 rows means the answer arrived.
		TestSupport.idleUntil("categories", () -> list.getCount() == 3);
		assertEquals("Kata Kihon Kumite", list.getItemAtPosition(0) + " " + list.getItemAtPosition(1) + " " + list.getItemAtPosition(2));
		list.performItemClick(null, 1, 1);
		// peek leaves the intent queued for TestSupport.next.
		assertEquals("1", shadowOf(main).peekNextStartedActivity().getStringExtra("categoryId"));
		BookByCategoryActivity books = TestSupport.next(main);
		assertEquals("Kihon", ((TextView) books.findViewById(R.id.lblTopTitle)).getText().toString());
		GridView grid = ((PullToRefreshGridView) books.findViewById(R.id.grvBook)).getRefreshableView();
		// Category 1 has 11 books: 10 on page 1, 1 on page 2.
		TestSupport.idleUntil("page 1", () -> grid.getCount() == 10);
		pullUp(grid, 11);
		// A third pull finds no page left and only toasts "no more".
		pullUp(grid, 11);
		assertEquals(books.getString(R.string.more_data), ShadowToast.getTextOfLatestToast());
		pullDown(grid, 10);
		assertEquals(View.GONE, books.findViewById(R.id.lblNoData).getVisibility());
	}

	/** Job 9 rule: a category the backend doesn't know (it answers ERROR) shows the no-data label. */
	@Test
	public void unknownCategoryShowsNoData() {
		Intent intent = new Intent().putExtra("categoryId", "99").putExtra("cateTitle", "None");
		BookByCategoryActivity books = Robolectric.buildActivity(BookByCategoryActivity.class, intent).setup().get();
		TestSupport.idleUntil("no-data label", () -> books.findViewById(R.id.lblNoData).getVisibility() == View.VISIBLE);
	}

	private void main(boolean subscribed) {
		// commit() stores the flag before MainActivity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("CoursesKarateTKD", 0).edit()
				.putBoolean("is_subscribed", subscribed).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private GridView grid(int fragment) {
		View view = main.getSupportFragmentManager().findFragmentById(fragment).getView();
		GridView grid = ((PullToRefreshGridView) view.findViewById(R.id.grvBook)).getRefreshableView();
		// Page 1 has 10 books; waiting for at least that many means the first answer is shown.
		TestSupport.idleUntil("page 1", () -> grid.getCount() >= 10);
		return grid;
	}

	private void assertTab(int fragment, String endpoint) throws Exception {
		main(false);
		GridView grid = grid(fragment);
		// Expected titles are read straight from the backend, so the check follows whatever order
		// it returns now.
		JSONArray data = new JSONObject(TestSupport.backend(endpoint + "?page=1")).getJSONArray("data");
		List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			expected.add(data.getJSONObject(i).getString("title"));
			shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.lblTitle)).getText().toString());
		}
		assertEquals(expected, shown);
	}

	/** Scrolls to the end, pulls up, waits for the count; returns the latest request's dialog. */
	private Dialog pullUp(AbsListView list, int count) {
		// A pull up only loads more from the end of the list; the short idle lets the scroll
		// settle first.
		list.setSelection(list.getCount() - 1);
		TestSupport.idleFor(100);
		// The pull-to-refresh widget sits two levels above the list, and the pull is made on it.
		TestSupport.pull((View) list.getParent().getParent(), false);
		TestSupport.idleUntil(count + " books", () -> list.getCount() == count);
		// The caller compares this dialog to tell whether the pull sent a request.
		return ShadowDialog.getLatestDialog();
	}

	private void pullDown(AbsListView list, int count) {
		list.setSelection(0);
		TestSupport.idleFor(100);
		TestSupport.pull((View) list.getParent().getParent(), true);
		TestSupport.idleUntil(count + " books", () -> list.getCount() == count);
	}

	private int label(GridView grid, int position) {
		ImageView label = grid.getAdapter().getView(position, null, grid).findViewById(R.id.purchaseLabel);
		return label.getVisibility() == View.VISIBLE ? shadowOf(label.getDrawable()).getCreatedFromResId() : View.GONE;
	}

	/** Clicks a book, waits for all requests to be answered, checks the chapter list was started for it. */
	private void open(AbsListView list, int position, String bookId, String title) {
		list.performItemClick(null, position, position);
		// Opening a book sends requests; all must be answered before the started activity and the
		// view count are checked.
		TestSupport.idleUntilAnswered();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ListChapterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(bookId, intent.getStringExtra("bookId"));
		assertEquals(title, intent.getStringExtra("title"));
	}

	private void assertStore() {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("content_type", 0));
	}
}
