/*
 * Shows a paged catalogue of books in a grid or a list. Both views share one backing list, and a
 * button switches between them. Pulling down on either view goes back to page 1 and reloads;
 * pulling up asks for the next page until the page count from the last response is passed. Tapping
 * a book sends an unsubscribed user to the store, or else records a view, adds the book to local
 * history, stores it in GlobalValue and opens its chapter list. Network replies arrive through
 * ModelManagerListener callbacks, which append to the list, refresh both adapters and end the pull
 * animation of the active view.
 */
package com.bridatec.karate_tdk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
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
public class BookFragment extends Fragment implements View.OnClickListener {
  private static final String TAG = "Log_BookFragment";
  private ImageView btnTopMenu, btnSearch, btnChange;
  private TextView lblTitle;
  private ListView lsvBook;
  private GridView grvBook;
  private ArrayList<Book> arrBooks;
  /**
   * Host activity, cast in onCreate. The adapters, network calls and intents all use it, so the
   * fragment expects to be attached to a MainActivity.
   */
  private MainActivity self;
  /**
   * Read once in onCreate and passed to both adapters, so a later change in the activity is not
   * seen by this instance.
   */
  private boolean isSubscribed;
  private BookGridviewAdapter grv_adapter;
  private BookListViewAdapter lsv_adapter;
  private PullToRefreshGridView mGridView;
  private PullToRefreshListView mListView;
  /**
   * Page count reported by the most recent successful response; it stays 0 until the first page
   * arrives.
   */
  private int totalPage;
  /**
   * currentPage is the 1-based page to request next. currentView records which view started the
   * pending request, so the right one ends its refresh animation.
   */
  private int currentPage = 1, currentView;
  /**
   * Once false, setData sends no request and only shows a toast; only a pull down sets it true
   * again.
   */
  private boolean hasMoreData;
  /**
   * Static, so the grid or list choice is shared by every instance and survives the fragment being
   * rebuilt while the process lives.
   */
  public static boolean isGridView = true;
  private final int LIST_VIEW = 1;
  private final int GRID_VIEW = 2;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate");
    self = (MainActivity) getActivity();
    isSubscribed = self.isSubscribed();
    setHasOptionsMenu(true);
    // The first load is tagged as a grid request, so its response ends the grid's refresh
    // animation.
    currentView = GRID_VIEW;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_list_book, container, false);
    // Above Gingerbread, this relaxes StrictMode so every operation is permitted on the main
    // thread.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
          .permitAll().build();
      StrictMode.setThreadPolicy(policy);
    }
    // initUI must run first because setGridView in initControl binds adapters to the views it
    // finds and creates arrBooks, which the next lines clear and fill.
    initUI(view);
    initControl();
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
    // The adapters and click listeners go on the inner GridView and ListView; the PullToRefresh
    // wrappers only handle pulls and visibility.
    lsvBook = mListView.getRefreshableView();
    grvBook = mGridView.getRefreshableView();
    mGridView
        .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
          @Override
          public void onPullDownToRefresh(
              PullToRefreshBase<GridView> refreshView) {
            // Pull down: reset paging and empty the list, then fetch page 1 again.
            currentView = GRID_VIEW;
            hasMoreData = true;
            currentPage = 1;
            arrBooks.clear();
            setData(true, currentView);
          }

          @Override
          public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            currentView = GRID_VIEW;
            // Pull up: move to the next page. With totalPage 3 and currentPage 3 this gives 4 > 3,
            // so setData shows the end-of-data toast instead of asking for page 4.
            currentPage++;
            if (currentPage > totalPage) {
              hasMoreData = false;
            }
            setData(false, currentView);
          }
        });
    mListView
        .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
          @Override
          public void onPullDownToRefresh(
              PullToRefreshBase<ListView> refreshView) {
            // Same reset and paging as the grid listener, but tagged LIST_VIEW so the list ends
            // its own animation.
            currentView = LIST_VIEW;
            hasMoreData = true;
            currentPage = 1;
            arrBooks.clear();
            setData(true, currentView);
          }

          @Override
          public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            currentView = LIST_VIEW;
            currentPage++;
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
    // One list backs both adapters, so a single addAll shows the books in either view.
    arrBooks = new ArrayList<Book>();
    grv_adapter = new BookGridviewAdapter(self, arrBooks, isSubscribed);
    grvBook.setAdapter(grv_adapter);
    grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // An unsubscribed user who taps a book whose billing type is 2 goes to the store for a
        // result instead of opening the book.
        if (!isSubscribed
            && arrBooks.get(position).getBillingType() == 2) {
          Intent intent = new Intent(self, StoreActivity.class);
          intent.putExtra("content_type", 2);
          startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
        } else {
          // Otherwise report the view to the server, add the book to local history only if it is
          // not already stored, publish it through GlobalValue, and open its chapter list with its
          // id and title.
          countViewBook(arrBooks.get(position).getId());
          if (DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position).getId())){
            Log.e("", "DATA data da co du lieu");
          }else{
            DatabaseUtility.insertHistory(getActivity(), arrBooks.get(position));
          }
          GlobalValue.book = arrBooks.get(position);
          GlobalValue.imagebook = arrBooks.get(position).getImage();
          Bundle b = new Bundle();
          b.putString("bookId", arrBooks.get(position).getId());
          b.putString("title", arrBooks.get(position).getTitle());
          startActivity(ListChapterActivity.class, b);
        }
      }
    });
    lsv_adapter = new BookListViewAdapter(self, arrBooks, isSubscribed);
    lsvBook.setAdapter(lsv_adapter);
    lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // The pull-to-refresh header occupies the first list position
        if (!isSubscribed
            && arrBooks.get(position - 1).getBillingType() == 2) {
          Intent intent = new Intent(self, StoreActivity.class);
          intent.putExtra("content_type", 2);
          startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
        } else {
          countViewBook(arrBooks.get(position - 1).getId());
          if (DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position - 1).getId())){
            Log.e("", "DATA data da co du lieu");
          }else{
            DatabaseUtility.insertHistory(getActivity(), arrBooks.get(position - 1));
          }
            GlobalValue.book = arrBooks.get(position - 1);
            GlobalValue.imagebook = arrBooks.get(position - 1).getImage();
            Bundle b = new Bundle();
            b.putString("bookId", arrBooks.get(position - 1).getId());
            b.putString("title", arrBooks.get(position - 1).getTitle());
            startActivity(ListChapterActivity.class, b);
        }
      }
    });
    // Apply the stored static choice, so a rebuilt fragment shows the same view as before.
    updateShowView(isGridView);
  }

  /**
   * Reports one view of the book. The reply is only logged, and network errors go to
   * ErrorNetworkHandler.
   */
  private void countViewBook(String id) {
    ModelManager.getCountViewBook(getActivity(), id, true,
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
            ErrorNetworkHandler.processError(self, error);
          }
        });
  }

  /**
   * Also writes the static flag, so the choice outlives this view; only one of the two pull views
   * is visible at a time.
   */
  public void updateShowView(boolean isGridView) {
    BookFragment.isGridView = isGridView;
    if (isGridView) {
      mListView.setVisibility(View.GONE);
      mGridView.setVisibility(View.VISIBLE);
    } else {
      mGridView.setVisibility(View.GONE);
      mListView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Loads currentPage and appends it to arrBooks. isRefresh only matters on error, and the view
   * whose animation ends is taken from currentView.
   */
  private void setData(boolean isRefresh, int mode) {
    if (hasMoreData == true) {
      lblTitle.setText(self.getString(R.string.menuBook));
      ModelManager.getBooks(self, currentPage, true,
          new ModelManagerListener() {
            @Override
            public void onSuccess(Object object) {
              String json = (String) object;
              // The books and the page count both come from the same response body.
              ArrayList<Book> arr = ParserUtility.parseListNewBooks(json);
              totalPage = ParserUtility.getTotalBookPage(json);
              // Appends rather than replaces; callers clear arrBooks first when starting again
              // from page 1.
              arrBooks.addAll(arr);
              grv_adapter.notifyDataSetChanged();
              lsv_adapter.notifyDataSetChanged();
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
              // For example, after a failed pull up from page 2 to 3, currentPage drops back to 2,
              // so the next pull up asks for page 3 again.
              switch (currentView) {
                case LIST_VIEW:
                  mListView.onRefreshComplete();
                  break;
                case GRID_VIEW:
                  mGridView.onRefreshComplete();
                  break;
              }
              ErrorNetworkHandler.processError(self, error);
            }
          });
    } else {
      // No request is sent, so the pull animation is ended right away and the view does not stay
      // in its refreshing state.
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
  }

  /**
   * Redraws both views from the current list without fetching, for callers outside the fragment.
   */
  public void updateContent() {
    grv_adapter.notifyDataSetChanged();
    lsv_adapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    if (v == btnSearch) {
      startActivity(SearchActivity.class);
    } else if (v == btnChange) {
      // Toggles between grid and list; both keep their contents because they share arrBooks.
      isGridView = !isGridView;
      updateShowView(isGridView);
    }
  }

  /**
   * Starts cls with the given extras and a left-slide transition on the host activity.
   */
  private void startActivity(Class<?> cls, Bundle bundle) {
    Intent intent = new Intent(self, cls);
    intent.putExtras(bundle);
    startActivity(intent);
    self.overridePendingTransition(R.anim.slide_in_left,
        R.anim.slide_out_left);
  }

  /**
   * Same as the overload above, but with no extras.
   */
  private void startActivity(Class<?> cls) {
    Intent intent = new Intent(self, cls);
    startActivity(intent);
    self.overridePendingTransition(R.anim.slide_in_left,
        R.anim.slide_out_left);
  }
}
