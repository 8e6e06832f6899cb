/*
 * Keeps the books from DatabaseUtility.getListHistory in arrBooks and shows them in a ListView.
 * onCreateView builds the adapter over that one list object. setData then refills the list in
 * place, tells the adapter and shows or hides the empty label; onHiddenChanged calls setData
 * again. A tap either sends an unsubscribed user to StoreActivity, or puts the book in GlobalValue
 * and opens ListChapterActivity with its id and title.
 */
package com.bridatec.karate_tdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.activity.ListChapterActivity;
import com.bridatec.karate_tdk.activity.MainActivity;
import com.bridatec.karate_tdk.activity.StoreActivity;
import com.bridatec.karate_tdk.adapter.BookListViewAdapter;
import com.bridatec.karate_tdk.config.ActivityRequestCodes;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.database.DatabaseUtility;
import com.bridatec.karate_tdk.object.Book;

import java.util.ArrayList;

/**
 * The history tab: the books opened before, newest first, read again each time the tab is shown.
 */
public class HistoryFragment extends Fragment {
	private MainActivity self;
	private TextView lblNoHistory;
	/**
	 * Handed to the adapter once in onCreateView and refilled in place by setData, never replaced.
	 */
	private ArrayList<Book> arrBooks = new ArrayList<Book>();
	private BookListViewAdapter adapter;
	/**
	 * Read from MainActivity only in onCreateView, then used by both the adapter and the tap
	 * check.
	 */
	private boolean isSubscribed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history, container, false);
		// The host must be a MainActivity; the cast throws ClassCastException in any other
		// activity.
		self = (MainActivity) getActivity();
		isSubscribed = self.isSubscribed();
		((TextView) view.findViewById(R.id.lblTopTitle)).setText(R.string.menuHistory);
		lblNoHistory = (TextView) view.findViewById(R.id.lblNoHistory);
		ListView lsvHistory = (ListView) view.findViewById(R.id.lsvHistory);
		adapter = new BookListViewAdapter(self, arrBooks, isSubscribed);
		lsvHistory.setAdapter(adapter);
		lsvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as an index into arrBooks.
				Book book = arrBooks.get(position);
				// Books with billing type 2 require a subscription
				if (!isSubscribed && book.getBillingType() == 2) {
					Intent intent = new Intent(self, StoreActivity.class);
					intent.putExtra("content_type", 2);
					startActivityForResult(intent, ActivityRequestCodes.REQUEST_TO_STORE_BACK);
				} else {
					// Set before startActivity, so the static GlobalValue fields already hold this
					// book when the next screen reads them.
					GlobalValue.book = book;
					GlobalValue.imagebook = book.getImage();
					Intent intent = new Intent(self, ListChapterActivity.class);
					intent.putExtra("bookId", book.getId());
					intent.putExtra("title", book.getTitle());
					startActivity(intent);
					// Must follow startActivity so the slide animation applies to this transition.
					self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			}
		});
		setData();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only on becoming visible; being hidden skips the database read.
		if (!hidden) {
			setData();
		}
	}

	private void setData() {
		// Clearing first means a shorter history leaves no old rows behind.
		arrBooks.clear();
		arrBooks.addAll(DatabaseUtility.getListHistory(self));
		// The adapter is told after the list changes so the rows redraw. With zero books the label
		// shows; otherwise it is GONE and takes no space.
		adapter.notifyDataSetChanged();
		lblNoHistory.setVisibility(arrBooks.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
