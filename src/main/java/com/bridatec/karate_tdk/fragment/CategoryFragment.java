/*
 * Fills a ListView with category titles fetched through ModelManager.getCategory. It keeps two
 * parallel lists: arrCategory holds the parsed CatagoryObj items and arrTitles holds their titles
 * for the ArrayAdapter, so index i means the same category in both. A tap uses that shared index
 * to open BookByCategoryActivity with the category's id and title as extras. Network failures go
 * to ErrorNetworkHandler.
 */
package com.bridatec.karate_tdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.activity.BookByCategoryActivity;
import com.bridatec.karate_tdk.modelmanager.ErrorNetworkHandler;
import com.bridatec.karate_tdk.modelmanager.ModelManager;
import com.bridatec.karate_tdk.modelmanager.ModelManagerListener;
import com.bridatec.karate_tdk.modelmanager.ParserUtility;
import com.bridatec.karate_tdk.object.CatagoryObj;

import java.util.ArrayList;

/**
 * The categories tab: a tap opens the books of that category.
 */
public class CategoryFragment extends Fragment {
	private Activity self;
	private ListView lsvCategory;
	/**
	 * Must stay the same length and order as arrTitles, because a click indexes this list with the
	 * adapter position.
	 */
	private ArrayList<CatagoryObj> arrCategory = new ArrayList<CatagoryObj>();
	private ArrayList<String> arrTitles = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, container, false);
		self = getActivity();
		((TextView) view.findViewById(R.id.lblTopTitle)).setText(R.string.menuCategory);
		lsvCategory = (ListView) view.findViewById(R.id.lsvCategory);
		// The adapter wraps arrTitles itself, so setData edits that list in place and then
		// notifies, with no new adapter needed.
		adapter = new ArrayAdapter<String>(self, android.R.layout.simple_list_item_1, arrTitles);
		lsvCategory.setAdapter(adapter);
		lsvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CatagoryObj category = arrCategory.get(position);
				Intent intent = new Intent(self, BookByCategoryActivity.class);
				// The id is sent as a String extra, not a number.
				intent.putExtra("categoryId", String.valueOf(category.getId()));
				intent.putExtra("cateTitle", category.getTitle());
				startActivity(intent);
				// The same slide as BaseActivity's launches, set here by hand.
				self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
		setData();
		return view;
	}

	private void setData() {
		ModelManager.getCategory(self, true, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				// Both lists are cleared before refilling, so a repeated load replaces the rows
				// instead of appending to them.
				arrCategory.clear();
				arrCategory.addAll(ParserUtility.parseListCategory((String) object));
				arrTitles.clear();
				for (CatagoryObj category : arrCategory) {
					arrTitles.add(category.getTitle());
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(VolleyError error) {
				ErrorNetworkHandler.processError(self, error);
			}
		});
	}
}
