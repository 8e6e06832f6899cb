/*
 * Renders each Quote's content as HTML into an item_quote row whose root view is the TextView
 * itself. Before Html.fromHtml parses the string, every literal occurrence of the searchKey given
 * at construction is wrapped in a blue font tag. The text size from the shared settings is applied
 * once those settings have been loaded.
 */
package com.bridatec.karate_tdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.object.Quote;

import java.util.ArrayList;

/**
 * The quotes of a chapter as HTML, with the search key marked in blue as in the chapter title.
 */
public class QuoteAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<Quote> arrQuotes;
	private String searchKey;

	public QuoteAdapter(Activity activity, ArrayList<Quote> arrQuotes, String searchKey) {
		this.arrQuotes = arrQuotes;
		this.searchKey = searchKey;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrQuotes.size();
	}

	@Override
	public Object getItem(int position) {
		return arrQuotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_quote, parent, false);
		}
		// The item_quote layout's root is cast directly, so it must be a TextView.
		TextView lblContent = (TextView) convertView;

		String content = arrQuotes.get(position).getContent();
		// An empty key would match between every character, so it marks nothing.
		if (!searchKey.isEmpty()) {
			// Example: the key "kata" in "kata and kata" becomes two blue spans. Matching is
			// case-sensitive because String.replace compares exactly.
			content = content.replace(searchKey, "<font color=\"blue\">" + searchKey + "</font>");
		}
		lblContent.setText(Html.fromHtml(content));
		// GlobalValue.setTypeFont reads preferences, so it is skipped until
		// GlobalValue.constructor has run.
		if (GlobalValue.preferences != null) {
			GlobalValue.setTypeFont(lblContent);
		}
		return convertView;
	}
}
