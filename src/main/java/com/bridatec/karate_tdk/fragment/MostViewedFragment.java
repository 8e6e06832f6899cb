/*
 * Shows the most-viewed books as a pull-to-refresh grid or list, loaded page by page through
 * ModelManager.getTopViewed. Both adapters wrap the same arrBooks list, so each page that
 * setData's success callback appends shows up in whichever view is visible, and the static
 * isGridView flag picks which view that is. Pulling down clears the list and reloads page 1.
 * Pulling up asks for the next page until currentPage passes the totalPage reported by the last
 * response. Tapping a book either sends an unsubscribed user to the store, or counts the view,
 * records it in local history, puts it in GlobalValue and opens its chapter list.
 */
package com.bridatec.karate_tdk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.activity.ListChapterActivity;
import com.bridatec.karate_tdk.activity.MainActivity;
import com.bridatec.karate_tdk.activity.SearchActivity;
import com.bridatec.karate_tdk.activity.StoreActivity;
import com.bridatec.karate_tdk.adapter.BookGridviewAdapter;
import com.bridatec.karate_tdk.adapter.BookListViewAdapter;
import com.bridatec.karate_tdk.config.ActivityRequestCodes;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.database.DatabaseUtility;
import com.bridatec.karate_tdk.modelmanager.ErrorNetworkHandler;
import com.bridatec.karate_tdk.modelmanager.ModelManager;
import com.bridatec.karate_tdk.modelmanager.ModelManagerListener;
import com.bridatec.karate_tdk.modelmanager.ParserUtility;
import com.bridatec.karate_tdk.object.Book;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MostViewedFragment extends Fragment implements OnClickListener {
	private static String TAG = "MostViewedFragment";
	/**
	 * Host activity, cast in onCreate; it serves as the context for both adapters, the network
	 * requests and every intent.
	 */
	private MainActivity self;

	/**
	 * The one list behind both adapters; it is created in setGridView, so any code that reads it
	 * must run after initControl.
	 */
	private ArrayList<Book> arrBooks;

	private BookGridviewAdapter grv_adapter;
	private BookListViewAdapter lsv_adapter;

	private TextView lblTitle;
	private ImageView btnTopMenu, btnSearch;

	private ImageView btnChange;

	/**
	 * Paging is 1-based. totalPage stays 0 until the first successful response sets it, and
	 * hasMoreData decides whether setData sends a request at all.
	 */
	private int currentPage = 1;
	private int totalPage;
	private boolean hasMoreData;

	private PullToRefreshGridView mGridView;

	private PullToRefreshListView mListView;

	/**
	 * Records which widget started the current load, so that widget's refresh spinner is the one
	 * completed; each refresh listener sets it.
	 */
	private int currentView;

	/**
	 * Static, so the chosen layout outlives this fragment instance within the process, and
	 * setGridView applies it again to the next instance.
	 */
	public static boolean isGridView = true;

	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;
	private ListView lsvBook;
	private GridView grvBook;
	private boolean isSubscribed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// The host must be a MainActivity, or this cast throws ClassCastException.
		self = (MainActivity) getActivity();
		// Read only once; both adapters and both click gates use this value, so a later
		// subscription change is not seen until the fragment is created again.
		isSubscribed = self.isSubscribed();
		setHasOptionsMenu(true);
		currentView = GRID_VIEW;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_book, container, false);

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		initUI(view);
		// initControl must run before the clear below because it creates arrBooks; in the reverse
		// order the clear would throw NullPointerException.
		initControl();

		hasMoreData = true;
		currentPage = 1;
		arrBooks.clear();

		// The first load fetches page 1 and treats the grid as the source, so the grid's spinner
		// is the one completed.
		setData(true, currentView);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
	}

	private void initUI(View view) {
		lblTitle = (TextView) view.findViewById(R.id.lblTopTitle);
		btnTopMenu = (ImageView) view.findViewById(R.id.btnTopLeft);
		btnSearch = (ImageView) view.findViewById(R.id.btnTopRight);
		btnChange = (ImageView) view.findViewById(R.id.btnChange);

		mGridView = (PullToRefreshGridView) view.findViewById(R.id.grvBook);
		mListView = (PullToRefreshListView) view.findViewById(R.id.lsvBook);

		lsvBook = mListView.getRefreshableView();
		grvBook = mGridView.getRefreshableView();

		// Set a listener to be invoked when the list should be refreshed.
		mGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				currentView = GRID_VIEW;

				// A pull-down resets paging and empties the shared list, so the response replaces
				// what was shown instead of adding to it.
				hasMoreData = true;
				currentPage = 1;
				arrBooks.clear();
				setData(true, currentView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				currentView = GRID_VIEW;

				// The page is raised before the check. For example, with totalPage 3 and
				// currentPage 3, a pull-up makes it 4, and since 4 > 3 setData shows a toast and
				// sends no request.
				++currentPage;

				if (currentPage > totalPage) {
					hasMoreData = false;
				}
				setData(false, currentView);
			}

		});
		// Set a listener to be invoked when the list should be refreshed.
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				currentView = LIST_VIEW;

				hasMoreData = true;
				currentPage = 1;
				arrBooks.clear();
				setData(true, currentView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				currentView = LIST_VIEW;

				++currentPage;

				if (currentPage > totalPage) {
					hasMoreData = false;
				}
				setData(false, currentView);
			}
		});
	}

	private void initControl() {
		btnTopMenu.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnChange.setOnClickListener(this);
		setGridView();
	}

	private void setGridView() {

		arrBooks = new ArrayList<>();

		grv_adapter = new BookGridviewAdapter(self, arrBooks, isSubscribed);
		grvBook.setAdapter(grv_adapter);

		grvBook.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// An unsubscribed user who taps a book of billing type 2 goes to the store, and
				// the method returns before the view is counted or recorded.
				if (!isSubscribed && arrBooks.get(position).getBillingType() == 2) {
					Intent intent = new Intent(self, StoreActivity.class);
					intent.putExtra("content_type", 2);
					startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
					return;
				}
				// The view count is sent without waiting; navigation goes on whatever the server
				// answers.
				countViewBook(arrBooks.get(position).getId());
				// History is only inserted when the book id is not stored yet, so opening the same
				// book again adds no duplicate row.
				if (DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position).getId())) {
					Log.e("", "DATA data da co du lieu");
				} else {
					DatabaseUtility.insertHistory(getActivity(), arrBooks.get(position));
				}
				// Static GlobalValue fields carry the chosen book to the next screen, alongside
				// the bundle extras.
				GlobalValue.book = arrBooks.get(position);
				GlobalValue.imagebook = arrBooks.get(position).getImage();
				Bundle b = new Bundle();
				b.putString("bookId", arrBooks.get(position).getId());
				b.putString("title", arrBooks.get(position).getTitle());
				startActivity(ListChapterActivity.class, b);
			}
		});

		lsv_adapter = new BookListViewAdapter(self, arrBooks, isSubscribed);
		lsvBook.setAdapter(lsv_adapter);

		lsvBook.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh header row shifts list positions by one.

				if (!isSubscribed && arrBooks.get(position - 1).getBillingType() == 2) {
					Intent intent = new Intent(self, StoreActivity.class);
					intent.putExtra("content_type", 2);
					startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
					return;
				}

				countViewBook(arrBooks.get(position - 1).getId());

				if (DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position - 1).getId())) {
					Log.e("", "DATA data da co du lieu");
				} else {
					DatabaseUtility.insertHistory(getActivity(), arrBooks.get(position - 1));
				}

				GlobalValue.imagebook = arrBooks.get(position - 1).getImage();
				GlobalValue.book = arrBooks.get(position - 1);
				Bundle b = new Bundle();
				b.putString("bookId", arrBooks.get(position - 1).getId());

				b.putString("title", arrBooks.get(position - 1).getTitle());
				startActivity(ListChapterActivity.class, b);
			}
		});

		// Shows the layout saved in the static flag, which may be the list rather than the default
		// grid.
		updateShowView(isGridView);
	}

	private void countViewBook(String id) {

		// The server's answer is only logged: its message on status SUCCESS, "Fail" for any other
		// status. Malformed JSON prints a stack trace, and network errors go to
		// ErrorNetworkHandler.
		ModelManager.getCountViewBook(getActivity(), id, true, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				String strJson = (String) object;
				JSONObject json;
				try {
					json = new JSONObject(strJson);
					String status = json.getString("status");
					if (status.equals("SUCCESS")) {
						Log.e(TAG, json.getString("message"));
					} else {
						Log.e(TAG, "Fail");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				ErrorNetworkHandler.processError(getActivity(), error);
			}
		});
	}

	/**
	 * Exactly one of the two widgets is visible afterwards, and the flag is stored so that later
	 * instances start in the same mode.
	 */
	public void updateShowView(boolean isGrid) {
		isGridView = isGrid;

		if (isGrid) {
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);

		} else {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void setData(boolean isRefresh, final int mode) {
		if (hasMoreData) {

			// Shows the menuBook string as the title each time a request is sent.
			lblTitle.setText(self.getString(R.string.menuBook));

			ModelManager.getTopViewed(self, currentPage, true, new ModelManagerListener() {

				@Override
				public void onSuccess(Object object) {

					String json = (String) object;

					// The parsed page is appended, so the list grows page by page; only a
					// pull-down clears it first.
					ArrayList<Book> arr = ParserUtility.parseListNewBooks(json);
					totalPage = ParserUtility.getTotalBookPage(json);
					arrBooks.addAll(arr);

					// Both adapters are notified because they share the list, which keeps the
					// hidden view current for a later switch.
					grv_adapter.notifyDataSetChanged();
					lsv_adapter.notifyDataSetChanged();
					// Which spinner stops depends on currentView as it is when the response
					// arrives, not on the widget that was visible when the request was sent.
					switch (currentView) {
					case LIST_VIEW:
						mListView.onRefreshComplete();
						break;
					case GRID_VIEW:
						mGridView.onRefreshComplete();
						break;
					}
				}

				@Override
				public void onError(VolleyError error) {
					// A failed page is asked for again by the next pull up.
					if (!isRefresh) currentPage--;
					switch (currentView) {
					case LIST_VIEW:

						mListView.onRefreshComplete();
						break;
					case GRID_VIEW:
						mGridView.onRefreshComplete();
						break;
					}
					ErrorNetworkHandler.processError(getActivity(), error);
				}
			});
		} else {
			// No request is made, but the spinner still has to be completed, or the widget would
			// stay in its refreshing state.
			Toast.makeText(getActivity(), getString(R.string.more_data), Toast.LENGTH_SHORT).show();
			switch (currentView) {
			case LIST_VIEW:
				Log.e("LIST_VIEW", "LIST_VIEW");
				mListView.onRefreshComplete();
				break;
			case GRID_VIEW:
				mGridView.onRefreshComplete();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The search button opens SearchActivity, and btnChange swaps between grid and list
		// without fetching again.
		if (v == btnSearch) {
			startActivity(SearchActivity.class);
		} else if (v == btnChange) {
			isGridView = !isGridView;
			updateShowView(isGridView);
		}
	}

	/**
	 * Redraws both views from the current list without loading anything, for example after the
	 * host changes data the rows display.
	 */
	public void updateContent() {
		grv_adapter.notifyDataSetChanged();
		lsv_adapter.notifyDataSetChanged();
	}

	/**
	 * Opens the activity with the bundle as its extras and the same slide-in and slide-out
	 * animation as the overload below.
	 */
	private void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(self, cls);
		intent.putExtras(bundle);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(self, cls);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
