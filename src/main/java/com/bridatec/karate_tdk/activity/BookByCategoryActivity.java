/*
 * Shows the books of one category in a pull-to-refresh grid, loaded page by page from the server.
 * The category id and title arrive as intent extras. A pull down clears the list and reloads page
 * 1, and a pull up advances currentPage and appends the next page. setData turns hasMoreData,
 * currentPage and totalPage into either a request or a no-more-data toast. A tap sends an
 * unsubscribed user to the store for billed content, or else records the book in history and opens
 * its chapter list.
 */
package com.bridatec.karate_tdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bridatec.karate_tdk.BaseActivity;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.adapter.BookGridviewAdapter;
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

import java.util.ArrayList;

public class BookByCategoryActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "Log_" + BookByCategoryActivity.class.getName();
    private Activity self;
    /**
     * Cleared when a pull up moves currentPage past totalPage. It is set to true again only by
     * onCreate or a pull down.
     */
    private boolean hasMoreData;
    private int currentPage = 1;

    private ImageView btnTopMenu;
    private TextView lblTitle;
    private GridView grvBook;
    private PullToRefreshGridView mGridView;
    private BookGridviewAdapter grv_adapter;
    private ArrayList<Book> arrBooks;
    private int currentView;
    private final int GRID_VIEW = 2;
    private String categoryId;
    /**
     * Page count from the last successful response. It is 0 until the first page arrives, so an
     * early pull up counts as past the end.
     */
    private int totalPage;
    ProgressDialog pDialog;
    private TextView lblNoData;
    private String cateTitle = "";
    private SharedPreferences sharedPreferences;
    /**
     * Read from preferences only in onCreate. The same value is handed to the adapter and used by
     * the click handler.
     */
    private boolean isSubscribed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_by_category);
        // Mode 0 opens the preferences file as private to the app.
        sharedPreferences = getSharedPreferences("CoursesKarateTKD", 0);
        isSubscribed = sharedPreferences.getBoolean("is_subscribed", false);
        self = this;

        Bundle b = getIntent().getExtras();
        // getExtras() must be non-null here, or this line throws. Both keys are expected to be
        // set.
        categoryId = b.getString("categoryId");
        cateTitle = b.getString("cateTitle");
        // initUI must run before initControl, because setGridView attaches the adapter to grvBook,
        // which initUI looks up. arrBooks exists only after initControl, so the clear below must
        // follow it.
        initUI();
        initControl();
        hasMoreData = true;
        currentPage = 1;
        arrBooks.clear();
        // The first load passes isRefresh true, so a failure leaves currentPage at 1.
        setData(true, currentView);
    }

    private void initUI() {
        lblNoData        = (TextView) findViewById(R.id.lblNoData);
        lblTitle         = (TextView) findViewById(R.id.lblTopTitle);
        btnTopMenu       = (ImageView) findViewById(R.id.btnTopLeft);

        btnTopMenu.setImageResource(R.drawable.btntopback);
        lblTitle.setText(cateTitle);

        mGridView = (PullToRefreshGridView) findViewById(R.id.grvBook);
        // The wrapper handles the pull gestures. The inner GridView it returns gets the adapter
        // and the item click listener.
        grvBook   = mGridView.getRefreshableView();

        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
                                       {
                                           @Override
                                           public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

                                               currentView = GRID_VIEW;

                                               // A pull down starts over. The list is emptied
                                               // before the request because setData appends.
                                               hasMoreData = true;
                                               currentPage = 1;
                                               arrBooks.clear();
                                               setData(true, currentView);
                                           }

                                           @Override
                                           public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                                               currentView = GRID_VIEW;

                                               // Example with totalPage 3: on page 3 a pull up
                                               // moves currentPage to 4 and clears hasMoreData, so
                                               // setData only shows the toast. currentPage keeps
                                               // rising on further pulls until a pull down resets
                                               // it.
                                               currentPage++;
                                               if (currentPage > totalPage) {
                                                   hasMoreData = false;
                                               }
                                               setData(false, currentView);
                                           }
                                       }

        );
    }

    private void initControl() {
        btnTopMenu.setOnClickListener(this);
        setGridView();
    }

    private void setGridView() {
        // arrBooks is created here, not at its declaration, so it is null until initControl runs.
        arrBooks = new ArrayList<>();
        grv_adapter = new BookGridviewAdapter(self, arrBooks, isSubscribed);
        grvBook.setAdapter(grv_adapter);

        grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                //stop further action if this is billed content and user was not subscribed
                //bring them to our subscribe page
                if(!isSubscribed && arrBooks.get(pos).getBillingType() == 2) {
                    // The store is started for a result, but onActivityResult only forwards to
                    // super. isSubscribed and the grid therefore keep their values when the user
                    // comes back.
                    Intent intent = new Intent(self, StoreActivity.class);
                    intent.putExtra("content_type", 2);
                    startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
                }
                //allow event to execute
                else {
                    // A book is inserted into history only when checkExistsBook reports it absent,
                    // so a repeat tap does not insert it again.
                    if (DatabaseUtility.checkExistsBook(BookByCategoryActivity.this, arrBooks.get(pos).getId()))
                        Log.e("", "DATA data da co du lieu");
                    else
                        DatabaseUtility.insertHistory(BookByCategoryActivity.this, arrBooks.get(pos));

                    // The tapped book and its image are left in static GlobalValue fields. The id
                    // and title travel in the bundle to ListChapterActivity.
                    GlobalValue.book = arrBooks.get(pos);
                    GlobalValue.imagebook = arrBooks.get(pos).getImage();
                    Bundle b = new Bundle();
                    b.putString("bookId", arrBooks.get(pos).getId());
                    b.putString("title", arrBooks.get(pos).getTitle());
                    startActivity(ListChapterActivity.class, b);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * isRefresh is false for a pull up, whose page is given back on an error. Results are appended
     * to arrBooks, so callers clear the list first when reloading.
     */
    private void setData(final boolean isRefresh, int mode) {
        if (hasMoreData) {

                    ModelManager.getBookByCategory(self, currentPage,
                            categoryId, true, new ModelManagerListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    // The response is treated as a JSON string, and both the books
                                    // and the total page count are parsed from it.
                                    String json = (String) object;
                                    ArrayList<Book> arr = ParserUtility.parseListBooks(json);
                                    totalPage = ParserUtility.getTotalBookPage(json);

                                    arrBooks.addAll(arr);
                                    grv_adapter.notifyDataSetChanged();
                                    // onRefreshComplete is called on success, on error and in the
                                    // no-more-data branch, so every path ends the pull spinner.
                                    mGridView.onRefreshComplete();

                                    // The label checks the whole list, not the new page. An empty
                                    // later page keeps earlier books visible with the label
                                    // hidden.
                                    if (arrBooks.size()==0)
                                        lblNoData.setVisibility(View.VISIBLE);
                                    else
                                        lblNoData.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    // A failed page is asked for again by the next pull up.
                                    if (!isRefresh) currentPage--;
                                    // Example: a pull up asks for page 3 and fails. currentPage
                                    // drops back to 2, so the next pull up requests page 3 again.
                                    // A refresh stays at page 1.
                                    mGridView.onRefreshComplete();
                                    ErrorNetworkHandler.processError(self, error);
                                }
                            });


        } else {
            // No request is made in this case, and the spinner is ended at once.
            Toast.makeText(self, getString(R.string.more_data), Toast.LENGTH_SHORT).show();
            mGridView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed if one is held, so its window is not left attached to the
        // destroyed activity.
        if (pDialog!=null){
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnTopMenu){
            onBackPressed();
        }
    }
}
