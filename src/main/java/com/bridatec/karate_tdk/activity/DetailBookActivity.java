/*
 * Shows a book's chapters one per page in a pager that cannot be swiped, so pages change only
 * through the first, previous, next and last buttons. The activity and its pager adapter share the
 * chapter list, current chapter, book and screen size through GlobalValue. When a page is
 * selected, the reading position of the page being left is saved, the navigation bar and bookmark
 * icon are refreshed, and the chapter's video is started or hidden. onCreate must run initUi
 * before initControl and initData, since both use the views it finds. Full screen is entered by a
 * button or by landscape orientation, and the back key leaves full screen before it leaves the
 * screen.
 */
package com.bridatec.karate_tdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.database.DatabaseUtility;
import com.bridatec.karate_tdk.fragment.ContentFragment;
import com.bridatec.karate_tdk.fragment.EpubViewFragment;
import com.bridatec.karate_tdk.fragment.PDFViewFragment;
import com.bridatec.karate_tdk.modelmanager.ErrorNetworkHandler;
import com.bridatec.karate_tdk.modelmanager.ModelManager;
import com.bridatec.karate_tdk.modelmanager.ModelManagerListener;
import com.bridatec.karate_tdk.object.Chapter;
import com.bridatec.karate_tdk.util.Logger;
import com.bridatec.karate_tdk.util.MySharedPreferences;
import com.bridatec.karate_tdk.widget.NoScrollViewPager;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/**
 * One activity serves as the click, seek bar, media completion and YouTube initialization
 * listener; only the click and YouTube callbacks have bodies.
 */
@SuppressLint("NewApi")
public class DetailBookActivity extends FragmentActivity implements
        View.OnClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, YouTubePlayer.OnInitializedListener {

    private TextView lblTitle;
    private TextView lblPageNumber;
    private ImageView btnTopback;
    private Button btnBookMark;
    private Button btnComment;
    /**
     * Paging by swipe is turned off in initUi, so this pager moves only through changePage and
     * setCurrentItem.
     */
    private NoScrollViewPager viewPager;
    private TextView btnNext, btnPrevious, btnFirstPage, btnLastPage;
    /**
     * Index into GlobalValue.arrChapter of the page shown. getItem reads it to decide whether a
     * new fragment's page should start a player, and onPageSelected reads its old value before
     * overwriting it.
     */
    private int currentPage = 0;
    private String bookTitle;
    /**
     * Used in anonymous listeners, where this would mean the listener rather than the activity.
     */
    private Activity self;

    /**
     * Handed to every ContentFragment the adapter builds; it is empty when the intent has no
     * searchKey extra.
     */
    private String searchKey;
    private ImageView btnFullScreen;
    /**
     * True while header, footer and banner are hidden; onBackPressed reads it to decide between
     * leaving full screen and closing.
     */
    private boolean checkFullScreen = false;
    private LinearLayout llHeader;
    private LinearLayout llFooter;
    private LinearLayout layout;
    /**
     * A single LayoutParams object, changed by both the full-screen button and setTvSize, and
     * applied to the content area.
     */
    private LinearLayout.LayoutParams params;
    private LinearLayout layoutAdmobBanner;
    /**
     * Containers for the file player and the YouTube player; initUi hides both, and
     * setNoVideoAndAudio hides them again before any video starts.
     */
    RelativeLayout layoutTv;
    RelativeLayout layoutYoutubeTv;
    private YouTubePlayerFragment youTubePlayerFragment;
    /**
     * Set by setYoutubeVideo before initialize is called, because onInitializationSuccess reads it
     * to pick the video id.
     */
    private String currenYoutubeUrl;
    /** The one video player of this screen, made at the first video chapter and released at destroy. */
    private GiraffePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        self = this;
        initUi();
        initControl();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) player.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onBackPressed() {
        // The first back press in full screen only brings back the header, footer and banner; a
        // second press closes the activity.
        if (checkFullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            checkFullScreen = false;

            llFooter.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.VISIBLE);
            params.setMargins(15, 15, 15, 15);
            params.weight = 5;
            params.height = 0;
            layoutAdmobBanner.setVisibility(View.VISIBLE);
        } else {
            // Saves the quote position of the page shown, which onPageSelected would otherwise
            // save only on the next page change.
            updatePositionQuote(currentPage);
            // Hands the page index to a static field of ListChapterActivity before finishing.
            ListChapterActivity.currentIndex = currentPage;
            finish();
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnTopback) {
            onBackPressed();

        } else if (v == btnFirstPage) {

            currentPage = 0;
            changePage(currentPage);

        } else if (v == btnPrevious) {

            if (currentPage > 0) {
                currentPage = currentPage - 1;

            } else {
                currentPage = 0;
            }
            changePage(currentPage);

        } else if (v == btnNext) {

            if (currentPage < GlobalValue.arrChapter.size() - 1) {
                currentPage = currentPage + 1;

            } else {
                currentPage = GlobalValue.arrChapter.size() - 1;
            }
            changePage(currentPage);

        } else if (v == btnLastPage) {

            currentPage = GlobalValue.arrChapter.size() - 1;
            changePage(currentPage);

        } else if (v == btnBookMark) {
            // Toggles the bookmark of the chapter shown. The row stores the page index and chapter
            // id with the book's title and image, and the icon changes only when the database call
            // reports success.
            Chapter chapter = GlobalValue.arrChapter.get(currentPage);
            if (!chapter.isBookMark(this)) {
                boolean isOK = DatabaseUtility.addBookMark(this,
                        chapter.getBookId(), currentPage, chapter.getId(), "",
                        GlobalValue.book.getTitle(), chapter.getTitle(), GlobalValue.book.getImage());
                if (isOK) {
                    updateBookMark(true);
                }

            } else {
                boolean isOK = DatabaseUtility.removeBookMark(this,
                        chapter.getBookId(), chapter.getId());
                if (isOK) {
                    updateBookMark(false);
                }
            }
        }else if(v == btnComment){
            // Takes the ids from GlobalValue.currentChapter, which onPageSelected sets, rather
            // than from currentPage.
            Intent i = new Intent(this,CommentActivity.class);
            i.putExtra("bookId",GlobalValue.currentChapter.getBookId());
            i.putExtra("chapterId",GlobalValue.currentChapter.getId());
            i.putExtra("bookTitle",bookTitle);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_left);
        }

        // Hides the header, footer and banner, and removes the content margins so the content
        // fills the window.
        if (v == btnFullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            checkFullScreen = true;

            llFooter.setVisibility(View.GONE);
            llHeader.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(params);
            layoutAdmobBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Records the screen size in GlobalValue each time focus changes; setTvSize reads these values
     * and retries while they are still 0.
     */
    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        WindowManager windowManager = getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            GlobalValue.screenHeight = displaymetrics.heightPixels;
            GlobalValue.screenWidth = displaymetrics.widthPixels;

        } else {
            // Older releases read the size straight from the Display instead of from
            // DisplayMetrics.
            Display d = windowManager.getDefaultDisplay();
            GlobalValue.screenWidth = d.getWidth();
            GlobalValue.screenHeight = d.getHeight();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-lays out the screen and the video box for the new orientation.
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        setTvSize();
    }

    /**
     * Plays a file or stream URL in the one GiraffePlayer, which is made on first use and reused
     * by later chapters.
     */
    public void setVideo(String url) {

        // Stops and hides any earlier player first, as for a chapter without video.
        setNoVideoAndAudio();
        // This text, compared without regard to case, marks a chapter whose file is absent; the
        // video box then stays hidden and nothing plays.
        if (url.equalsIgnoreCase("File is not exist!")) {
            Log.e("DetailBook",  "url null");
            layoutTv.setVisibility(View.GONE);
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
           layoutTv.setVisibility(View.VISIBLE);
          if (player == null) player = new GiraffePlayer(this);
          player.play(url);
    }

    /**
     * Shows the YouTube player for the given URL. initialize answers through
     * onInitializationSuccess or onInitializationFailure, which is why the URL is kept in a field
     * first.
     */
    public void setYoutubeVideo(String url) {
        setNoVideoAndAudio();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        currenYoutubeUrl = url;
        layoutYoutubeTv.setVisibility(View.VISIBLE);
        youTubePlayerFragment.initialize(DeveloperKey.DEVELOPER_KEY,  this);
    }

    /**
     * Hides both video boxes and stops the file player, keeping it for reuse instead of releasing
     * it.
     */
    public void setNoVideoAndAudio() {
         layoutTv.setVisibility(View.GONE);
         layoutYoutubeTv.setVisibility(View.GONE);
         if (player != null) player.stop();
         // Frees the orientation that a video chapter locked to landscape.
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Sends every button to the one onClick, which tells them apart by comparing view references.
     */
    private void initControl() {
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnFirstPage.setOnClickListener(this);
        btnLastPage.setOnClickListener(this);
        btnTopback.setOnClickListener(this);
        btnBookMark.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        btnFullScreen.setOnClickListener(this);
    }

    /**
     * Asks the server to count a view of the book. The success result is ignored, and errors go to
     * ErrorNetworkHandler with the activity as context.
     */
    private void countViewBook(String id) {
        ModelManager.getCountViewBook(this, id, false, new ModelManagerListener() {
            @Override
            public void onSuccess(Object object) {
            }

            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(self, error);
            }
        });
    }

    public void initUi() {

        // Created before the setTypeFont check below, which runs only when preferences exist.
        GlobalValue.preferences = new MySharedPreferences(this);
        layoutAdmobBanner = (LinearLayout) findViewById(R.id.layoutAdmobBanner);
        llHeader = (LinearLayout) findViewById(R.id.llHeader);
        llFooter = (LinearLayout) findViewById(R.id.layoutFooter);
        btnFullScreen = (ImageView) findViewById(R.id.btnFullScreen);

        btnBookMark = (Button) findViewById(R.id.btnBookMark);
        lblTitle = (TextView) findViewById(R.id.lblHeaderTitle);
        btnTopback = (ImageView) findViewById(R.id.btnTopBack);

        btnNext = (TextView) findViewById(R.id.btnNextPage);
        btnPrevious = (TextView) findViewById(R.id.btnPrevious);
        btnFirstPage = (TextView) findViewById(R.id.btnFirstPage);
        btnLastPage = (TextView) findViewById(R.id.btnLastPage);
        lblPageNumber = (TextView) findViewById(R.id.lblPageNumber);

        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        viewPager.setPagingEnabled(false);
        btnComment = (Button)findViewById(R.id.btnComment);

        lblTitle.setSelected(true);
        if (GlobalValue.preferences != null) {
            GlobalValue.setTypeFont(lblTitle);
        }
        layoutTv = (RelativeLayout) findViewById(R.id.layoutTv);
        layoutTv.setVisibility(View.GONE);

        layoutYoutubeTv = (RelativeLayout) findViewById(R.id.layoutYoutubeTv);
        layoutYoutubeTv.setVisibility(View.GONE);
        // The YouTube fragment is looked up through the platform fragment manager, not the support
        // one that the pager uses.
        youTubePlayerFragment = (YouTubePlayerFragment)
                getFragmentManager().findFragmentById(R.id.youtubeFragment);
        layout = (LinearLayout) findViewById(R.id.llContent);
        // Starts as full width and wrap content; the full-screen code later sets margins, and exit
        // paths set weight 5 with height 0.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reads the intent extras and builds the pages. currentPage must be set before initTabs,
     * because getItem and setCurrentItem read it.
     */
    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("searchKey")) {
            searchKey = extras.getString("searchKey");
        } else {
            searchKey = "";
        }
        if (extras.containsKey("pageIndex")) {
            try {
                // pageIndex arrives as a string; a value that cannot be parsed falls back to the
                // first page.
                currentPage = Integer.parseInt(extras.getString("pageIndex"));
            } catch (Exception ex) {
                currentPage = 0;
            }
        } else {
            currentPage = 0;
        }

        bookTitle = extras.getString("bookTitle");
        lblTitle.setText(bookTitle);

        initTabs();

        // The view count is sent only when the intent names a book.
        if (extras.containsKey("bookId")) {
            String bookId = extras.getString("bookId");
            countViewBook(bookId);
        }

    }

    /**
     * Shows the 1-based page label and hides the buttons that cannot move. With 5 chapters, page 2
     * shows "3/5" with all four buttons, and page 4 shows "5/5" with Next and Last hidden. The
     * bookmark icon follows the chapter at currentPage.
     */
    protected void updateSelectedTab(int page) {

        Chapter chapter = GlobalValue.arrChapter.get(currentPage);
        updateBookMark(chapter.isBookMark(this));
        if (GlobalValue.arrChapter.size() == 1) {
            btnFirstPage.setVisibility(View.INVISIBLE);
            btnPrevious.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
            btnLastPage.setVisibility(View.INVISIBLE);
            String str = "1/" + GlobalValue.arrChapter.size();
            lblPageNumber.setText(str);
        } else if (page <= 0) {
            btnFirstPage.setVisibility(View.INVISIBLE);
            btnPrevious.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            btnLastPage.setVisibility(View.VISIBLE);
            String str = "1/" + GlobalValue.arrChapter.size();
            lblPageNumber.setText(str);
        } else if (page >= GlobalValue.arrChapter.size() - 1) {
            int lastIndex = GlobalValue.arrChapter.size() - 1;
            btnFirstPage.setVisibility(View.VISIBLE);
            btnPrevious.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
            btnLastPage.setVisibility(View.INVISIBLE);
            String str = (lastIndex + 1) + "/" + GlobalValue.arrChapter.size();
            lblPageNumber.setText(str);

        } else {
            btnFirstPage.setVisibility(View.VISIBLE);
            btnPrevious.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            btnLastPage.setVisibility(View.VISIBLE);
            String str = (page + 1) + "/" + GlobalValue.arrChapter.size();
            lblPageNumber.setText(str);
        }

    }

    /**
     * Picks the filled icon for a bookmarked chapter and the outline icon otherwise.
     */
    private void updateBookMark(boolean isBookMark) {
        if (isBookMark) {
            btnBookMark.setBackgroundResource(R.drawable.ic_favorite_active);
        } else {
            btnBookMark.setBackgroundResource(R.drawable.ic_favorite);
        }
    }

    protected void changePage(int page) {
        // onClick has already moved currentPage: point it back at the page shown, which
        // onPageSelected saves as the page being left.
        currentPage = viewPager.getCurrentItem();
        // When page differs from the item shown, the pager calls onPageSelected, which saves the
        // old page and sets currentPage to page.
        viewPager.setCurrentItem(page);
        updateSelectedTab(page);
    }

    /**
     * Builds the adapter and the page listener, then moves to the start page. The listener is
     * added before setCurrentItem so that a move to a start page other than the one shown goes
     * through onPageSelected.
     */
    private void initTabs() {
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(
                getSupportFragmentManager(), this);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Saves the reading position of the page being left, while currentPage still holds
                // its index.
                updatePositionQuote(currentPage);
                currentPage = position;
                Log.e("DetailBook", "current page = " + currentPage);
                updateSelectedTab(currentPage);
                GlobalValue.currentChapter = GlobalValue.arrChapter.get(currentPage);
                // A chapter that is not type 3 and has no direct URL shows no video. A direct URL
                // is played in the file player, and otherwise a type 3 chapter plays its attached
                // file.
                if(GlobalValue.currentChapter.getType() != 3 && GlobalValue.currentChapter.getDirectURL().isEmpty()) {
                    setNoVideoAndAudio();
                }else if(!GlobalValue.currentChapter.getDirectURL().isEmpty()){
                    Log.e("DetailBook", "getDirectURL = " + GlobalValue.currentChapter.getDirectURL());
                    setVideo(GlobalValue.currentChapter.getDirectURL());
                }else{
                    Log.e("DetailBook", "getAttachedFile = " + GlobalValue.currentChapter.getAttachedFile());
                    setVideo(GlobalValue.currentChapter.getAttachedFile());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        viewPager.setCurrentItem(currentPage);
        // Refreshes the bar directly, since the pager reports no selection when the start page is
        // already the one shown, as for page 0.
        updateSelectedTab(currentPage);
    }

    /**
     * Stores the quote position of the page at index both in the database and in the in-memory
     * chapter. Nothing is stored if that page's fragment was never built or is not a quotes page.
     */
    private void updatePositionQuote(int index) {
        Chapter oldChapter = GlobalValue.arrChapter.get(index);
        if (oldChapter != null) {
            // Finds the fragment by the "android:switcher" tag. Only a quotes page has a position
            // to save.
            Fragment fragment = ((MyPagerAdapter) viewPager.getAdapter()).getActiveFragment(viewPager, index);
            if (fragment instanceof ContentFragment) {
                ContentFragment currentFrag = (ContentFragment) fragment;
                DatabaseUtility.updateCurrentBookMarkIndex(self, oldChapter.getId(), currentFrag.getCurrentQuotePosition());
                GlobalValue.arrChapter.get(index).setCurrentBookMarkIndex(currentFrag.getCurrentQuotePosition());
            }

        }

    }

    /**
     * For example, a URL ending in "watch?v=abc123&t=10" gives "abc123". cueVideo loads that video
     * without starting playback.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean restored) {
        // Everything up to and including "v=", and any parameters after the id, are dropped,
        // leaving the video id
        String currenYoutubeVideoId = currenYoutubeUrl.replaceAll("^.*v=","").replaceAll("[&#].*$", "");
        youTubePlayer.cueVideo(currenYoutubeVideoId);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        String errorMessage = String.format(
                "There was an error initializing the YouTubePlayer (%1$s)", youTubeInitializationResult.toString());
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a fragment per chapter. FragmentPagerAdapter keeps off-screen fragments, detached,
     * under the tag that getActiveFragment looks up.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The activity whose setVideo and setYoutubeVideo start a player for the page shown.
         */
        private DetailBookActivity detailBookActivity;

        public MyPagerAdapter(FragmentManager fm, DetailBookActivity detailBookActivity) {
            super(fm);
            this.detailBookActivity = detailBookActivity;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return GlobalValue.arrChapter.get(position).getTitle();
        }

        /**
         * Follows the size of the shared chapter list; the pager sees a change to that list only
         * after notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return GlobalValue.arrChapter.size();
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists under the page's tag, so a
         * page that is kept is not rebuilt and starts no player here. A direct URL wins over the
         * type. Type 1 gives a PDF page and type 2 an EPUB page, while type 3 and any other type
         * give a quotes page.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // The fragment type follows the chapter at position. Only the page being shown starts or
            // hides a player: onPageSelected does that for a page reached later.
            Chapter chapter = GlobalValue.arrChapter.get(position);
            boolean shown = position == currentPage;
            Log.e("detail", "Type : " + chapter.getType());
            Log.e("detail", "url: " + chapter.getAttachedFile());
            Log.e("detail", "directUrl: " + chapter.getDirectURL());
            if (!chapter.getDirectURL().isEmpty()) {
                if (shown) detailBookActivity.setYoutubeVideo(chapter.getDirectURL());
                fragment = ContentFragment.getInstances(GlobalValue.arrChapter.get(position), searchKey);

            }else if (chapter.getType() == 3) {
                if(!chapter.getDirectURL().isEmpty()) {
                    if (shown) detailBookActivity.setVideo(chapter.getDirectURL());
                    fragment = ContentFragment.getInstances(GlobalValue.arrChapter.get(position), searchKey);
                }else {
                    if (shown) detailBookActivity.setVideo(chapter.getAttachedFile());
                    fragment = ContentFragment.getInstances(GlobalValue.arrChapter.get(position), searchKey);
                }
            }else if (chapter.getType() == 2) {
                if (shown) setNoVideoAndAudio();
                fragment = EpubViewFragment.getInstances(GlobalValue.arrChapter.get(position));
            } else if (chapter.getType() == 1) {
                if (shown) setNoVideoAndAudio();
                Log.e("detail", "url: load pdf " + chapter.getAttachedFile());
                Log.e("detail", "directUrl pdf: " + chapter.getDirectURL());
                fragment = PDFViewFragment.getInstances(GlobalValue.arrChapter.get(position));
            } else {
                if (shown) setNoVideoAndAudio();
                fragment = ContentFragment.getInstances(GlobalValue.arrChapter.get(position), searchKey);
            }

            return fragment;
        }

        /**
         * Returns the fragment the pager keeps for position, or null if that page was never built.
         */
        public Fragment getActiveFragment(ViewPager container, int position) {
            String name = makeFragmentName(container.getId(), position);
            return getSupportFragmentManager().findFragmentByTag(name);
        }

        /**
         * The tag FragmentPagerAdapter gives the fragment at index (its item id).
         */
        private String makeFragmentName(int viewId, int index) {
            return "android:switcher:" + viewId + ":" + index;
        }
    }

    /**
     * In portrait, restores the header, footer, banner and margins, and sizes the video box 16:9
     * across the short side of the screen. In landscape, enters full screen and sizes the box to
     * the whole screen, long side by short side.
     */
    public void setTvSize() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.d("", "orient:  portrait");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            checkFullScreen = false;
            llFooter.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.VISIBLE);
            params.setMargins(15, 15, 15, 15);
            params.weight = 5;
            params.height = 0;
            layout.setLayoutParams(params);
            layoutAdmobBanner.setVisibility(View.VISIBLE);
            int height;
            int width;
            if (GlobalValue.screenWidth < GlobalValue.screenHeight) {
                width = GlobalValue.screenWidth;
            } else {
                width = GlobalValue.screenHeight;
            }

            // For example, a short side of 1080 gives a height of 1080 * 9 / 16 = 607 with integer
            // division. A height of 0 means the screen size is not known yet, so the layout is
            // tried again later.
            height = width * 9 / 16;
            if (height == 0) {
                resetTvSize();
            } else {
                layoutTv.getLayoutParams().width = width;
                layoutTv.getLayoutParams().height = height;
            }
        } else {
            Logger.d("", "orient:  land scape");

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            checkFullScreen = true;
            llFooter.setVisibility(View.GONE);
            llHeader.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(params);
            layoutAdmobBanner.setVisibility(View.GONE);
            // A 1920 by 1080 screen gives a box 1920 wide and 1080 high, whichever way the stored
            // sizes are ordered.
            if (GlobalValue.screenWidth != 0 && GlobalValue.screenHeight != 0) {
                int height;
                int width;

                if (GlobalValue.screenWidth < GlobalValue.screenHeight) {
                    height = GlobalValue.screenWidth;
                } else {
                    height = GlobalValue.screenHeight;
                }
                if (GlobalValue.screenWidth < GlobalValue.screenHeight) {
                    width = GlobalValue.screenHeight;
                } else {
                    width = GlobalValue.screenWidth;
                }
                Logger.d("", "orient:  land scape" + width + " " + height);
                layoutTv.getLayoutParams().width = width;
                layoutTv.getLayoutParams().height = height;

            } else {
                resetTvSize();
            }
        }
    }

    /**
     * Runs setTvSize again after 300 ms. The Handler is made on the calling thread, and the retry
     * repeats until onWindowFocusChanged has stored a screen size.
     */
    private void resetTvSize() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTvSize();
            }
        }, 300);
    }

}
