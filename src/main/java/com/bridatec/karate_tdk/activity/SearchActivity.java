/*
 * Searches books by a typed key and lists the matches. Picking a book sends a non-subscriber to
 * StoreActivity when its billing type is 2; otherwise it records the book in history and opens
 * ListChapterActivity for it. The Enter key and the search icon both call onSearch, which sends
 * the key through ModelManager. On success it refills arrBooks from
 * ParserUtility.parseListNewBooks, notifies the adapter and toggles the no-result label. The
 * subscription flag is read once in onCreate, before initControl builds the adapter with it.
 */
package com.bridatec.karate_tdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bridatec.karate_tdk.BaseActivity;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.adapter.BookListViewAdapter;
import com.bridatec.karate_tdk.config.ActivityRequestCodes;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.database.DatabaseUtility;
import com.bridatec.karate_tdk.modelmanager.ErrorNetworkHandler;
import com.bridatec.karate_tdk.modelmanager.ModelManager;
import com.bridatec.karate_tdk.modelmanager.ModelManagerListener;
import com.bridatec.karate_tdk.modelmanager.ParserUtility;
import com.bridatec.karate_tdk.object.Book;

import java.util.ArrayList;

/**
 * Activity to search book
 */
@SuppressLint("NewApi")
public class SearchActivity extends BaseActivity implements
        View.OnClickListener {
    public static final String TAG = "Log_" + SearchActivity.class.getName();
    private TextView lblTitle;
    private ImageView btnTopMenu;
    private Activity self;
    private EditText txtSearch;
    private String searchKey = "";
    private ImageView btnSearch;
    private ListView lsvSearch;
    private TextView lblError;
    private ArrayList<Book> arrBooks;
    private BookListViewAdapter adapter;
    private Button btnDelete;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate. It decides both how the adapter is built and which books the click
     * handler sends to the store.
     */
    private boolean isSubscribed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        sharedPreferences = getSharedPreferences("CoursesKarateTKD", MODE_PRIVATE);
        isSubscribed = sharedPreferences.getBoolean("is_subscribed", false);
        self = this;
        // Needs GlobalValue.preferences to be non-null, since updateScreenOn reads it without a
        // check.
        updateScreenOn();
        initUI();
        initControl();
    }


    /**
     * Set Keep screen on
     */
    public void updateScreenOn() {

        if (GlobalValue.preferences.isScreenOn()) {

            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Khoi tao giao dien layout
     */
    private void initUI() {
        lblError = (TextView) findViewById(R.id.lblError);
        btnTopMenu = (ImageView) findViewById(R.id.btnTopLeft);
        btnTopMenu.setImageResource(R.drawable.btntopback);
        lblTitle = (TextView) findViewById(R.id.lblTopTitle);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        btnSearch = (ImageView) findViewById(R.id.btnSearhNormal);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        lsvSearch = (ListView) findViewById(R.id.lsvSearch);

    }

    /**
     * Bat su kien xu ly du lieu
     */
    private void initControl() {
        // The label starts visible because the list stays empty until a search succeeds.
        lblError.setVisibility(View.VISIBLE);
        lblTitle.setText(getString(R.string.menuSearch));
        // Builds arrBooks and the adapter before any listener can call onSearch, which writes to
        // both.
        initListView();
        btnTopMenu.setOnClickListener(this);
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txtSearch.setText("");
            }
        });
        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key action is not checked, so any event with KEYCODE_ENTER runs onSearch.
                // Returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    onSearch();
                }
                return false;
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearch();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    private void initListView() {
        arrBooks = new ArrayList<Book>();
        // isSubscribed must already be loaded here, which onCreate ensures by reading it before
        // initControl.
        adapter = new BookListViewAdapter(self, arrBooks, isSubscribed);
        lsvSearch.setAdapter(adapter);

        lsvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Books with billing type 2 require a subscription
                if (!isSubscribed && arrBooks.get(position).getBillingType() == 2) {
                    // content_type 2 is the same value MainActivity sends for its store menu
                    // entry.
                    Intent intent = new Intent(self, StoreActivity.class);
                    intent.putExtra("content_type", 2);
                    startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
                } else {
                    // History is written only when checkExistsBook reports the id absent, so
                    // reopening a book adds no duplicate row.
                    if (!DatabaseUtility.checkExistsBook(self, arrBooks.get(position).getId())) {
                        DatabaseUtility.insertHistory(self, arrBooks.get(position));
                    }

                    // Stored globally for the screens that follow; ListChapterActivity receives
                    // only the id and title through its extras.
                    GlobalValue.book = arrBooks.get(position);
                    GlobalValue.imagebook = arrBooks.get(position).getImage();

                    Bundle b = new Bundle();
                    b.putString("bookId", arrBooks.get(position).getId());
                    b.putString("title", arrBooks.get(position).getTitle());
                    // "bookId" and "title" are the keys that ListChapterActivity reads from its
                    // extras.
                    startActivity(ListChapterActivity.class, b);
                }
            }
        });

    }

    /**
     * Su kien khi muon search
     */
    private void onSearch() {

        searchKey = txtSearch.getText().toString();
        // Only the empty string is rejected; a key made of spaces, e.g. " ", is still sent.
        if (!searchKey.isEmpty()) {

            ModelManager.searchBooksByKey(self, searchKey, true, new ModelManagerListener() {

                @Override
                public void onSuccess(Object object) {
                    String json = (String) object;
                    // Cleared inside the success callback, so a failed request leaves the previous
                    // results on screen.
                    arrBooks.clear();
                    ArrayList<Book> arr = ParserUtility.parseListNewBooks(json);
                    arrBooks.addAll(arr);
                    // Both branches notify the adapter; only the label differs, e.g. zero parsed
                    // books leaves an empty list with lblError shown.
                    if (arrBooks.size() > 0) {
                        adapter.notifyDataSetChanged();
                        lblError.setVisibility(View.GONE);
                    } else {
                        adapter.notifyDataSetChanged();
                        lblError.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ErrorNetworkHandler.processError(self, error);
                }
            });
        } else {
            // Nothing is cleared here, so earlier results stay listed while the label and toast
            // ask for a key.
            adapter.notifyDataSetChanged();
            lblError.setVisibility(View.VISIBLE);
            Toast.makeText(self, getString(R.string.input_key_search), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnTopMenu) {
            onBackPressed();
        }
    }

}
