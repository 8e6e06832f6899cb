/*
 * Shows the chapters of one book. The title and book id come from the launching intent's extras.
 * The chapters are fetched through ModelManager, parsed with ParserUtility and appended to the
 * static GlobalValue.arrChapter list that the ChapterAdapter is built on. onCreate empties that
 * list and builds the adapter before starting the request, so the success callback always has an
 * adapter to notify. Tapping a row stores that Chapter in GlobalValue.currentChapter and opens
 * DetailBookActivity.
 */
package com.bridatec.karate_tdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bridatec.karate_tdk.BaseActivity;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.adapter.ChapterAdapter;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.modelmanager.ErrorNetworkHandler;
import com.bridatec.karate_tdk.modelmanager.ModelManager;
import com.bridatec.karate_tdk.modelmanager.ModelManagerListener;
import com.bridatec.karate_tdk.modelmanager.ParserUtility;
import com.bridatec.karate_tdk.object.Book;
import com.bridatec.karate_tdk.object.Chapter;

import java.util.ArrayList;

/**
 * Display list of chapter
 */
@SuppressLint("NewApi")
public class ListChapterActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "Log_ListChapterActivity";
    /**
     * Public and static, so it outlives this activity. initUI resets it to -1 on every create, and
     * its value is passed to the adapter after each load and each resume.
     */
    public static int currentIndex = -1;
    private TextView lblTitle;
    private ImageView btnTopMenu, btnSearch;
    private ListView lsvChapter;
    private String title;
    private Activity self;
    private ChapterAdapter adapter;
    private Book currentBook;
    private String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_chapter);
        // The list is static, so chapters left from a previously opened book are dropped before
        // this book's chapters are appended.
        GlobalValue.arrChapter.clear();
        self = this;
        // getExtras() must not be null here. SearchActivity puts both the "title" and "bookId"
        // keys that this activity reads.
        title = getIntent().getExtras().getString("title");
        initUI();
        initControl();
        updateChapterList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so adapter is already set. It re-applies currentIndex, which may
        // have changed while another screen was in front.
        adapter.setCurrentIndex(currentIndex);
        adapter.notifyDataSetChanged();
    }

    private void initControl() {
        btnTopMenu.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        setListView();
    }

    public void initUI() {
        lblTitle = (TextView) findViewById(R.id.lblTopTitle);
        btnTopMenu = (ImageView) findViewById(R.id.btnTopLeft);
        btnTopMenu.setImageResource(R.drawable.btntopback);
        btnSearch = (ImageView) findViewById(R.id.btnTopRight);
        btnSearch.setImageResource(R.drawable.ic_search);
        btnSearch.setVisibility(View.VISIBLE);

        lsvChapter = (ListView) findViewById(R.id.lsvChapter);
        lblTitle.setText(title);
        lblTitle.setSelected(true);
        currentIndex = -1;

        if (GlobalValue.preferences != null) {
            GlobalValue.setTypeFont(lblTitle);
        }
    }


    private void updateChapterList() {
        bookId = getIntent().getExtras().getString("bookId");
        ModelManager.getListChapterByBookId(self, bookId, 0, true, new ModelManagerListener() {

            @Override
            public void onSuccess(Object object) {
                String json = (String) object;
                ArrayList<Chapter> arr = ParserUtility.parseListChapters(json);
                // Appends rather than replaces; the clear in onCreate keeps one book's chapters
                // from piling onto another's.
                GlobalValue.arrChapter.addAll(arr);
                adapter.setCurrentIndex(currentIndex);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(self, error);
            }
        });
    }

    private void setListView() {

        adapter = new ChapterAdapter(self, GlobalValue.arrChapter);

        lsvChapter.setAdapter(adapter);
        lsvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d(TAG, "onItemClick");
                // position indexes GlobalValue.arrChapter directly, the same list the adapter was
                // built from.
                GlobalValue.currentChapter = GlobalValue.arrChapter.get(position);
                Bundle b = new Bundle();

                b.putString("bookId", bookId);
                b.putString("bookTitle", title);
                // Sent as a String, e.g. the third row gives "2".
                b.putString("pageIndex", "" + position);
                startActivity(DetailBookActivity.class, b);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnTopMenu) {
            onBackPressed();
        } else if (v == btnSearch) {
            startActivity(SearchActivity.class);
        }
    }

}
