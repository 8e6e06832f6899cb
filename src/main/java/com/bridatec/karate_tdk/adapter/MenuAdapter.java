/*
 * Backs the drawer list with the given MenuObj list: each row shows the item's icon resource and
 * title, and both views are cached in a Holder tag for reuse. The selection is held in each
 * MenuObj's isSelect flag rather than in the adapter, so the caller flips those flags and then
 * refreshes the list.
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

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.object.MenuObj;

import java.util.ArrayList;

/**
 * The drawer's rows: icon and title; the selected row takes the header colour.
 */
public class MenuAdapter extends BaseAdapter {

	/**
	 * Background for unselected rows; opaque, since the top byte is 0xFF.
	 */
	private static final int COLOR_ROW = 0xFF2B2B2B;
	private Activity activity;
	private LayoutInflater layoutInflater;
	private ArrayList<MenuObj> listMenu;

	public MenuAdapter(Activity activity, ArrayList<MenuObj> listMenu) {
		this.activity = activity;
		this.listMenu = listMenu;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listMenu.size();
	}

	@Override
	public Object getItem(int position) {
		return listMenu.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_menu, parent, false);
			holder = new Holder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgMenuIcon);
			holder.lblTitle = (TextView) convertView.findViewById(R.id.lblMenuTitle);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MenuObj menu = listMenu.get(position);
		holder.imgIcon.setImageResource(menu.getIcon());
		holder.lblTitle.setText(menu.getTitle());
		// Set in both cases so that a recycled row loses the highlight of the item it showed
		// before.
		convertView.setBackgroundColor(menu.isSelect()
				? activity.getResources().getColor(R.color.bg_header) : COLOR_ROW);
		return convertView;
	}

	static class Holder {
		ImageView imgIcon;
		TextView lblTitle;
	}
}
