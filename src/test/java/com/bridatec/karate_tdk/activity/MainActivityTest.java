/*
 * Drives the main screen's drawer and the tabs it shows. FRAGMENTS and TITLES are parallel arrays
 * indexed by drawer row, and row 6 starts the store instead of showing a tab. setUp resets the
 * four book tabs to grid view before building MainActivity, and tab clicks a row and idles the
 * looper so that the fragment switch is committed before the fragment is read. The tests cover tab
 * switching and back, the search item, grid and list switching, settings, feedback checks and the
 * about links.
 */
package com.bridatec.karate_tdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.TestSupport;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.fragment.BookFragment;
import com.bridatec.karate_tdk.fragment.MostViewedFragment;
import com.bridatec.karate_tdk.fragment.NewBookFragment;
import com.bridatec.karate_tdk.fragment.UpdatedBookFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Order must match the drawer rows and TITLES, so index n is the fragment for row n.
	 */
	private static final int[] FRAGMENTS = {R.id.fragmentUpdatedBook, R.id.fragmentCategoty, R.id.fragmentNewBook,
			R.id.fragmentMostViewed, R.id.fragmentAllBook, R.id.fragmentHistory, R.id.fragmentBookMark,
			R.id.fragmentSetting, R.id.fragmentFeedback, R.id.fragmentAbout};
	private static final int[] TITLES = {R.string.menuBook, R.string.menuCategory, R.string.menuNewBook,
			R.string.menuMostViewed, R.string.menuAllBook, R.string.menuHistory, R.string.menuStore,
			R.string.menuSetting, R.string.menuFeedback, R.string.menuAbout};
	private MainActivity main;
	private ListView menu;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		GlobalValue.constructor(RuntimeEnvironment.getApplication());
		// These flags are static and must be set before the activity is built, so that every book
		// tab starts in grid view, as assertSwitches expects.
		UpdatedBookFragment.isGridView = NewBookFragment.isGridView = MostViewedFragment.isGridView = BookFragment.isGridView = true;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu = main.findViewById(R.id.drawer_list);
	}

	/** Job 4: ten drawer rows; a row shows its tab alone with its title; the store row opens the store; back and quit. */
	@Test
	public void drawerTabsStoreAndBack() {
		assertEquals(10, menu.getCount());
		for (int row = 0; row < 10; row++) {
			TextView label = menu.getAdapter().getView(row, null, menu).findViewById(R.id.lblMenuTitle);
			assertEquals(main.getString(TITLES[row]), label.getText().toString());
			// Row 6 opens the store, so it has no tab of its own to check.
			if (row != 6) {
				tab(row);
				for (int other = 0; other < 10; other++) {
					// A tab is visible only if it belongs to the row just tapped, so isHidden is
					// false only where other equals row.
					assertEquals(other != row, fragment(other).isHidden());
				}
				assertEquals(main.getString(TITLES[row]), main.getActionBar().getTitle().toString());
			}
		}
		tab(6);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(2, store.getIntExtra("content_type", 0));
		// The last tab shown is About (row 9), and the first back returns to tab 0; the short idle
		// lets that switch commit.
		main.onBackPressed();
		TestSupport.idleFor(100);
		assertFalse(fragment(0).isHidden());
		assertTrue(fragment(9).isHidden());
		// Back on the first tab asks before quitting instead of closing.
		main.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		assertEquals(main.getString(R.string.check_quit_app), shadowOf(quit).getMessage().toString());
	}

	/** Job 4: the action bar's search item opens the search screen. */
	@Test
	public void searchItemOpensSearch() {
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 4 rule: the action bar item and the header button both switch grid/list, on each of the four book tabs. */
	@Test
	public void gridListSwitch() {
		// Tab 0 is shown at start, so it needs no tap, and row 1 is skipped because it is not a
		// book tab.
		assertSwitches(fragment(0));
		for (int row = 2; row <= 4; row++) {
			assertSwitches(tab(row));
		}
	}

	/** Job 11: keep screen on sets, stores and clears the window flag, and a restarted Main applies it; the text size applies to screens built afterwards. */
	@Test
	public void settings() {
		View view = tab(7).getView();
		view.findViewById(R.id.chkKeepScreenOn).performClick();
		assertTrue(keepsScreenOn(main));
		// GlobalValue.constructor runs again before the new screens are built, as it would on a
		// fresh start, so that they pick up the stored flag.
		GlobalValue.constructor(main);
		assertTrue(keepsScreenOn(Robolectric.buildActivity(SearchActivity.class).setup().get()));
		assertTrue(keepsScreenOn(Robolectric.buildActivity(MainActivity.class).setup().get()));
		view.findViewById(R.id.chkKeepScreenOn).performClick();
		assertFalse(keepsScreenOn(main));
		view.findViewById(R.id.rdoTextLarge).performClick();
		Intent intent = new Intent().putExtra("bookId", "1").putExtra("title", "Karate Foundations");
		Activity chapters = Robolectric.buildActivity(ListChapterActivity.class, intent).setup().get();
		// applyDimension turns 20 sp into pixels with the display metrics, for example 20 px at a
		// density scale of 1, within a tolerance of 0.01.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, main.getResources().getDisplayMetrics()),
				((TextView) chapters.findViewById(R.id.lblTopTitle)).getTextSize(), 0.01);
	}

	/** Job 12: each empty field and a bad email are refused with their message, nothing sent; a valid form is sent and cleared. */
	@Test
	public void feedback() {
		View view = tab(8).getView();
		// txtEmail appears twice: the empty email is refused, then "ann@" is refused as badly
		// formed, and then it is replaced by a valid address.
		int[] fields = {R.id.txtName, R.id.txtEmail, R.id.txtEmail, R.id.txtSubject, R.id.txtContent};
		String[] values = {"Ann", "ann@", "ann@example.org", "Kata", "More videos please"};
		int[] refusals = {R.string.message_name_empty, R.string.message_email_empty, R.string.message_email_wrong_format,
				R.string.message_subject_empty, R.string.message_content_empty};
		// The latest dialog before the attempts, which is compared below to show that no refusal
		// opened a sending dialog.
		Dialog sent = ShadowDialog.getLatestDialog();
		for (int i = 0; i < fields.length; i++) {
			view.findViewById(R.id.btnSendFeedBack).performClick();
			assertEquals(main.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
			((EditText) view.findViewById(fields[i])).setText(values[i]);
		}
		assertSame(sent, ShadowDialog.getLatestDialog());
		view.findViewById(R.id.btnSendFeedBack).performClick();
		// The answer is in once the latest alert dialog is no longer the progress dialog.
		TestSupport.idleUntil("answer", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(main.getString(R.string.message_send_feedback_successfully),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		for (int field : fields) {
			assertEquals("", ((EditText) view.findViewById(field)).getText().toString());
		}
	}

	/** Job 13: each link opens its address in a browser. */
	@Test
	public void aboutLinks() {
		View view = tab(9).getView();
		int[] links = {R.id.linkSubscribe, R.id.lblLinkHome1, R.id.lblLinkHome2, R.id.lblLinkHome3};
		int[] addresses = {R.string.about_content1, R.string.about_link1, R.string.about_link2, R.string.about_link3};
		for (int i = 0; i < links.length; i++) {
			view.findViewById(links[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads the intent
			// from its own click.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(main.getString(addresses[i]), intent.getDataString());
		}
	}

	private Fragment tab(int row) {
		menu.performItemClick(null, row, row);
		TestSupport.idleFor(100);
		return fragment(row);
	}

	private Fragment fragment(int index) {
		return main.getSupportFragmentManager().findFragmentById(FRAGMENTS[index]);
	}

	private void assertSwitches(Fragment tab) {
		// Both views belong to the same tab, and only one of them is visible at a time.
		View grid = tab.getView().findViewById(R.id.grvBook), list = tab.getView().findViewById(R.id.lsvBook);
		assertEquals(View.VISIBLE, grid.getVisibility());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_change_show_list));
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		// The header button switches the tab back to grid, after the action bar item switched it
		// to list.
		tab.getView().findViewById(R.id.btnChange).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	private static boolean keepsScreenOn(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}
}
