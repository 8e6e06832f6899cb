/*
 * Sends every request through send. send wraps a Volley StringRequest around the caller's listener
 * and queues it on one shared RequestQueue. Reads go through get, which adds name/value pairs to
 * the URL as query parameters and sends no body. addComment and sendFeedback pass a form map
 * instead. The listener receives the raw response text or the VolleyError, and the optional
 * progress dialog is dismissed before either callback.
 */
package com.bridatec.karate_tdk.modelmanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.config.WebServiceConfig;
import com.bridatec.karate_tdk.object.CommentObj;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend's API: one method an endpoint. Reads are GET requests with query parameters, the two
 * writes POST forms. When showProgress is true a progress dialog shows while the request runs.
 */
public class ModelManager {
	/**
	 * Made on the first send from the application context, so it is not tied to any one activity,
	 * and then shared by every request.
	 */
	private static RequestQueue queue;

	/**
	 * page is sent as decimal text; page 2 becomes page=2 in the query.
	 */
	public static void getBooks(Context context, int page, boolean showProgress, ModelManagerListener listener) {
		get(context, WebServiceConfig.GET_BOOK(context), showProgress, listener, "page", "" + page);
	}

	public static void getLastChaptersBook(Context context, int page, boolean showProgress, ModelManagerListener listener) {
		get(context, WebServiceConfig.GET_LAST_CHAPTER_BY_BOOK(context), showProgress, listener, "page", "" + page);
	}

	public static void getNewBooks(Context context, int page, boolean showProgress, ModelManagerListener listener) {
		get(context, WebServiceConfig.GET_BOOK_NEW_UPDATE(context), showProgress, listener, "page", "" + page);
	}

	public static void getTopViewed(Context context, int page, boolean showProgress, ModelManagerListener listener) {
		get(context, WebServiceConfig.GET_TOP_VIEW(context), showProgress, listener, "page", "" + page);
	}

	public static void getCountViewBook(Context context, String id, boolean showProgress, ModelManagerListener listener) {
		get(context, WebServiceConfig.GET_VIEW_BOOK(context), showProgress, listener, "id", id);
	}

	/**
	 * No pairs are given, so keyValues is empty and the URL goes out unchanged.
	 */
	public static void getCategory(Context context, boolean showProgress, ModelManagerListener listener) {
		get(context, WebServiceConfig.GET_CATEGORY(context), showProgress, listener);
	}

	/**
	 * Pairs are appended in the order given; for example, category 5, page 1 gives
	 * ?categoryId=5&page=1.
	 */
	public static void getBookByCategory(Context context, int page, String categoryId, boolean showProgress,
			ModelManagerListener listener) {
		get(context, WebServiceConfig.GET_BOOK_BY_CATEGORY(context), showProgress, listener,
				"categoryId", categoryId, "page", "" + page);
	}

	/**
	 * appendQueryParameter percent-encodes the key, so search text with spaces or & arrives
	 * intact.
	 */
	public static void searchBooksByKey(Context context, String key, boolean showProgress, ModelManagerListener listener) {
		get(context, WebServiceConfig.GET_SEARCH_BOOK(context), showProgress, listener, "key", key);
	}

	public static void getListChapterByBookId(Context context, String bookId, int page, boolean showProgress,
			ModelManagerListener listener) {
		get(context, WebServiceConfig.GET_SEARCH_CHAPTER(context), showProgress, listener,
				"bookId", bookId, "page", "" + page);
	}

	public static void getListQuotesByChapterId(Context context, String chapterId, int page, boolean showProgress,
			ModelManagerListener listener) {
		get(context, WebServiceConfig.GET_SEARCH_QUOTE(context), showProgress, listener,
				"chapterId", chapterId, "page", "" + page);
	}

	public static void getCommentByChapter(Context context, String chapterId, int page, boolean showProgress,
			ModelManagerListener listener) {
		get(context, WebServiceConfig.GET_COMMENT(context), showProgress, listener,
				"chapterId", chapterId, "page", "" + page);
	}

	public static void addComment(Context context, CommentObj comment, boolean showProgress, ModelManagerListener listener) {
		// The map from ParameterFactory becomes the POST body through getParams.
		send(context, Request.Method.POST, WebServiceConfig.GET_ADD_COMMENT(context),
				ParameterFactory.addCommentParams(comment), showProgress, listener);
	}

	public static void sendFeedback(Context context, String name, String email, String subject, String content,
			boolean showProgress, ModelManagerListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("email", email);
		params.put("subject", subject);
		params.put("content", content);
		// All four fields go in one form-encoded body; a null value is passed to Volley as it is.
		send(context, Request.Method.POST, WebServiceConfig.GET_FEEDBACK(context), params, showProgress, listener);
	}

	/**
	 * keyValues holds the query parameters as name, value, name, value...
	 */
	private static void get(Context context, String url, boolean showProgress, ModelManagerListener listener,
			String... keyValues) {
		// buildUpon keeps any query already in the URL and appends after it.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// keyValues must have even length; an odd length makes keyValues[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			builder.appendQueryParameter(keyValues[i], keyValues[i + 1]);
		}
		send(context, Request.Method.GET, builder.build().toString(), null, showProgress, listener);
	}

	private static void send(Context context, int method, String url, final Map<String, String> params,
			boolean showProgress, final ModelManagerListener listener) {
		// With showProgress true, context must be able to show a dialog. In every case it supplies
		// the loading text and, once, the application context for the queue.
		final ProgressDialog progress = showProgress
				? ProgressDialog.show(context, null, context.getString(R.string.loading)) : null;
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed first, so the listener never runs with this request's dialog still on
				// screen.
				dismiss(progress);
				listener.onSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismiss(progress);
				listener.onError(error);
			}
		}) {
			// Volley reads getParams only for requests with a body, the POSTs here; for GET
			// requests params is null and nothing is added.
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		queue.add(request);
	}

	private static void dismiss(ProgressDialog progress) {
		// progress is null when showProgress was false; isShowing skips a dialog that is no longer
		// on screen.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
}
