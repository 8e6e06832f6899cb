/*
 * Binds a list of Book objects to item_book grid cells, reusing inflated cells through a holder
 * kept in the view tag. Each cell shows the title and a badge chosen from the billing type and the
 * subscription flag given at construction. It also shows a second line based on the book type and
 * a cover loaded with AQuery.
 */
package com.bridatec.karate_tdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.object.Book;

import java.util.List;

public class BookGridviewAdapter extends BaseAdapter {

	public static final String TAG = "Log_" + BookGridviewAdapter.class.getSimpleName();
	private Activity activity;
	private LayoutInflater layoutInflater;
	private List<Book> listBooks;
	private AQuery aq;
	/**
	 * Cover images bypass AQuery's memory cache and use only its file cache.
	 */
	private boolean memCache = false;
	private boolean fileCache = true;
	/**
	 * Fixed at construction; when it is true, purchasable books show no badge, and there is no
	 * setter to change it later.
	 */
	private boolean isSubscrubed;

	public BookGridviewAdapter(Activity activity, List<Book> books, boolean isSubscrubed) {
		super();
		this.activity = activity;
		listBooks = books;
		this.isSubscrubed = isSubscrubed;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listBooks.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the Book.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Hoder holder;
		// Inflates only when no recycled view is given; on reuse, the Hoder in the tag avoids
		// repeated findViewById calls.
		if (convertView == null) {
			holder = new Hoder();
			convertView = layoutInflater.inflate(R.layout.item_book, null);

			// init widgets
			holder.lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
			holder.lblTitle.setSelected(true);
			holder.lblChaplast = (TextView) convertView.findViewById(R.id.lblChapterlast);
			holder.imgBook = (ImageView) convertView.findViewById(R.id.imgBookIcon);
			holder.purchaseLabel = (ImageView) convertView.findViewById(R.id.purchaseLabel);

			convertView.setTag(holder);
		} else {
			holder = (Hoder) convertView.getTag();
		}

		Book book = listBooks.get(position);

		// A null entry is not bound, so the cell keeps whatever the view showed before.
		if (book != null) {
			aq = new AQuery(activity);

			holder.lblTitle.setText(book.getTitle().toString());

			// billing type: 0 = free, 2 = purchasable
			if (book.getBillingType() == 0) {
				holder.purchaseLabel.setImageResource(R.drawable.lbl_free);
				holder.purchaseLabel.setVisibility(View.VISIBLE);
			} else if(book.getBillingType() == 2 && !isSubscrubed) {
				holder.purchaseLabel.setImageResource(R.drawable.lbl_purchasable);
				holder.purchaseLabel.setVisibility(View.VISIBLE);
			} else {
				holder.purchaseLabel.setVisibility(View.GONE);
			}

			// book type: 1 = chapters, 2 = epub, 3 = pdf
			if (book.getType() == 1) {
				holder.lblChaplast.setText(book.getTitleChapter());
			} else if (book.getType() == 2) {
				holder.lblChaplast.setText("Type: Epub");
			} else if (book.getType() == 3) {
				holder.lblChaplast.setText("Type: PDF");
			}

			// Fonts are applied only when GlobalValue.preferences is non-null.
			if (GlobalValue.preferences != null)
				GlobalValue.setTypeFont(holder.lblTitle,holder.lblChaplast);

			// Loads the cover URL into the icon, with the memory cache off and the file cache on.
			aq.id(holder.imgBook).image(book.getImage(), memCache, fileCache);
		}
		return convertView;
	}

	static class Hoder {
		TextView lblTitle;
		TextView lblChaplast;
		ImageView imgBook;
		ImageView purchaseLabel;
	}
}
