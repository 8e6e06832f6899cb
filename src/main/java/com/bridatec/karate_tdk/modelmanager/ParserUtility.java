/*
 * Turns JSON response strings from the server into model lists and single values. Each list parser
 * builds a JSONObject from the string and checks that its "status" equals SUCCESS, ignoring case.
 * It then maps each element of the "data" array to a new model object, and any other status gives
 * an empty list. The parsers and getTotalBookPage catch any exception, print it, and return what
 * they built so far. The private getters and the is-checks give defaults or booleans instead of
 * throwing.
 */
package com.bridatec.karate_tdk.modelmanager;

import android.util.Log;

import com.bridatec.karate_tdk.object.Book;
import com.bridatec.karate_tdk.object.CatagoryObj;
import com.bridatec.karate_tdk.object.Chapter;
import com.bridatec.karate_tdk.object.CommentObj;
import com.bridatec.karate_tdk.object.Quote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtility {
	private static final String KEY_STATUS = "status";
	private static final String KEY_DATA = "data";
	private static final String KEY_ERROR = "ERROR";
	private static final String KEY_SUCCESS = "SUCCESS";
	private static final String TAG = "Log_ParserUtility";

	/**
	 * Gives false when the string is not valid JSON or has no "status" key, because the
	 * JSONException is swallowed. The comparison ignores case, so "success" also counts.
	 */
	public static boolean isSuccessStatus(String responseObject) {
		boolean isSuccess = false;
		JSONObject obj;
		try {
			obj = new JSONObject(responseObject);
			isSuccess = obj.getString(KEY_STATUS).equalsIgnoreCase(KEY_SUCCESS);
		} catch (JSONException e) {
		}
		return isSuccess;
	}

	public static ArrayList<Book> parseListBooks(String responseObject) {
		ArrayList<Book> arr = new ArrayList<Book>();

		// A missing or mistyped field in any element jumps to the catch and ends the loop, so the
		// list keeps only the books parsed before it. For example, if the third book lacks
		// "author", two books are returned.
		try {
			JSONObject obj = new JSONObject(responseObject);
			if (KEY_SUCCESS.equalsIgnoreCase(obj.getString(KEY_STATUS))) {

				JSONArray arrJson = obj.getJSONArray(KEY_DATA);

				for (int i = 0; i < arrJson.length(); i++) {
					JSONObject bookJson = arrJson.getJSONObject(i);
					Book book = new Book();
					book.setId(bookJson.getString("id"));
					book.setTitle(bookJson.getString("title"));
					book.setAuthor(bookJson.getString("author"));
					book.setPublisher(bookJson.getString("publisher"));
					book.setImage(bookJson.getString("image"));
					book.setDesc(bookJson.getString("description"));
					// Both "type_billing" and "type" must read as ints, or parsing stops at this
					// book.
					book.setBillingType(bookJson.getInt("type_billing"));
					book.setType(bookJson.getInt("type"));
					book.setAttachment(bookJson.getString("attachment"));
					arr.add(book);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return arr;
	}

	public static ArrayList<Book> parseListNewBooks(String responseObject) {
		ArrayList<Book> arr = new ArrayList<Book>();

		try {
			JSONObject obj = new JSONObject(responseObject);
			if (KEY_SUCCESS.equalsIgnoreCase(obj.getString(KEY_STATUS))) {

				JSONArray arrJson = obj.getJSONArray(KEY_DATA);

				for (int i = 0; i < arrJson.length(); i++) {
					JSONObject bookJson = arrJson.getJSONObject(i);
					Book book = new Book();
					book.setId(bookJson.getString("id"));
					book.setTitle(bookJson.getString("title"));
					book.setAuthor(bookJson.getString("author"));
					book.setPublisher(bookJson.getString("publisher"));
					book.setImage(bookJson.getString("image"));
					book.setDesc(bookJson.getString("description"));
					book.setBillingType(bookJson.getInt("type_billing"));

					// The chapter fields come from the object nested under the key "last chapter".
					// The book's attachment is taken from this chapter, not from the book element
					// as in parseListBooks.
					JSONObject chapterJson = bookJson.getJSONObject("last chapter");
					book.setChapterId(chapterJson.getInt("chapter_id"));
					book.setBookId(chapterJson.getInt("bookId"));
					book.setTitleChapter(chapterJson.getString("title_chapter"));
					book.setBookMark(chapterJson.getInt("bookMarkIndex"));
					book.setAttachment(chapterJson.getString("attachment"));
					book.setTime(chapterJson.getString("time"));
					book.setChapterIndex(chapterJson.getInt("chapterIndex"));
					book.setDirectURL(chapterJson.getString("directURL"));

					arr.add(book);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error " + e.getMessage());
		}

		return arr;
	}

	public static ArrayList<CatagoryObj> parseListCategory(String responseObject) {
		ArrayList<CatagoryObj> arr = new ArrayList<CatagoryObj>();

		try {
			JSONObject obj = new JSONObject(responseObject);
			if (KEY_SUCCESS.equalsIgnoreCase(obj.getString(KEY_STATUS))) {

				JSONArray arrJson = obj.getJSONArray(KEY_DATA);

				for (int i = 0; i < arrJson.length(); i++) {
					JSONObject categoryJson = arrJson.getJSONObject(i);
					CatagoryObj category = new CatagoryObj();
					// The id, order and status fields must read as ints, and a failing element
					// stops parsing while the earlier categories are kept.
					category.setId(categoryJson.getInt("id"));
					category.setTitle(categoryJson.getString("title"));
					category.setOrder(categoryJson.getInt("order"));
					category.setStatus(categoryJson.getInt("status"));

					arr.add(category);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}

	public static ArrayList<CommentObj> parseListComment(String responseObject) {
		ArrayList<CommentObj> arr = new ArrayList<CommentObj>();

		try {
			JSONObject obj = new JSONObject(responseObject);
			if (KEY_SUCCESS.equalsIgnoreCase(obj.getString(KEY_STATUS))) {
				JSONArray arrJson = obj.getJSONArray(KEY_DATA);
				for (int i = 0; i < arrJson.length(); i++) {
					JSONObject commentJson = arrJson.getJSONObject(i);
					CommentObj comment = new CommentObj();
					comment.setId(commentJson.getInt("id"));
					comment.setChapterId(commentJson.getInt("chapterId"));
					comment.setBookId(commentJson.getInt("bookId"));
					comment.setName(commentJson.getString("name"));
					comment.setContent(commentJson.getString("content"));
					// The datetime value is stored as the raw string and is not parsed.
					comment.setDatetime(commentJson.getString("datetime"));
					comment.setStatus(commentJson.getInt("status"));
					arr.add(comment);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * Reads the page count from the top-level "allpage" key, not from "data". It returns 0 for a
	 * non-success status, bad JSON, or a missing or non-int value.
	 */
	public static int getTotalBookPage(String responseObject) {
		int pageCount = 0;
		try {
			JSONObject obj = new JSONObject(responseObject);
			if (KEY_SUCCESS.equalsIgnoreCase(obj.getString(KEY_STATUS))) {
				pageCount = obj.getInt("allpage");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageCount;
	}

	public static ArrayList<Chapter> parseListChapters(String responseObject) {
		ArrayList<Chapter> arr = new ArrayList<Chapter>();

		try {
			JSONObject obj = new JSONObject(responseObject);
			if (KEY_SUCCESS.equalsIgnoreCase(obj.getString(KEY_STATUS))) {

				JSONArray arrJson = obj.getJSONArray(KEY_DATA);

				for (int i = 0; i < arrJson.length(); i++) {
					JSONObject chapterJson = arrJson.getJSONObject(i);
					Chapter chapter = new Chapter();
					// Here id, bookId and bookMarkIndex are read as strings, while type is read as
					// an int.
					chapter.setId(chapterJson.getString("id"));
					chapter.setBookId(chapterJson.getString("bookId"));
					chapter.setTitle(chapterJson.getString("title"));
					chapter.setCurrentBookMarkIndex(chapterJson.getString("bookMarkIndex"));
					chapter.setType(chapterJson.getInt("type"));
					chapter.setAttachedFile(chapterJson.getString("attachment"));
					chapter.setDirectURL(chapterJson.getString("directURL"));
					arr.add(chapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Parser", "Error " + e.getMessage());
		}

		return arr;
	}

	public static ArrayList<Chapter> parseListChaptersSearch(String responseObject) {
		ArrayList<Chapter> arr = new ArrayList<Chapter>();
		try {
			JSONObject obj = new JSONObject(responseObject);
			if (KEY_SUCCESS.equalsIgnoreCase(obj.getString(KEY_STATUS))) {

				JSONArray arrJson = obj.getJSONArray(KEY_DATA);
				for (int i = 0; i < arrJson.length(); i++) {
					JSONObject chapterJson = arrJson.getJSONObject(i);
					Chapter chapter = new Chapter();
					// Search results read only id, title, bookmark index, and the owning book's
					// image and title from "imageBook" and "titleBook". The bookId, type,
					// attachment and directURL fields are not read here.
					chapter.setId(chapterJson.getString("id"));
					chapter.setTitle(chapterJson.getString("title"));
					chapter.setCurrentBookMarkIndex(chapterJson.getString("bookMarkIndex"));
					chapter.setImage(chapterJson.getString("imageBook"));
					chapter.setTitleBook(chapterJson.getString("titleBook"));
					arr.add(chapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}

	public static ArrayList<Quote> parseListQuotes(String responseObject) {
		ArrayList<Quote> arr = new ArrayList<Quote>();

		try {
			JSONObject obj = new JSONObject(responseObject);
			if (KEY_SUCCESS.equalsIgnoreCase(obj.getString(KEY_STATUS))) {

				JSONArray arrJson = obj.getJSONArray(KEY_DATA);

				for (int i = 0; i < arrJson.length(); i++) {
					JSONObject quoteJson = arrJson.getJSONObject(i);
					Quote quote = new Quote();
					// Every quote field is read as a string, the id and quoteIndex included.
					quote.setId(quoteJson.getString("id"));
					quote.setQuoteIndex(quoteJson.getString("quoteIndex"));
					quote.setContent(quoteJson.getString("content"));
					quote.setChapterId(quoteJson.getString("chapterId"));
					quote.setImage(quoteJson.getString("image"));
					arr.add(quote);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("parser", e.getMessage());
		}
		return arr;
	}

	// method for getting value from jsonObject
	private static boolean getBooleanValue(JSONObject obj, String name) {
		// Gives false when the key is missing or its value can't be read as a boolean, because any
		// exception is swallowed.
		boolean value = false;
		try {
			value = obj.getBoolean(name);
		} catch (Exception e) {
		}
		return value;
	}

	private static String getStringValue(JSONObject obj, String key) {
		String value = "";
		try {
			// The isNull check is true both for a missing key and for JSON null, so either case
			// gives "".
			value = obj.isNull(key) ? "" : obj.getString(key);
		} catch (JSONException e) {
		}
		return value;
	}

	private static long getLongValue(JSONObject obj, String key) {
		long value = 0;
		try {
			// Missing and null values give 0 through isNull. A non-numeric value makes getLong
			// throw, which also leaves 0.
			value = obj.isNull(key) ? 0 : obj.getLong(key);
		} catch (JSONException e) {
		}
		return value;
	}

	private static int getIntValue(JSONObject obj, String key) {
		int value = 0;
		try {
			// As in getLongValue, a missing, null or non-numeric value gives 0.
			value = obj.isNull(key) ? 0 : obj.getInt(key);
		} catch (JSONException e) {
		}
		return value;
	}

	private static Double getDoubleValue(JSONObject obj, String key) {
		double value = 0;
		try {
			// The primitive result is boxed to Double on return, so this method never returns
			// null.
			value = obj.isNull(key) ? 0 : obj.getDouble(key);
		} catch (JSONException e) {
		}

		return value;
	}

	/**
	 * Check if a string is integer
	 * 
	 * @param s
	 * @return true if s parses as an int
	 */
	public static boolean isInteger(String s) {
		// parseInt does not trim or accept decimals, so " 12", "1.5" and "2147483648" (one past
		// Integer.MAX_VALUE) all give false, while "-7" gives true.
		boolean result = false;
		try {
			Integer.parseInt(s);
			result = true;
		} catch (NumberFormatException er) {
		}
		return result;
	}

	public static boolean isJsonObject(JSONObject parent, String key) {
		boolean result = false;
		try {
			// True only when the key maps to a JSONObject. A missing key, or an array, string or
			// number value, makes getJSONObject throw and gives false.
			parent.getJSONObject(key);
			result = true;
		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * Check if a string is double
	 * 
	 * @param str
	 * @return true if str parses as a double
	 */
	public static boolean isDouble(String str) {
		boolean result = false;
		try {
			// parseDouble trims surrounding whitespace and accepts exponents, so " 12", "1e3" and
			// "NaN" give true, while "abc" gives false.
			Double.parseDouble(str);
			result = true;
		} catch (NumberFormatException e) {
		}
		return result;
	}
}
