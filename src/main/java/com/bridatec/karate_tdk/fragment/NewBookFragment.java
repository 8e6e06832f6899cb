/*
 * Shows the server's list of new books page by page, in either a pull-to-refresh grid or a
 * pull-to-refresh list; both widgets share one book list and their two adapters. A pull down
 * clears the list and reloads page 1. A pull up asks for the next page until the page number
 * passes the total reported by the server. Tapping a book either opens the store, or counts a
 * view, records history and opens its chapter list. The static grid/list flag keeps the chosen
 * layout for later instances.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewBookFragment extends Fragment implements View.OnClickListener{
	private static String TAG = "Log_UpdatedBookFragment";
	
	private MainActivity self;
	private ImageView btnTopMenu;
	private ImageView btnSearch;
	private TextView lblTitle;
	private ImageView btnChange;
	private PullToRefreshGridView mGridView;
	private PullToRefreshListView mListView;
	private ListView lsvBook;
	private GridView grvBook;
	private BookGridviewAdapter grv_adapter;
	private BookListViewAdapter lsv_adapter;
	private ArrayList<Book> arrBooks;
	/**
	 * Static, so the layout choice outlives this fragment instance; onClick flips it and
	 * updateShowView applies it.
	 */
	public static boolean isGridView = true;
	private boolean isSubscribed;

	/**
	 * One-based page number sent to getNewBooks; pull down resets it to 1 and pull up increments
	 * it.
	 */
	private int currentPage = 1;// Paging
	/**
	 * Page count from the latest response; it stays 0 until the first page arrives, so a pull up
	 * before then ends paging until the next pull down.
	 */
	private int totalPage;
	/**
	 * Gates setData: when false no request is made and the user only sees the toast.
	 */
	private boolean hasMoreData;// To check if has more data
	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;
	/**
	 * Records which widget started the latest load, so the callback stops the spinner on that
	 * widget.
	 */
	private int currentView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		self = (MainActivity)getActivity();
		// Read once here and handed to both adapters and click handlers, so a later subscription
		// change is not seen until the fragment is created again.
		isSubscribed = self.isSubscribed();
		setHasOptionsMenu(true);
		currentView = GRID_VIEW;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_book, container, false);
		
		// Sets the main-thread policy to permit all operations, such as disk or network access, on
		// devices newer than Gingerbread.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		initUI(view);
		// Must run after initUI because it needs the views, and before the clear below because
		// setGridView creates arrBooks.
		initControl();
		hasMoreData = true;
		currentPage=1;
		arrBooks.clear();
		setData(true,currentView);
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
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				currentView = GRID_VIEW;
				hasMoreData = true;
				currentPage = 1;
				arrBooks.clear();
				// Clearing before the request makes page 1 replace the old items instead of being
				// appended after them.
				setData(true,currentView);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				currentView = GRID_VIEW;
				currentPage++;
				// Example: with totalPage 3 and currentPage 3, a pull up makes currentPage 4,
				// which is greater than 3, so hasMoreData turns false and setData only shows the
				// toast.
				if(currentPage>totalPage){
					hasMoreData = false;
				}
				setData(false,currentView);
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentView = LIST_VIEW;
				hasMoreData = true;
				currentPage = 1;
				arrBooks.clear();
				setData(true,currentView);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentView = LIST_VIEW;
				currentPage++;
				if(currentPage>totalPage){
					hasMoreData = false;
				}
				setData(false,currentView);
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
		// Both adapters below wrap this same list, so one addAll in setData feeds the grid and the
		// list at once.
		arrBooks = new ArrayList<Book>();
		grv_adapter = new BookGridviewAdapter(self, arrBooks,isSubscribed);
		grvBook.setAdapter(grv_adapter);
		grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unsubscribed users tapping a book of billing type 2 are sent to the store with
				// content_type 2, and no view is counted or history written.
				if(!isSubscribed && arrBooks.get(position).getBillingType() == 2){
					Intent intent = new Intent(self, StoreActivity.class);
					intent.putExtra("content_type", 2);
					startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
				} else {
					countViewBook(arrBooks.get(position).getId());
					// History gets a row only when the book is not stored yet, so tapping the same
					// book again adds no duplicate.
					if(DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position).getId())){
						Log.e("", "DATA data da co du lieu");
					}
					else{
						DatabaseUtility.insertHistory(getActivity(), arrBooks.get(position));
					}
					// Puts the tapped book and its image into shared static fields before the
					// chapter screen opens.
					GlobalValue.book =arrBooks.get(position);
					GlobalValue.imagebook=arrBooks.get(position).getImage();
					Bundle b = new Bundle();
					b.putString("bookId", arrBooks.get(position).getId());
					b.putString("title", arrBooks.get(position).getTitle());
					// Goes through the private helper, which passes the id and title as extras and
					// adds the slide animation.
					startActivity(ListChapterActivity.class, b);
				}
			}
		});

		lsv_adapter = new BookListViewAdapter(self, arrBooks,isSubscribed);
		lsvBook.setAdapter(lsv_adapter);
		lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The list has a pull-to-refresh header row, so item positions are shifted by one
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!isSubscribed && arrBooks.get(position - 1).getBillingType() == 2){
					Intent intent = new Intent(self, StoreActivity.class);
					intent.putExtra("content_type", 2);
					startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
				} else {
					countViewBook(arrBooks.get(position - 1).getId());
					
					if(DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position - 1).getId())){
						Log.e("", "DATA data da co du lieu");
					}
					else{
						DatabaseUtility.insertHistory(getActivity(), arrBooks.get(position -1));
					}
					GlobalValue.book =new Book();
					GlobalValue.book =arrBooks.get(position - 1);
					GlobalValue.imagebook=arrBooks.get(position - 1).getImage();
					Bundle b = new Bundle();
					b.putString("bookId", arrBooks.get(position - 1).getId());
					b.putString("title", arrBooks.get(position - 1).getTitle());
					startActivity(ListChapterActivity.class, b);
				}
			}
		});
		// Applies the stored static choice, so a new instance opens in the layout last picked.
		updateShowView(isGridView);
	}
	
	/**
	 * Sends the view count in the background; on success the result is only logged, and network
	 * errors are passed to ErrorNetworkHandler.
	 */
	private void countViewBook(String id) {
		ModelManager.getCountViewBook(this.getActivity(), id, true,
				new ModelManagerListener() {

					@Override
					public void onSuccess(Object object) {
						String strJson = (String) object;
						try {
							JSONObject json = new JSONObject(strJson);

							// Only a status of exactly "SUCCESS" logs the server message; any
							// other status logs "Fail" and malformed JSON prints a stack trace.
							if (json.getString("status").equals("SUCCESS")) {
								Log.e(TAG,json.getString("message") );
							} else {
								Log.e(TAG, "Fail");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onError(VolleyError error) {
						ErrorNetworkHandler.processError(
								NewBookFragment.this.getActivity(), error);
					}
				});
	}
	
	public void updateShowView(boolean isGridView) {
		// Stores the argument in the static field before showing exactly one of the two widgets.
		NewBookFragment.isGridView = isGridView;
		if (isGridView) {
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/*******************
	 * Call Api server *
	 *******************/
	private void setData(boolean isRefresh,int mode) {
		// When pages remain, requests currentPage and appends the parsed books; otherwise skips
		// the request and only ends the pull gesture.
		if (hasMoreData) {
			lblTitle.setText(self.getString(R.string.menuBook));
			ModelManager.getNewBooks(self, currentPage, true,
					new ModelManagerListener() {

						@Override
						public void onSuccess(Object object) {
							String json = (String) object;
							ArrayList<Book> arr = ParserUtility
									.parseListNewBooks(json);
							// totalPage is taken from every response, so the pull-up check uses
							// the newest count.
							totalPage = ParserUtility.getTotalBookPage(json); 
							// Appends so earlier pages stay visible; the list holds only fresh
							// data because a pull down clears it before page 1 is requested.
							arrBooks.addAll(arr);
							grv_adapter.notifyDataSetChanged();
							lsv_adapter.notifyDataSetChanged();
							// Stops the spinner only on the widget named by currentView.
							switch (currentView) {
							case GRID_VIEW:
								mGridView.onRefreshComplete();
								break;
							case LIST_VIEW:
								mListView.onRefreshComplete();
								break;
							}

						}

						@Override
						public void onError(VolleyError error) {
							// A failed page is asked for again by the next pull up.
							if (!isRefresh) currentPage--;
							switch (currentView) {
							case GRID_VIEW:
								mGridView.onRefreshComplete();
								break;
							case LIST_VIEW:
								mListView.onRefreshComplete();
								break;
							}
							ErrorNetworkHandler.processError(
									NewBookFragment.this.getActivity(), error);
						
						}
					});
		} else {
			// Without this onRefreshComplete call the refresh indicator would stay shown after the
			// toast.
			Toast.makeText(getActivity(), getString(R.string.more_data),
					Toast.LENGTH_SHORT).show();
			switch (currentView) {
			case LIST_VIEW:
				Log.e("LIST_VIEW","LIST_VIEW");
				mListView.onRefreshComplete();
				break;
			case GRID_VIEW:
				mGridView.onRefreshComplete();
				break;
			}
		}
	}

	
	/******************************
	 * Override Action Click View *
	 ******************************/
	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			startActivity(SearchActivity.class);
		} else if(v == btnChange){
			// Flips the shared static flag, so the next instance opens in the newly chosen layout.
			isGridView = !isGridView;
			updateShowView(isGridView);
		}
	}
	
	
	/**
	 * These overloads take a Class rather than an Intent, so the startActivity(intent) call inside
	 * resolves to Fragment's own method.
	 */
	private void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(self, cls);
		intent.putExtras(bundle);
		startActivity(intent);
		// Called right after starting the activity so that this transition slides in from the
		// left.
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(self, cls);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
