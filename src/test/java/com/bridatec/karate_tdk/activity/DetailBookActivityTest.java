package com.bridatec.karate_tdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.TestSupport;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.database.DatabaseUtility;
import com.bridatec.karate_tdk.object.Book;


import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class DetailBookActivityTest {
	private static final String TITLE = "Karate Foundations";

	/**
	 * The readers a test opened: destroyed after it, so that their pages still loading can't lay them out in the next test.
	 * Their requests are answered first: Volley holds back a request for an address whose earlier request never finished.
	 */
	private final List<ActivityController<DetailBookActivity>> readers = new ArrayList<>();

	@After
	public void tearDown() {
		// Answers outstanding requests before destroying, since Volley would hold back the next
		// test's request to the same address.
		TestSupport.idleUntilAnswered();
		readers.forEach(ActivityController::destroy);
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		// The static book is replaced each test, so changes one test makes to it cannot carry into
		// the next.
		GlobalValue.constructor(RuntimeEnvironment.getApplication());
		GlobalValue.book = new Book();
		GlobalValue.book.setTitle(TITLE);
		GlobalValue.book.setImage("cover_kihon.png");
	}

	/**
	 * Reaches the reader the way a user does: list the book's chapters, tap row `page`, and build
	 * the intent the list started. The search key is added to that intent.
	 */
	private DetailBookActivity open(String bookId, int page, String searchKey) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListChapterActivity.class)
				.putExtra("bookId", bookId).putExtra("title", TITLE);
		ListChapterActivity list = Robolectric.buildActivity(ListChapterActivity.class, intent).setup().get();
		ListView chapters = (ListView) list.findViewById(R.id.lsvChapter);
		// More than `page` rows must have loaded before row `page` can be tapped.
		TestSupport.idleUntil("chapters", () -> chapters.getAdapter().getCount() > page);
		chapters.performItemClick(null, page, page);
		Intent next = shadowOf(list).getNextStartedActivity();
		if (searchKey != null) {
			next.putExtra("searchKey", searchKey);
		}
		// The controller is kept so that tearDown can destroy it and tests can recreate it.
		readers.add(Robolectric.buildActivity(DetailBookActivity.class, next).setup());
		return readers.get(readers.size() - 1).get();
	}

	private static View page(DetailBookActivity d, int page) {
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewPager);
		// Returns the view of the fragment the pager holds at that position.
		return ((DetailBookActivity.MyPagerAdapter) pager.getAdapter()).getActiveFragment(pager, page).getView();
	}

	private static ListView quotes(DetailBookActivity d, int page, int count) {
		ListView quotes = (ListView) page(d, page).findViewById(R.id.lsvQuote);
		// Quotes load asynchronously, so the wait is for the exact expected count.
		TestSupport.idleUntil("quotes", () -> quotes.getAdapter().getCount() == count);
		return quotes;
	}

	private static void assertPage(DetailBookActivity d, String label, int back, int forward) {
		assertEquals(label, ((TextView) d.findViewById(R.id.lblPageNumber)).getText().toString());
		// The pager is zero-based and the label counts from 1. Item 0 must read "1/4", since book
		// 1 has four chapters.
		assertEquals(label, (((ViewPager) d.findViewById(R.id.viewPager)).getCurrentItem() + 1) + "/4");
		assertEquals(back, d.findViewById(R.id.btnFirstPage).getVisibility());
		assertEquals(back, d.findViewById(R.id.btnPrevious).getVisibility());
		assertEquals(forward, d.findViewById(R.id.btnNextPage).getVisibility());
		assertEquals(forward, d.findViewById(R.id.btnLastPage).getVisibility());
	}

	/** The parts of a text that are marked with a colour. */
	private static List<String> marks(CharSequence text) {
		Spanned spanned = (Spanned) text;
		List<String> marked = new ArrayList<>();
		for (ForegroundColorSpan mark : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
			marked.add(spanned.subSequence(spanned.getSpanStart(mark), spanned.getSpanEnd(mark)).toString());
		}
		return marked;
	}

	private static int background(DetailBookActivity d) {
		// Compares icons by the drawable resource the background was created from.
		return shadowOf(d.findViewById(R.id.btnBookMark).getBackground()).getCreatedFromResId();
	}

	/** Job 16: a quotes chapter opened with a search key shows its quotes with the key marked. */
	@Test
	public void quotesShowSearchKeyMarked() {
		ListView quotes = quotes(open("1", 0, "bow"), 0, 4);
		CharSequence text = ((TextView) quotes.getAdapter().getView(0, null, quotes)).getText();
		assertEquals("Karate begins and ends with rei, the bow.", text.toString());
		// Only the key is coloured, once, in this quote.
		assertEquals(List.of("bow"), marks(text));
	}

	/** Job 16 rule: the search key is marked in the chapter's title too, and a reader that the system recreates shows its chapters again. */
	@Test
	public void titleMarkedAndRecreatedReaderKeepsChapters() {
		quotes(open("1", 0, "train"), 0, 4);
		// recreate() gives a new instance, as when the system recreates the screen. `d` is that
		// new reader.
		DetailBookActivity d = readers.get(0).recreate().get();
		// Lets the recreated pager attach its fragments before they are looked up.
		TestSupport.idleFor(100);
		quotes(d, 0, 4);
		assertEquals(List.of("train"), marks(((TextView) page(d, 0).findViewById(R.id.lblTitle)).getText()));
	}

	/** Job 18: a long press on a quote shares its plain text through a chooser. */
	@Test
	public void longPressSharesQuoteText() {
		DetailBookActivity d = open("1", 0, null);
		ListView quotes = quotes(d, 0, 4);
		// Calls the listener directly on row 3, the chapter's last quote.
		quotes.getOnItemLongClickListener().onItemLongClick(quotes, quotes.getAdapter().getView(3, null, quotes), 3, 3);
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Say oss with your whole body.", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Job 16: first/previous/next/last change the page and its label, hiding the buttons that lead nowhere; each chapter reached opens in its type's viewer. */
	@Test
	public void navigationButtonsChangePage() {
		DetailBookActivity d = open("1", 0, null);
		// On the first page the back buttons are INVISIBLE, not GONE, and on the last page the
		// forward buttons are.
		assertPage(d, "1/4", View.INVISIBLE, View.VISIBLE);
		d.findViewById(R.id.btnNextPage).performClick();
		assertPage(d, "2/4", View.VISIBLE, View.VISIBLE);
		ViewGroup pdf = (ViewGroup) page(d, 1).findViewById(R.id.llPdfPages);
		// Each chapter type is waited on until it has shown content, before moving on.
		TestSupport.idleUntil("pdf", () -> pdf.getChildCount() > 0);
		d.findViewById(R.id.btnNextPage).performClick();
		WebView web = (WebView) page(d, 2).findViewById(R.id.webEpub);
		TestSupport.idleUntil("epub", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		d.findViewById(R.id.btnNextPage).performClick();
		assertPage(d, "4/4", View.VISIBLE, View.INVISIBLE);
		assertEquals(View.VISIBLE, d.findViewById(R.id.layoutTv).getVisibility());
		quotes(d, 3, 2);
		d.findViewById(R.id.btnFirstPage).performClick();
		assertPage(d, "1/4", View.INVISIBLE, View.VISIBLE);
		d.findViewById(R.id.btnLastPage).performClick();
		assertPage(d, "4/4", View.VISIBLE, View.INVISIBLE);
		d.findViewById(R.id.btnPrevious).performClick();
		assertPage(d, "3/4", View.VISIBLE, View.VISIBLE);
	}

	/** Job 16: the bookmark button toggles the chapter's bookmark in the database and its icon; leaving a page by › or back saves its reading position there. */
	@Test
	public void bookmarkTogglesAndKeepsPosition() {
		// Row 1 of book 4 is chapter 11, and the next chapter is 12.
		DetailBookActivity d = open("4", 1, null);
		assertEquals(R.drawable.ic_favorite, background(d));
		d.findViewById(R.id.btnBookMark).performClick();
		assertTrue(DatabaseUtility.isBookMark(d, "4", "11"));
		assertEquals(R.drawable.ic_favorite_active, background(d));
		d.findViewById(R.id.btnBookMark).performClick();
		assertFalse(DatabaseUtility.isBookMark(d, "4", "11"));
		assertEquals(R.drawable.ic_favorite, background(d));
		d.findViewById(R.id.btnBookMark).performClick();
		// A fresh bookmark has an empty position until its page is left.
		assertEquals("", TestSupport.bookmarkPosition("11"));
		d.findViewById(R.id.btnNextPage).performClick();
		// Leaving by › saves "0,0" for a page not scrolled.
		assertEquals("0,0", TestSupport.bookmarkPosition("11"));
		d.findViewById(R.id.btnBookMark).performClick();
		// Chapter 12 was bookmarked just before, so back saves its position too.
		d.onBackPressed();
		assertEquals("0,0", TestSupport.bookmarkPosition("12"));
	}

	/** Job 16: full screen hides header and footer; the first back restores them, the next closes. */
	@Test
	public void fullScreenAndBack() {
		DetailBookActivity d = open("1", 0, null);
		d.findViewById(R.id.btnFullScreen).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.llHeader).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.layoutFooter).getVisibility());
		d.onBackPressed();
		assertEquals(View.VISIBLE, d.findViewById(R.id.llHeader).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.layoutFooter).getVisibility());
		assertFalse(d.isFinishing());
		d.onBackPressed();
		assertTrue(d.isFinishing());
	}

	/** Job 16: opening the reader counts a view of the book at the backend. */
	@Test
	public void openingCountsView() {
		int before = TestSupport.views("1");
		open("1", 0, null);
		int[] polls = { 0 };
		// Each views call counts a view itself. With before = 10, the reader's view makes 11, and
		// the first poll then sees 12 = 10 + 1 + 1, the second 13. The counter follows every poll,
		// whenever the reader's view arrives.
		TestSupport.idleUntil("view counted", () -> TestSupport.views("1") == before + ++polls[0] + 1);
	}

	/** Job 16: the comments button opens the comments of the chapter shown. */
	@Test
	public void commentsButtonOpensComments() {
		DetailBookActivity d = open("1", 0, null);
		d.findViewById(R.id.btnComment).performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("bookId"));
		assertEquals("1", started.getStringExtra("chapterId"));
		assertEquals(TITLE, started.getStringExtra("bookTitle"));
	}

	/** Job 16: an EPUB chapter shows its spine's text in the web view, with the video box hidden. */
	@Test
	public void epubChapterShowsSpine() {
		// Row 2 of book 1 is the EPUB chapter.
		DetailBookActivity d = open("1", 2, null);
		assertEquals(View.GONE, d.findViewById(R.id.layoutTv).getVisibility());
		View page = page(d, 2);
		WebView web = (WebView) page.findViewById(R.id.webEpub);
		TestSupport.idleUntil("epub", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Bow when you enter and leave the dojo."));
		assertTrue(html.contains("End the class with a bow to the teacher."));
		assertEquals(View.GONE, page.findViewById(R.id.lblMessage).getVisibility());
	}

	/** Job 16: a PDF chapter shows its page as an image with ink on it; ‹ then shows the quotes chapter before it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pdfChapterShowsPageImage() {
		DetailBookActivity d = open("1", 1, null);
		ViewGroup pages = (ViewGroup) page(d, 1).findViewById(R.id.llPdfPages);
		TestSupport.idleUntil("pdf", () -> pages.getChildCount() > 0);
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
		boolean ink = false;
		// Samples every 4th pixel in both directions and stops at the first one that is not white.
		for (int x = 0; x < bitmap.getWidth() && !ink; x += 4) {
			for (int y = 0; y < bitmap.getHeight() && !ink; y += 4) {
				ink = bitmap.getPixel(x, y) != Color.WHITE;
			}
		}
		assertTrue(ink);
		// The page's corner stays white.
		assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
		d.findViewById(R.id.btnPrevious).performClick();
		quotes(d, 0, 4);
	}

	/** Job 16: a video chapter plays its file in the video box, in landscape; leaving the chapter or the screen stops it, and the orientation is free again. */
	@Test
	public void videoChapterPlays() {
		DetailBookActivity d = open("1", 3, null);
		assertEquals(View.VISIBLE, d.findViewById(R.id.layoutTv).getVisibility());
		VideoView video = (VideoView) ((ViewGroup) d.findViewById(R.id.app_video_box)).getChildAt(0);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/warmup.mp4"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
		d.findViewById(R.id.btnPrevious).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.layoutTv).getVisibility());
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, d.getRequestedOrientation());
		d.findViewById(R.id.btnNextPage).performClick();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// Removed from `readers` so that tearDown does not destroy it a second time.
		readers.remove(0).destroy();
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
	}

	/** Job 16: a YouTube chapter shows the YouTube box; the placeholder key makes it report the failure; the next chapter hides the box. */
	@Test
	public void youtubeChapterReportsInitFailure() {
		DetailBookActivity d = open("2", 0, null);
		assertEquals(View.VISIBLE, d.findViewById(R.id.layoutYoutubeTv).getVisibility());
		// valueOf turns "no toast yet" into "null" rather than failing on startsWith.
		TestSupport.idleUntil("toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.startsWith("There was an error initializing the YouTubePlayer ("));
		d.findViewById(R.id.btnNextPage).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.layoutYoutubeTv).getVisibility());
	}
}
