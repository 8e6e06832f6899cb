/*
 * Lists the comments on one chapter of a book and lets the user post a new one. The book id,
 * chapter id and title come from the intent. Comments load page by page into a pull-to-refresh
 * list: a pull down clears it and reloads page 1, and a pull up asks for the next page until
 * totalPage is passed. Posting goes through a dialog that checks the name and content, sends the
 * comment, and reloads from page 1 on a success status. The pull handlers, the post callback and
 * setData all share hasMoreData, currentPage and totalPage.
 */
package com.bridatec.karate_tdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bridatec.karate_tdk.BaseActivity;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.adapter.CommentAdapter;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.modelmanager.ErrorNetworkHandler;
import com.bridatec.karate_tdk.modelmanager.ModelManager;
import com.bridatec.karate_tdk.modelmanager.ModelManagerListener;
import com.bridatec.karate_tdk.modelmanager.ParserUtility;
import com.bridatec.karate_tdk.object.CommentObj;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "Log_CommentActivity";
    private Activity self;

    private ArrayList<CommentObj> arrComment;
    private TextView lblCommentFirst;
    private LinearLayout llListComment;
    private Button btnAddComment;
    private Button btnTopBack;
    private TextView lblHeaderTitle;
    private PullToRefreshListView mListView;
    private ListView lsvComment;
    private CommentAdapter adapter;
    private String chapterId;
    private String bookId;
    private String strDate;
    /**
     * Cleared only by a pull up past totalPage. It is set to true again by a pull down, a
     * successful post, or a pull up within range.
     */
    private boolean hasMoreData;
    /**
     * Taken from each successful page response. It is 0 until the first one, so a pull up before
     * then sets hasMoreData to false.
     */
    private int totalPage;
    private String bookTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        self = this;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is taken again when a comment is posted, so it gets the posting time.
        strDate = sdf.format(c.getTime());

        Intent i = getIntent();
        bookId = i.getStringExtra("bookId");
        chapterId = i.getStringExtra("chapterId");
        bookTitle = i.getStringExtra("bookTitle");


        // initUI must come first, because setView attaches the adapter to lsvComment, which initUI
        // finds. arrComment exists only after initControl, so it can be cleared only after that.
        initUI();
        initControl();
        hasMoreData = true;
        currentPage = 1;
        arrComment.clear();
        setData(true);
    }
    private void initUI() {
        llListComment = (LinearLayout) findViewById(R.id.llListComment);
        lblCommentFirst = (TextView) findViewById(R.id.lblCommentFirst);
        lblHeaderTitle = (TextView) findViewById(R.id.lblHeaderTitle);
        lblHeaderTitle.setSelected(true);
        // The custom font is applied only when GlobalValue.preferences has been set. Otherwise the
        // title keeps the layout's font.
        if (GlobalValue.preferences!=null){
            GlobalValue.setTypeFont(lblHeaderTitle);
        }
        lblHeaderTitle.setText(bookTitle);
        btnAddComment    = (Button) findViewById(R.id.btnAddComment);
        btnTopBack       = (Button) findViewById(R.id.btnBack);

        mListView = (PullToRefreshListView) findViewById(R.id.lsvComment);
        lsvComment = mListView.getRefreshableView();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
                                        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                hasMoreData = true;
                currentPage = 1;
                arrComment.clear();
                setData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage++;
                Log.e(TAG, "page: "+currentPage+"====== total: "+totalPage);
                // Past the last page, setData shows the no-more-data toast after a delay, and the
                // spinner is also ended here at once. Example: with totalPage 2, a pull up on page
                // 2 makes currentPage 3, so no request is made.
                if (currentPage > totalPage) {
                    Log.e(TAG, "Nam 1");
                    hasMoreData = false;
                    setData(hasMoreData);
                    mListView.onRefreshComplete();
                }else {
                    Log.e(TAG, "Nam 2");
                    // Within range a request is made for the incremented page, and its comments
                    // are appended to the list.
                    hasMoreData = true;
                    setData(hasMoreData);
                }

            }
        }

        );
    }
    private void initControl() {
        btnAddComment.setOnClickListener(this);
        btnTopBack.setOnClickListener(this);

        setView();

    }
    private void setView() {
        // arrComment is created here, so it is null until initControl has run.
        arrComment = new ArrayList<CommentObj>();
        adapter = new CommentAdapter(self, arrComment);

        lsvComment.setAdapter(adapter);

        lsvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }
    /**
     * Shared page counter. It starts at 1 and is advanced by a pull up. A failed later page rolls
     * it back, and a pull down or a successful post resets it.
     */
    private int currentPage = 1;
    @Override
    public void onClick(View v) {
        if (v == btnAddComment){
            dialogComment();
        }
        // The back button and the system back key both finish with the same slide-out animation.
        if(v==btnTopBack){
            finish();
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. finish plus the transition gives the same exit as the
        // back button.
        finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
    }
    private void dialogComment() {
        // Each tap on the add button builds a new untitled dialog. Its fields are read only when
        // Add is pressed.
        final Dialog dialog = new Dialog(self);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comment);

        final EditText txtName = (EditText) dialog.findViewById(R.id.txtName);
        final EditText txtContent = (EditText) dialog.findViewById(R.id.txtContent);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnAdd = (Button) dialog.findViewById(R.id.btnAdd);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String name = txtName.getText().toString();
                String content = txtContent.getText().toString();
                // The name is checked before the content, so with both empty only the name prompt
                // appears. The dialog stays open in either case.
                if (name.isEmpty()){
                    Toast.makeText(self, getString(R.string.input_name), Toast.LENGTH_SHORT).show();
                }else if(content.isEmpty()){
                    Toast.makeText(self, getString(R.string.input_comment), Toast.LENGTH_SHORT).show();
                }else {
                    CommentObj comment = new CommentObj();
                    // chapterId and bookId must be numeric strings. Integer.parseInt throws
                    // NumberFormatException on anything else, including null.
                    comment.setChapterId(Integer.parseInt(chapterId));
                    comment.setBookId(Integer.parseInt(bookId));
                    comment.setName(name);
                    comment.setContent(content);
                    // SimpleDateFormat built without a locale or zone uses the device defaults for
                    // both.
                    strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                    comment.setDatetime(strDate);
                    comment.setStatus(1);
                    if (comment != null) {

                        ModelManager.addComment(self, comment, true, new ModelManagerListener() {
                            public void onSuccess(Object object) {

                                String strJson = (String) object;
                                Log.d(TAG, strJson);
                                JSONObject json = null;
                                try {
                                    // A response that is not JSON ends the callback silently and
                                    // leaves the dialog open with its text.
                                    json =  new JSONObject(strJson);
                                } catch (Exception e) {
                                    return;
                                }
                                try {
                                    // Only a status of exactly "success" counts, and any other
                                    // value closes the dialog with the fail toast. A missing
                                    // status key throws, and the empty catch then leaves the
                                    // dialog open.
                                    if (json.getString("status").equals("success")){
                                        // After a successful post the list is reloaded from page 1,
                                        // as a pull down does.
                                        hasMoreData = true;
                                        currentPage = 1;
                                        arrComment.clear();
                                        setData(true);
                                        dialog.dismiss();
                                        Toast.makeText(self, getString(R.string.successfully), Toast.LENGTH_SHORT).show();
                                    }else{
                                        dialog.dismiss();
                                        Toast.makeText(self, getString(R.string.fail), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                // On a network error the dialog stays open, so the user can press
                                // Add again with the same text.
                                ErrorNetworkHandler.processError(self, error);
                            }
                        });
                    } else {
                        Log.e(TAG, "Comment Null");
                    }
                }

            }
        });
        dialog.show();
    }

    /**
     * The request depends on hasMoreData and currentPage. Results are appended, so callers that
     * reload clear arrComment first.
     */
    private void setData(final boolean isRefresh) {
        if (hasMoreData) {
            Log.e(TAG, "Nam 3");
            ModelManager.getCommentByChapter(self, chapterId, currentPage,
                    true, new ModelManagerListener() {
                        @Override
                        public void onSuccess(Object object) {
                            String json = (String) object;
                            ArrayList<CommentObj> arr = ParserUtility.parseListComment(json);
                            // The page count comes from the same getTotalBookPage parser that the
                            // book list uses.
                            totalPage = ParserUtility.getTotalBookPage(json);
                            arrComment.addAll(arr);

                            // With comments present, the list replaces the first-comment prompt.
                            // With none, the prompt shows and the list is hidden.
                            if(arrComment.size() > 0){
                                lblCommentFirst.setVisibility(View.GONE);
                                llListComment.setVisibility(View.VISIBLE);

                                adapter.notifyDataSetChanged();
                                mListView.onRefreshComplete();
                            }else{
                                lblCommentFirst.setVisibility(View.VISIBLE);
                                llListComment.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onError(VolleyError error) {
                            // A failed later page is asked for again by the next pull up.
                            if (currentPage > 1) currentPage--;
                            // Example: a pull up to page 3 fails, currentPage returns to 2, and
                            // the next pull up retries 3. Page 1 is never lowered to 0.
                            mListView.onRefreshComplete();
                            ErrorNetworkHandler.processError(self, error);
                        }
                    });
        } else {
            Log.e(TAG, "Nam 4");
            // No request is made here. After 2000 ms, on the calling thread's looper, the toast
            // appears and the spinner is ended.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(self, getString(R.string.more_data), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Nam 4.1 - refresh complete");
                        mListView.onRefreshComplete();
                }
            }, 2000);

        }
    }

}
