/*
 * Shows the quotes of one chapter, which arrives in the fragment arguments together with a search
 * key. The key is highlighted in the title and handed to the quote adapter. Each resume reapplies
 * the title font and fetches the quote list again. A long press shares a quote as plain text, and
 * the scroll position can be read back as a string.
 */
package com.bridatec.karate_tdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.adapter.QuoteAdapter;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.modelmanager.ErrorNetworkHandler;
import com.bridatec.karate_tdk.modelmanager.ModelManager;
import com.bridatec.karate_tdk.modelmanager.ModelManagerListener;
import com.bridatec.karate_tdk.modelmanager.ParserUtility;
import com.bridatec.karate_tdk.object.Chapter;
import com.bridatec.karate_tdk.object.Quote;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ContentFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Activity self;
	private TextView lblTitle;
	private ListView lsvQuote;
	public Chapter chapter;
	private ArrayList<Quote> arrQuotes;
	private QuoteAdapter adapter;
	private String searchKey;

	/**
	 * Passes chapter and searchKey as arguments, so a fragment the system recreates with its no-arg
	 * constructor gets them back.
	 */
	public static ContentFragment getInstances(Chapter chapter,
						   String searchKey) {
		ContentFragment frag = new ContentFragment();
		Bundle args = new Bundle();
		args.putSerializable("chapter", chapter);
		args.putString("searchKey", searchKey);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_content, container, false);
		self = getActivity();
		chapter = (Chapter) getArguments().getSerializable("chapter");
		searchKey = getArguments().getString("searchKey");
		initUI();
		initControl();
		return view;
	}

	/**
	 * Opens the system share chooser with the trimmed text as plain text.
	 */
	public static void shareText(Activity act, String text) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text.trim());
		act.startActivity(Intent.createChooser(shareIntent, "Share via..."));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the title and quotes are refreshed after returning from another
		// screen.
		changeFont();
		setData();
	}
	public void changeFont() {
		// Skips the typeface while GlobalValue.preferences has not been set.
		if (GlobalValue.preferences != null) {
			GlobalValue.setTypeFace(lblTitle);
		}
	}

	private void initUI() {
		lblTitle = (TextView) view.findViewById(R.id.lblTitle);
		lsvQuote = (ListView) view.findViewById(R.id.lsvQuote);
	}

	private void initControl() {

		setListView();
	}

	private void setListView() {
		arrQuotes = new ArrayList<Quote>();
		adapter = new QuoteAdapter(self, arrQuotes, searchKey);
		lsvQuote.setAdapter(adapter);
		lsvQuote.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// HTML markup in the quote is stripped before sharing; returning false leaves the
				// long press unconsumed.
				shareText(
						self,
						Html.fromHtml(arrQuotes.get(position).getContent())
								.toString());
				return false;
			}
		});
	}

	/**
	 * Returns the first visible index and that row's top offset in pixels, for example "5,-30";
	 * with no rows shown the offset is 0.
	 */
	public String getCurrentQuotePosition() {
		int lastViewedPosition = lsvQuote.getFirstVisiblePosition();
		View v = lsvQuote.getChildAt(0);
		return lastViewedPosition + "," + (v == null ? 0 : v.getTop());
	}
	private void setData() {
		// Wraps every occurrence of searchKey in a blue font tag: title "Kata one" with key "Kata"
		// becomes <font color="blue">Kata</font> one before Html.fromHtml renders it.
		String content = chapter.getTitle().replace(searchKey, "<font color=\"blue\">" + searchKey + "</font>");
		lblTitle.setText(Html.fromHtml(content));
		ModelManager.getListQuotesByChapterId(getActivity(), chapter.getId(),
				0, true, new ModelManagerListener() {

					@Override
					public void onSuccess(Object object) {
						String json = (String) object;
						ArrayList<Quote> arr = ParserUtility
								.parseListQuotes(json);
						// An empty result keeps the quotes already shown rather than blanking the
						// list.
						if (arr.size() > 0) {
							arrQuotes.clear();
							arrQuotes.addAll(arr);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(VolleyError error) {
						ErrorNetworkHandler.processError(getActivity(), error);
					}
				});
	}

	@Override
	public void onClick(View v) {
	}
}
