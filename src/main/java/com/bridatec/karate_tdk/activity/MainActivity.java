/*
 * Hosts a navigation drawer and ten fragments declared in the layout, switching between them by
 * showing one and hiding the rest. onCreate must run initUI, initMenu and initData in that order:
 * the drawer toggle needs the views, and updateContent needs listmenu, its adapter and the
 * fragments array that initData builds. The tab constants are indexes shared by listmenu,
 * fragments and currentMenu, so a drawer row shows the fragment at the same index, except row 6,
 * which opens StoreActivity. The options menu switches between grid and list on four book tabs.
 * Back returns to BOOK_TAB before it offers to quit.
 */
package com.bridatec.karate_tdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.karate_tdk.BaseActivity;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.adapter.MenuAdapter;
import com.bridatec.karate_tdk.config.ActivityRequestCodes;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.fragment.BookFragment;
import com.bridatec.karate_tdk.fragment.MostViewedFragment;
import com.bridatec.karate_tdk.fragment.NewBookFragment;
import com.bridatec.karate_tdk.fragment.UpdatedBookFragment;
import com.bridatec.karate_tdk.object.MenuObj;
import com.sbstrm.appirater.Appirater;

import java.util.ArrayList;

/**
 * Main Controller for entire app. Controller Changing Fragment and setting
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity {


    /**
     * Indexes into both listmenu and fragments. The values 0 to 9 must stay dense because
     * fragments has ten slots and showFragment walks every slot.
     */
    public static final int BOOK_TAB = 0;
    public static final int CATEGORY_TAB = 1;
    public static final int NEW_BOOK_TAB = 2;
    public static final int VIEWED_TAB = 3;
    public static final int ALL_TAB = 4;
    public static final int HISTORY_TAB = 5;
    public static final int BOOK_MARK_TAB = 6;
    public static final int SETTING_TAB = 7;
    public static final int FEEDBACK_TAB = 8;
    public static final int ABOUT_TAB = 9;


    public static final String TAG = "Log_" + MainActivity.class.getName();

    ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout mDrawerLayout;
    ListView lsvMenu;
    String mTitle = "";
    /**
     * Index of the visible tab. updateContent, onBackPressed and the drawer's close handler all
     * read or set it.
     */
    public int currentMenu = BOOK_TAB;
    public Context self;
    public ArrayList<MenuObj> listmenu;
    private MenuAdapter menulistadapter;
    private SharedPreferences sharedPreferences;
    private TextView lblTitle;
    private LinearLayout llMenu;

    private Fragment[] fragments;
    /**
     * Read once in onCreate and not refreshed afterwards, not even when StoreActivity returns.
     */
    private boolean isSubscribed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener's three callbacks are empty, so the rating prompt's buttons trigger no
        // action in this activity.
        Appirater.appLaunched(this,
                new MyRatingButtonListener());
        // Same preferences file and key that SearchActivity reads; false is used when the key has
        // never been written.
        sharedPreferences = getSharedPreferences("CoursesKarateTKD", MODE_PRIVATE);
        isSubscribed = sharedPreferences.getBoolean("is_subscribed", false);
        Log.d(TAG, "isSubscribed: " + isSubscribed);
        setContentView(R.layout.activity_main_sherklock);
        Log.d(TAG, "onCreate.");
        self = this;
        initUI();
        initMenu();
        initData();
        // Provisional: updateContent on the next line replaces mTitle with the current menu
        // entry's title.
        mTitle = (String) getTitle();
        updateContent(currentMenu);

    }

    class MyRatingButtonListener extends Appirater.RatingButtonListener {
        @Override
        public void onRate() {
        }

        @Override
        public void onLater() {
        }

        @Override
        public void onDeclined() {
        }
    }

    /**
     * Init Layout of activity
     */
    private void initUI() {
        // Must run before initMenu, which attaches the toggle to mDrawerLayout and the click
        // listener to lsvMenu.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        lsvMenu = (ListView) findViewById(R.id.drawer_list);
    }

    /**
     * Init list menu and data
     */
    private void initMenu() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_menu, // nav
                // menu
                // toggle
                // icon
                R.string.drawer_open, // nav drawer open - description for
                // accessibility
                R.string.drawer_close // nav drawer close - description for
                // accessibility
        ) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
                mTitle = listmenu.get(currentMenu).getTitle();
                getActionBar().setTitle(mTitle);
            }

            public void onDrawerOpened(View drawerView) {

                getActionBar().setTitle("Menus");
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        getActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.bg_header)));

        lsvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The store entry opens the store instead of a fragment
                if (position == 6) {
                    // Row 6 is the store entry in listmenu. It leaves currentMenu and the visible
                    // fragment unchanged and opens StoreActivity with content_type 2.
                    Intent intent = new Intent(self, StoreActivity.class);
                    intent.putExtra("content_type", 2);
                    startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
                } else {
                    // Any other row shows the fragment at the same index, e.g. row 2 shows
                    // fragments[NEW_BOOK_TAB].
                    updateContent(position);
                }
            }
        });

    }

    /**
     * Runs the full tab switch: records the index, highlights the row, refreshes the book tab if
     * it was chosen, swaps fragments, closes the drawer and sets the title. For example,
     * updateContent(3) leaves only fragments[VIEWED_TAB] visible.
     */
    private void updateContent(int position) {
        currentMenu = position;
        mTitle = listmenu.get(currentMenu).getTitle();
        setActiveMenu(position);
        updateContentFragment(currentMenu);
        showFragment(position, false);
        mDrawerLayout.closeDrawer(lsvMenu);

        getActionBar().setTitle(mTitle);
    }

    private void updateContentFragment(int indexFragment) {
        // Only BOOK_TAB is asked to reload; the other tabs keep whatever they already show.
        switch (indexFragment) {
            case BOOK_TAB:
                UpdatedBookFragment fragment = ((UpdatedBookFragment) fragments[BOOK_TAB]);
                fragment.updateContent();
                break;
            default:
                break;
        }
    }

    /**
     * One transaction shows the target and hides the other nine, so only that fragment stays
     * visible after the commit. Both call sites shown pass false for addToBackStack.
     */
    private void showFragment(int fragmentIndex, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == fragmentIndex) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Change style of active menu
     *
     * @param index
     */
    public void setActiveMenu(int index) {

        // Marks only index as selected; an index outside 0..size-1 leaves every row unselected.
        for (int i = 0; i < listmenu.size(); i++) {
            if (i == index) {
                listmenu.get(i).setSelect(true);
            } else {
                listmenu.get(i).setSelect(false);
            }
        }

        menulistadapter.notifyDataSetChanged();
    }

    private void initFragmentList() {
        FragmentManager fm = getSupportFragmentManager();
        // Ten slots, one for each tab constant. Each fragment is looked up in the inflated layout
        // rather than created here.
        fragments = new Fragment[10];
        fragments[BOOK_TAB] = fm.findFragmentById(R.id.fragmentUpdatedBook);
        fragments[CATEGORY_TAB] = fm.findFragmentById(R.id.fragmentCategoty);
        fragments[NEW_BOOK_TAB] = fm.findFragmentById(R.id.fragmentNewBook);
        fragments[VIEWED_TAB] = fm.findFragmentById(R.id.fragmentMostViewed);
        fragments[ALL_TAB] = fm.findFragmentById(R.id.fragmentAllBook);
        fragments[HISTORY_TAB] = fm.findFragmentById(R.id.fragmentHistory);
        fragments[BOOK_MARK_TAB] = fm.findFragmentById(R.id.fragmentBookMark);
        fragments[SETTING_TAB] = fm.findFragmentById(R.id.fragmentSetting);
        fragments[FEEDBACK_TAB] = fm.findFragmentById(R.id.fragmentFeedback);
        fragments[ABOUT_TAB] = fm.findFragmentById(R.id.fragmentAbout);
        FragmentTransaction transaction = fm.beginTransaction();
        // All ten are hidden first; showFragment then commits a second transaction that shows only
        // the book tab.
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
        transaction.commit();
        showFragment(BOOK_TAB, false);
    }

    /**
     * Init data for list menu
     */
    private void initData() {
        // Entries are added in tab-constant order, so listmenu.get(i) is the row for tab i, with
        // the store entry at index 6.
        listmenu = new ArrayList<MenuObj>();
        listmenu.add(new MenuObj(
                getString(R.string.menuBook),
                R.drawable.ic_library, true));
        listmenu.add(new MenuObj(
                getString(R.string.menuCategory),
                R.drawable.ic_folder_shared_white_24dp, true)
        );
        listmenu.add(new MenuObj(
                getString(R.string.menuNewBook),
                R.drawable.ic_new_releases_white, true)
        );
        listmenu.add(new MenuObj(
                getString(R.string.menuMostViewed),
                R.drawable.ic_pageview_white, true)
        );
        listmenu.add(new MenuObj(
                getString(R.string.menuAllBook),
                R.drawable.ic_library_books_white, true)
        );
        listmenu.add(new MenuObj(
                getString(R.string.menuHistory),
                R.drawable.ic_history_white, true)
        );

        listmenu.add(new MenuObj(
                getString(R.string.menuStore),
                R.drawable.play_market, false)
        );

        listmenu.add(new MenuObj(
                getString(R.string.menuSetting),
                R.drawable.ic_settings, false)
        );
        listmenu.add(new MenuObj(
                getString(R.string.menuFeedback),
                R.drawable.ic_feedback, false)
        );
        listmenu.add(new MenuObj(
                getString(R.string.menuAbout),
                R.drawable.ic_about, false)
        );
        // Set before initFragmentList and before the first updateContent, which calls
        // setActiveMenu and so needs this adapter.
        menulistadapter = new MenuAdapter(MainActivity.this, listmenu);
        lsvMenu.setAdapter(menulistadapter);

        initFragmentList();
    }

    /**
     * Set Keep screen on
     */
    public void updateScreenOn() {

        // Needs GlobalValue.preferences to be non-null. Adds or clears the keep-screen-on window
        // flag to match the stored setting.
        if (GlobalValue.preferences.isScreenOn()) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The drawer toggle checks the item first, so the home icon opens or closes the drawer
        // before any item id is tested.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            result = true;
        } else {
            int selectedItem = item.getItemId();
            if (selectedItem == R.id.action_search) {
                startActivity(SearchActivity.class);
                result = true;
            } else if (selectedItem == R.id.action_change_show_list) {
                // Each book tab has its own static isGridView flag. The call passes the flag's
                // negation, and the icon is then chosen from the flag's value after the call: true
                // gives ic_grid, false gives ic_list.
                if (currentMenu == BOOK_TAB) {
                    UpdatedBookFragment fragment = ((UpdatedBookFragment) fragments[currentMenu]);
                    fragment.updateShowView(!UpdatedBookFragment.isGridView);
                    if (UpdatedBookFragment.isGridView) {
                        item.setIcon(R.drawable.ic_grid);
                    } else {
                        item.setIcon(R.drawable.ic_list);
                    }
                }

                if (currentMenu == NEW_BOOK_TAB) {
                    NewBookFragment fragment = ((NewBookFragment) fragments[currentMenu]);
                    fragment.updateShowView(!NewBookFragment.isGridView);
                    if (NewBookFragment.isGridView) {
                        item.setIcon(R.drawable.ic_grid);
                    } else {
                        item.setIcon(R.drawable.ic_list);
                    }
                }

                if (currentMenu == VIEWED_TAB) {
                    MostViewedFragment fragment = ((MostViewedFragment) fragments[currentMenu]);
                    fragment.updateShowView(!MostViewedFragment.isGridView);
                    if (MostViewedFragment.isGridView) {
                        item.setIcon(R.drawable.ic_grid);
                    } else {
                        item.setIcon(R.drawable.ic_list);
                    }
                }

                if (currentMenu == ALL_TAB) {
                    BookFragment fragment = ((BookFragment) fragments[currentMenu]);
                    fragment.updateShowView(!BookFragment.isGridView);
                    if (BookFragment.isGridView) {
                        item.setIcon(R.drawable.ic_grid);
                    } else {
                        item.setIcon(R.drawable.ic_list);
                    }
                }
                // Reported as handled on every tab, including tabs without a grid mode, where
                // nothing changes.
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the menu is displayed; no items are added in this method.
        return true;
    }

    @Override
    public void onBackPressed() {
        // On the home tab, back asks whether to quit; on any other tab it returns to the home tab
        // instead of leaving.
        if (currentMenu == BOOK_TAB) {
            showQuitDialog();
        } else {
            currentMenu = BOOK_TAB;
            updateContent(currentMenu);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches only log; nothing, including isSubscribed, is updated from the result.
        if (requestCode == ActivityRequestCodes.REQUEST_TO_BILLING) {
            Log.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode: " + resultCode + " data: " + data.toString());
        } else if (requestCode == ActivityRequestCodes.REQUEST_TO_STORE_BACK) {
            Log.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode: " + resultCode);
        }
    }

    private void showQuitDialog() {
        new AlertDialog.Builder(MainActivity.this).setTitle(R.string.title_check_quit_app).setMessage(R.string.check_quit_app)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity closes this activity together with the activities below
                        // it in the task that share its affinity.
                        MainActivity.this.finishAffinity();
                    }
                }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }
}
