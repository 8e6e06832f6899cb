/*
 * Backs a ListView of comments with the given list, one item_comment row each. Each row is
 * inflated once and its three TextViews are cached in a Holder kept as the view tag, so recycled
 * rows skip findViewById. The adapter reads the list live, so whoever changes the list calls
 * notifyDataSetChanged afterwards.
 */
package com.bridatec.karate_tdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.object.CommentObj;

import java.util.ArrayList;

/**
 * The comments of a chapter: name, date and text of each.
 */
public class CommentAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<CommentObj> arrComment;

	public CommentAdapter(Activity activity, ArrayList<CommentObj> arrComment) {
		this.arrComment = arrComment;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrComment.size();
	}

	@Override
	public Object getItem(int position) {
		return arrComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_comment, parent, false);
			holder = new Holder();
			holder.lblName = (TextView) convertView.findViewById(R.id.lblCommentName);
			holder.lblDate = (TextView) convertView.findViewById(R.id.lblCommentDate);
			holder.lblContent = (TextView) convertView.findViewById(R.id.lblCommentContent);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// All three fields are set on every call so that a recycled row never keeps the previous
		// comment's text.
		CommentObj comment = arrComment.get(position);
		holder.lblName.setText(comment.getName());
		holder.lblDate.setText(comment.getDatetime());
		holder.lblContent.setText(comment.getContent());
		return convertView;
	}

	static class Holder {
		TextView lblName;
		TextView lblDate;
		TextView lblContent;
	}
}
