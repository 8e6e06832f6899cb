/*
 * Binds a list of Book objects to item_list_main rows, reusing inflated rows through a holder kept
 * in the view tag. Each row shows the title, a "By" author line, and a badge chosen from the
 * billing type and the subscription flag given at construction. For chapter books it also shows a
 * chapter line. The cover is loaded with AQuery, using a file cache and a fallback image, and the
 * cover view is sized once when its row is inflated.
 */
package com.bridatec.karate_tdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.object.Book;
import com.bridatec.karate_tdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BookListViewAdapter extends BaseAdapter {

	public static final String TAG = "Log_" + BookListViewAdapter.class.getSimpleName();
	private Activity activity;
	private LayoutInflater layoutInflater;
	private List<Book> listBooks;
	private AQuery aq;
	private boolean memCache = false;
	private boolean fileCache = true;
	/**
	 * Fixed at construction; when it is true, purchasable books show no badge.
	 */
	private boolean isSubscrubed;

	/**
	 * The list is kept by reference, so later changes to it need notifyDataSetChanged to appear.
	 */
	public BookListViewAdapter(Activity activity, ArrayList<Book> books, boolean isSubscrubed) {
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
		// Inflates only when no recycled view is given; the Hoder in the tag saves findViewById
		// calls on reuse.
		if (convertView == null) {
			holder = new Hoder();
			convertView = layoutInflater.inflate(R.layout.item_list_main, null);

			holder.lblBookTitle =(TextView) convertView.findViewById(R.id.lblBookTitle);
			holder.imgBook = (ImageView) convertView.findViewById(R.id.imgBookIcon);
			holder.lblAuthor = (TextView) convertView.findViewById(R.id.lblAuthor);
			holder.lblChaplast = (TextView) convertView.findViewById(R.id.lblChapterlat);
			holder.purchaseLabel = (ImageView) convertView.findViewById(R.id.purchaseLabel);

			// Called only at inflation, so recycled rows keep the cover size this call set.
			Utils.calViewRatio(activity, holder.imgBook, 16, 9, 0);

			convertView.setTag(holder);
		} else {
			holder = (Hoder) convertView.getTag();
		}

		final Book book = listBooks.get(position);
		// A null entry is not bound, so the row keeps whatever the view showed before.
		if (book != null) {
			aq = new AQuery(activity);

			// Fonts are applied only when GlobalValue.preferences is non-null.
			if (GlobalValue.preferences != null)
				GlobalValue.setTypeFont(holder.lblBookTitle,holder.lblAuthor,holder.lblChaplast);

			holder.lblBookTitle.setText(book.getTitle().toString());
			// String concatenation turns a null author into "By null".
			holder.lblAuthor.setText("By " + book.getAuthor());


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
				holder.lblChaplast.setText("");
			} else if (book.getType() == 3) {
				holder.lblChaplast.setText("");
			}


			// After the cache flags, 0 is the target width and no_image_available is the fallback
			// image shown when loading fails.
			aq.id(holder.imgBook).image(book.getImage(), memCache, fileCache,
					0, R.drawable.no_image_available, new BitmapAjaxCallback() {

						// Only delegates to the default callback, which puts the loaded bitmap
						// into the view.
						@Override
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							super.callback(url, iv, bm, status);
						}
					});			

		}
		return convertView;
	}

	/**
	 * Holds a row's child views so they are looked up once per inflated row.
	 */
	static class Hoder {
		TextView lblBookTitle;
		TextView lblAuthor;
		TextView lblChaplast;
		ImageView imgBook;
		ImageView purchaseLabel;
	}
}
