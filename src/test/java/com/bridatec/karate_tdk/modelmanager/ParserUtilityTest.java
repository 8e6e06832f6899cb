/*
 * Feeds answers fetched from the test backend, and altered copies of them, to `ParserUtility`. The
 * first test covers book lists and page counts. The second covers chapters, quotes, comments and
 * categories, and also checks that a non-success status or truncated JSON yields empty lists and a
 * page count of 0. `isSuccessStatus` is checked on its own at the end.
 */
package com.bridatec.karate_tdk.modelmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridatec.karate_tdk.TestSupport;
import com.bridatec.karate_tdk.object.Book;
import com.bridatec.karate_tdk.object.CatagoryObj;
import com.bridatec.karate_tdk.object.Chapter;
import com.bridatec.karate_tdk.object.CommentObj;
import com.bridatec.karate_tdk.object.Quote;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserUtilityTest {

	@Before
	public void setUp() throws Exception {
		// Every test fetches real answers through `TestSupport.backend`, so the backend is started
		// first.
		TestSupport.startBackend();
	}

	/** Rules: books with "last chapter" (a book without it ends the parse), plain books, the page count, an error answer. */
	@Test
	public void parsesBookAnswers() throws Exception {
		// The first page of the all-books answer is used both for the list and for the page count
		// below.
		String answer = TestSupport.backend("book?page=1");
		List<Book> books = ParserUtility.parseListNewBooks(answer);
		assertEquals(10, books.size());
		Book first = books.get(0);
		assertEquals("1", first.getId());
		assertEquals("Kenji Morita", first.getAuthor());
		// These three fields come from the entry's "last chapter" object: chapter id 4, book id 1
		// and bookmark 3.
		assertEquals(4, first.getChapterId());
		assertEquals(1, first.getBookId());
		assertEquals(3, first.getBookMark());
		assertEquals("Warm-up video", first.getTitleChapter());
		assertTrue(first.getAttachment().endsWith("/warmup.mp4"));
		// For this answer the page count is 3.
		assertEquals(3, ParserUtility.getTotalBookPage(answer));
		JSONObject json = new JSONObject(answer);
		// Removing "last chapter" from the third entry (index 2) is expected to stop the parse
		// there. Only entries 0 and 1 are kept, so 2 books, the second with id "2".
		json.getJSONArray("data").getJSONObject(2).remove("last chapter");
		List<Book> kept = ParserUtility.parseListNewBooks(json.toString());
		assertEquals(2, kept.size());
		assertEquals("2", kept.get(1).getId());

		// The books of category 1 are parsed with `parseListBooks`, which does not need "last
		// chapter".
		String category = TestSupport.backend("book_by_category?categoryId=1&page=1");
		List<Book> plain = ParserUtility.parseListBooks(category);
		assertEquals(10, plain.size());
		assertEquals("Punching Basics", plain.get(2).getTitle());
		assertEquals(2, plain.get(2).getBillingType());
		assertEquals(2, ParserUtility.getTotalBookPage(category));

		// The backend answers an error for category 9. The parser gives no books and the page
		// counter gives 0.
		String error = TestSupport.backend("book_by_category?categoryId=9&page=1");
		assertEquals(0, ParserUtility.parseListBooks(error).size());
		assertEquals(0, ParserUtility.getTotalBookPage(error));
	}

	/** Rules: chapters, quotes, comments and categories; a status other than success or malformed JSON gives nothing. */
	@Test
	public void parsesOtherListsAndRefusesBadInput() throws Exception {
		// The chapter, quote and comment requests all use page=0.
		String chapters = TestSupport.backend("search_chapter?bookId=1&page=0");
		// The third chapter (index 2) of book 1 is the one with type 2 and an epub attachment.
		Chapter epub = ParserUtility.parseListChapters(chapters).get(2);
		assertEquals("3", epub.getId());
		assertEquals("1", epub.getBookId());
		assertEquals("2", epub.getCurrentBookMarkIndex());
		assertEquals(2, epub.getType());
		assertTrue(epub.getAttachedFile().endsWith("/handbook.epub"));
		// The first chapter of book 2 carries a YouTube watch URL as its direct URL.
		assertEquals("https://www.youtube.com/watch?v=kT4r1Qm2x9E",
				ParserUtility.parseListChapters(TestSupport.backend("search_chapter?bookId=2&page=0")).get(0).getDirectURL());
		String quotes = TestSupport.backend("search_quote?chapterId=1&page=0");
		Quote quote = ParserUtility.parseListQuotes(quotes).get(0);
		assertEquals("Karate begins and ends with <b>rei</b>, the bow.", quote.getContent());
		assertEquals("1", quote.getChapterId());
		String comments = TestSupport.backend("comment?chapterId=1&page=0");
		List<CommentObj> list = ParserUtility.parseListComment(comments);
		// The last entry of the comment list is the one checked.
		CommentObj oldest = list.get(list.size() - 1);
		assertEquals("Mika", oldest.getName());
		assertEquals("Oss! Clear and short.", oldest.getContent());
		assertEquals("2016-03-10 18:02:11", oldest.getDatetime());
		String categories = TestSupport.backend("category");
		CatagoryObj kata = ParserUtility.parseListCategory(categories).get(0);
		// The category id is parsed as an int, while book and chapter ids elsewhere are strings.
		assertEquals(2, kata.getId());
		assertEquals("Kata", kata.getTitle());

		// Each valid answer is made bad in two ways: its status value is changed to "failed", or
		// it is cut to its first half, which leaves broken JSON.
		for (String answer : new String[] { chapters, quotes, comments, categories }) {
			String failed = answer.replace("\"success\"", "\"failed\"");
			String broken = answer.substring(0, answer.length() / 2);
			for (String bad : new String[] { failed, broken }) {
				// Each bad string goes to all four list parsers and the page counter together, and
				// their sum must be 0.
				assertEquals(0, ParserUtility.parseListChapters(bad).size() + ParserUtility.parseListQuotes(bad).size()
						+ ParserUtility.parseListComment(bad).size() + ParserUtility.parseListCategory(bad).size()
						+ ParserUtility.getTotalBookPage(bad));
			}
		}
		// The uppercase "SUCCESS" is accepted, as is the lowercase status of the categories
		// answer.
		assertTrue(ParserUtility.isSuccessStatus("{\"status\":\"SUCCESS\",\"message\":\"book 1 has 54 views\"}"));
		assertTrue(ParserUtility.isSuccessStatus(categories));
		// An "ERROR" status is refused.
		assertFalse(ParserUtility.isSuccessStatus(categories.replace("\"success\"", "\"ERROR\"")));
		// Text that is not JSON returns false.
		assertFalse(ParserUtility.isSuccessStatus("<html>"));
	}
}
