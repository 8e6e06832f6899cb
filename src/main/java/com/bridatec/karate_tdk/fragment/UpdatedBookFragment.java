/*
 * Shows a paged list of books fetched from the server, in either a grid or a list with
 * pull-to-refresh, and opens a book's chapter list when it is tapped. Both widgets share one
 * arrBooks list and both adapters wrap it, so each page loaded is shown in whichever layout is
 * visible. Pulling down clears the list and loads page 1 again; pulling up asks for the next page
 * until totalPage is passed. A tap sends non-subscribers to the store for billing type 2 books;
 * otherwise it counts a view, records history, loads the chapters into GlobalValue and starts
 * ListChapterActivity. initUI must run before initControl, because setGridView attaches adapters
 * to the inner views that initUI looks up.
 */
package com.bridatec.karate_tdk.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.bridatec.karate_tdk.object.Chapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UpdatedBookFragment extends Fragment implements View.OnClickListener {

	private static String TAG = "Log_UpdatedBookFragment";

	private GridView grvBook;
	private BookGridviewAdapter grv_adapter;
	private ListView lsvBook;
	private BookListViewAdapter lsv_adapter;
	/**
	 * Host activity, cast in onCreateView; a host that is not a MainActivity makes that cast throw
	 * ClassCastException.
	 */
	private MainActivity self;
	private TextView lblTitle, mLblNoChappters;
	private ImageView btnTopMenu, btnSearch, btnChange;
	/**
	 * Static, so it is shared by every instance and outlives the fragment: a new fragment opens in
	 * the layout that was last chosen.
	 */
	public static boolean isGridView = true;
	/**
	 * The single backing list of both adapters; it is created in setGridView and grown page by
	 * page in setData.
	 */
	private ArrayList<Book> arrBooks;
	ProgressDialog pDialog;

	private PullToRefreshGridView mGridView;
	private PullToRefreshListView mListView;
	/**
	 * currentPage is the 1-based page requested next, totalPage comes from the latest response,
	 * and currentView picks which widget's refresh spinner setData stops.
	 */
	private int currentPage = 1, totalPage, currentView;
	/**
	 * isSubscribed is read once per view creation and also handed to both adapters, so a later
	 * change is not seen until the view is rebuilt.
	 */
	private boolean hasMoreData, isSubscribed;
	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Starts as GRID_VIEW, so the first load finishes the grid's refresh state.
		currentView = GRID_VIEW;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_book, container,
				false);

		self = (MainActivity) getActivity();
		// On API levels above 9, this policy lifts every StrictMode thread check for the main
		// thread, including disk and network checks.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		isSubscribed = self.isSubscribed();
		Log.d(TAG, String.valueOf(isSubscribed));
		// setGridView, called from initControl, creates arrBooks, so the clear below runs on a
		// list that already exists.
		initUI(view);
		initControl();
		// Resets paging and loads page 1 as a refresh.
		hasMoreData = true;
		currentPage = 1;
		arrBooks.clear();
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
		mLblNoChappters = (TextView) view.findViewById(R.id.lblNoChappers);

		// The inner GridView and ListView receive the adapters and item click listeners; the
		// wrappers handle only visibility and refresh.
		lsvBook = mListView.getRefreshableView();
		grvBook = mGridView.getRefreshableView();
		mGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pulling down starts over: the list is emptied and page 1 is requested.
						currentView = GRID_VIEW;
						hasMoreData = true;
						currentPage = 1;
						arrBooks.clear();
						setData(true, currentView);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						currentView = GRID_VIEW;
						// Example: with totalPage 3 and currentPage 3, a pull up makes it 4,
						// hasMoreData becomes false, and setData shows the no-more-data toast
						// instead of sending a request.
						currentPage += 1;
						if (currentPage > totalPage)
							hasMoreData = false;
						setData(false, currentView);
					}
				});

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentView = LIST_VIEW;
						hasMoreData = true;
						currentPage = 1;
						arrBooks.clear();
						setData(true, currentView);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentView = LIST_VIEW;
						currentPage += 1;
						if (currentPage > totalPage)
							hasMoreData = false;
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

	/**
	 * Builds both adapters over the same list, wires their item clicks, then applies the saved
	 * layout choice.
	 */
	private void setGridView() {
		arrBooks = new ArrayList<Book>();
		grv_adapter = new BookGridviewAdapter(self, arrBooks, isSubscribed);
		grvBook.setAdapter(grv_adapter);
		grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				// Non-subscribers who tap a billing type 2 book go to the store with content_type
				// 2; nothing else happens for that tap.
				if (!isSubscribed && arrBooks.get(position).getBillingType() == 2) {
					Intent intent = new Intent(self, StoreActivity.class);
					intent.putExtra("content_type", 2);
					startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
				} else {
					// The view count is sent without waiting for its reply, and history is
					// inserted only when the book is not already stored, so repeated taps add no
					// duplicates.
					countViewBook(arrBooks.get(position).getId());
					if (DatabaseUtility
							.checkExistsBook(getActivity(), arrBooks.get(position)
									.getId())) {
						Log.e("", "DATA data da co du lieu");
					} else {
						DatabaseUtility
								.insertHistory(getActivity(), arrBooks.get(position));
					}
					GlobalValue.imagebook = arrBooks.get(position).getImage();
					// The chapter request uses the numeric getBookId, while the bundle below
					// carries the string getId.
					ModelManager.getListChapterByBookId(self,
							Integer.toString(arrBooks.get(position).getBookId()), 0,
							true, new ModelManagerListener() {

								@Override
								public void onSuccess(Object object) {
									String json = (String) object;
									ArrayList<Chapter> arr = ParserUtility
											.parseListChapters(json);
									// Replaces the global chapter list rather than appending, so
									// chapters from a previously opened book are dropped.
									GlobalValue.arrChapter.clear();
									GlobalValue.arrChapter.addAll(arr);
									// The book's bookmark is used as an index into the parsed
									// chapters only when that list is long enough to hold it.
									if (arrBooks.get(position).getBookMark() < GlobalValue.arrChapter.size())
										GlobalValue.currentChapter = GlobalValue.arrChapter
												.get(arrBooks.get(position).getBookMark());
									// GlobalValue.book must be set before ListChapterActivity
									// starts, since both are set in this callback only.
									GlobalValue.book = arrBooks.get(position);

									Bundle b = new Bundle();
									b.putString("bookId",
											arrBooks.get(position).getId());
									b.putString("title", arrBooks.get(position)
											.getTitle());
									startActivity(ListChapterActivity.class, b);
								}

								@Override
								public void onError(VolleyError error) {
									// On failure, the error is passed to ErrorNetworkHandler and
									// no activity is started.
									ErrorNetworkHandler
											.processError(getActivity(), error);

								}
							});
				}
			}
		});
		lsv_adapter = new BookListViewAdapter(self, arrBooks, isSubscribed);
		lsvBook.setAdapter(lsv_adapter);
		// The list view has a refresh header row, so item positions are shifted by one
		lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				// Same flow as the grid handler, with every index moved back by one.
				if (!isSubscribed && arrBooks.get(position-1).getBillingType() == 2) {
					Intent intent = new Intent(self, StoreActivity.class);
					intent.putExtra("content_type", 2);
					startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
				} else {
					countViewBook(arrBooks.get(position-1).getId());
					if (DatabaseUtility.checkExistsBook(getActivity(),
							arrBooks.get(position-1).getId())) {
						Log.e("", "DATA data da co du lieu");
					} else {
						DatabaseUtility.insertHistory(getActivity(),
								arrBooks.get(position-1));
					}
					GlobalValue.imagebook = arrBooks.get(position-1).getImage();
					ModelManager.getListChapterByBookId(self,
							Integer.toString(arrBooks.get(position - 1)
									.getBookId()), 0, true,
							new ModelManagerListener() {

								@Override
								public void onSuccess(final Object object) {
									String json = (String) object;
									ArrayList<Chapter> arr = ParserUtility
											.parseListChapters(json);
									GlobalValue.arrChapter.clear();
									GlobalValue.arrChapter.addAll(arr);
									if (arrBooks.get(position - 1).getBookMark() < GlobalValue.arrChapter.size())
										GlobalValue.currentChapter = GlobalValue.arrChapter
												.get(arrBooks.get(position - 1)
														.getBookMark());
									GlobalValue.book = arrBooks.get(position - 1);

									Bundle b = new Bundle();
									b.putString("bookId",
											arrBooks.get(position - 1).getId());
									b.putString("title", arrBooks.get(position - 1)
											.getTitle());
									startActivity(ListChapterActivity.class, b);
								}

								@Override
								public void onError(VolleyError error) {
									ErrorNetworkHandler
											.processError(getActivity(), error);
								}
							});
				}
			}
		});
		updateShowView(isGridView);
	}

	/**
	 * Reports one view of the book; a reply whose status is "SUCCESS" logs its message, any other
	 * status logs "Fail", and a malformed reply only prints the stack trace, so the UI never
	 * changes.
	 */
	private void countViewBook(String bookId) {
		ModelManager.getCountViewBook(getActivity(), bookId, true,
				new ModelManagerListener() {

					@Override
					public void onSuccess(Object object) {
						String strJson = (String) object;
						try {
							JSONObject json = new JSONObject(strJson);
							if (json.getString("status").equals("SUCCESS")) {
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if one was shown, so no window is left attached after the fragment
		// is gone.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * Writes the static flag as well, and keeps exactly one of the two widgets visible.
	 */
	public void updateShowView(boolean isGridView) {
		UpdatedBookFragment.isGridView = isGridView;
		if (isGridView) {
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * While hasMoreData is set, fetches page currentPage and appends the parsed books; totalPage
	 * is refreshed from every response. isRefresh matters only on error, where it decides whether
	 * the page counter is rolled back.
	 */
	private void setData(boolean isRefresh, final int MODE_TYPE) {
		if (hasMoreData) {
			lblTitle.setText(self.getString(R.string.menuBook));
			ModelManager.getLastChaptersBook(self, currentPage, true,
					new ModelManagerListener() {

						@Override
						public void onSuccess(final Object object) {
							String json = (String) object;
							ArrayList<Book> arr = ParserUtility
									.parseListNewBooks(json);
							totalPage = ParserUtility.getTotalBookPage(json);
							arrBooks.addAll(arr);
							// The empty label depends on the whole accumulated list, not on this
							// page, so an empty later page keeps the earlier books visible.
							if (arrBooks.size() < 1) {
								mLblNoChappters.setVisibility(View.VISIBLE);
							} else {
								mLblNoChappters.setVisibility(View.GONE);
							}
							// Both adapters are notified because they wrap the same list, even
							// though only one widget is shown.
							grv_adapter.notifyDataSetChanged();
							lsv_adapter.notifyDataSetChanged();

							switch (currentView) {
							case LIST_VIEW:
								mListView.onRefreshComplete();
								break;
							case GRID_VIEW:
								mGridView.onRefreshComplete();
								break;
							default:
								mListView.onRefreshComplete();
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
							default:
								mListView.onRefreshComplete();
								mGridView.onRefreshComplete();
								break;
							}
							ErrorNetworkHandler.processError(getActivity(),
									error);
						}
					});
		} else {
			// Da het du lieu de load
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// No request is made here; after a 1000 ms delay the toast appears and the
					// pull state ends for the current widget.
					Toast.makeText(getActivity(), getString(R.string.more_data),
							Toast.LENGTH_SHORT).show();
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
			}, 1000);
		}
	}

	/**
	 * Redraws both layouts from the current list without fetching anything.
	 */
	public void updateContent() {
		grv_adapter.notifyDataSetChanged();
		lsv_adapter.notifyDataSetChanged();
	}

	/**
	 * btnTopMenu is registered as well, but it matches neither branch, so its clicks do nothing
	 * here.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			startActivity(SearchActivity.class);
		} else if (v == btnChange) {
			isGridView = !isGridView;
			updateShowView(isGridView);
		}
	}

	/**
	 * Opens the activity with the given extras and the left-slide transition; the overload below
	 * does the same with no extras.
	 */
	private void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(self, cls);
		intent.putExtras(bundle);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(self, cls);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

}
