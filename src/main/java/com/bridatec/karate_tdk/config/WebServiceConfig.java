/*
 * Builds backend API URLs by joining a server base address read from string resources, a fixed API
 * path and an endpoint name. Each method reads the resource again on every call, so a Context is
 * needed each time, and no value is cached.
 */
package com.bridatec.karate_tdk.config;

import android.content.Context;

import com.bridatec.karate_tdk.R;

public final class WebServiceConfig {
	/**
	 * This field is not final, so a reassignment changes every URL built after it. No separators
	 * are added when joining, so its leading and trailing slashes are what split the base, the
	 * path and the endpoint name.
	 */
	public static String API_LINK_PATH = "/backend/web/index.php/api/";
	/**
	 * If the base is a host with no trailing slash, the result is that host followed by
	 * /backend/web/index.php/api/book.
	 */
	public static String GET_BOOK(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "book";
	}

	public static String GET_BOOK_NEW_UPDATE(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "book_new_update";
	}
	public static String GET_TOP_VIEW(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "top_view";
	}
	public static String GET_LAST_CHAPTER_BY_BOOK(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "last_chapter_by_book";
	}
	public static String GET_VIEW_BOOK(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "view_book";
	}
	public static String GET_CATEGORY(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "category";
	}
	public static String GET_BOOK_BY_CATEGORY(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "book_by_category";
	}
	/**
	 * Endpoint names mix styles: some use underscores, such as search_chapter, and some do not,
	 * such as addcomment and searchbook. Each name is sent exactly as written.
	 */
	public static String GET_ADD_COMMENT(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "addcomment";
	}
	public static String GET_COMMENT(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "comment";
	}
	public static String GET_SEARCH_CHAPTER(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "search_chapter";
	}
	public static String GET_SEARCH_BOOK(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "searchbook";
	}
	public static String GET_SEARCH_QUOTE(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "search_quote";
	}
	public static String GET_FEEDBACK(Context ct) {
		return ct.getString(R.string.server_backend_link) + API_LINK_PATH + "feedback";
	}

}
