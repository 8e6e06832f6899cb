/*
 * Feeds a ListView with one row per Chapter from the list it is given, and reuses inflated rows
 * through a Holder stored as the view tag. setCurrentIndex chooses which position is drawn bold on
 * COLOR_CURRENT. The setter does not notify the list, so the caller refreshes it for the change to
 * show.
 */
package com.bridatec.karate_tdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.object.Chapter;

import java.util.ArrayList;

/**
 * The chapters of a book; the row at currentIndex (the last one read, -1 for none) is marked.
 */
public class ChapterAdapter extends BaseAdapter {

	private static final int COLOR_CURRENT = 0xFFFFF1C4;
	private Activity activity;
	private LayoutInflater layoutInflater;
	private ArrayList<Chapter> arrChapter;
	/**
	 * -1 never equals a position, so no row is marked until setCurrentIndex is called.
	 */
	private int currentIndex = -1;

	public ChapterAdapter(Activity activity, ArrayList<Chapter> arrChapter) {
		this.activity = activity;
		this.arrChapter = arrChapter;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	@Override
	public int getCount() {
		return arrChapter.size();
	}

	@Override
	public Object getItem(int position) {
		return arrChapter.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_chapter, parent, false);
			holder = new Holder();
			holder.lblNumber = (TextView) convertView.findViewById(R.id.lblChapterNumber);
			holder.lblTitle = (TextView) convertView.findViewById(R.id.lblChapterTitle);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		boolean current = position == currentIndex;
		// Numbers count from one: position 0 shows chapter_number formatted with 1.
		holder.lblNumber.setText(activity.getString(R.string.chapter_number, position + 1));
		holder.lblTitle.setText(arrChapter.get(position).getTitle());
		// Typeface and background are set in both cases because rows are recycled; otherwise a
		// reused row that was once current would stay bold and coloured. A background of 0 is
		// fully transparent.
		holder.lblTitle.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		convertView.setBackgroundColor(current ? COLOR_CURRENT : 0);
		return convertView;
	}

	static class Holder {
		TextView lblNumber;
		TextView lblTitle;
	}
}
