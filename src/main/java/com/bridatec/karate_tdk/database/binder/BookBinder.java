/*
 * Binds a Book's nine fields to placeholders 1 through 9 in a fixed order, so the statement's SQL
 * must list its columns in that same order.
 */
package com.bridatec.karate_tdk.database.binder;

import android.database.sqlite.SQLiteStatement;

import com.bridatec.karate_tdk.database.ParameterBinder;
import com.bridatec.karate_tdk.object.Book;

public class BookBinder implements ParameterBinder {

	@Override
	public void bind(SQLiteStatement st, Object object) {
		// Throws ClassCastException for any argument that is not a Book.
		Book bookObj = (Book) object;
		// bindString rejects null, so each string field must be set before binding.
		st.bindString(1, bookObj.getId());
		st.bindString(2, bookObj.getTitle());
		st.bindString(3, bookObj.getAuthor());
		st.bindString(4, bookObj.getPublisher());
		st.bindString(5, bookObj.getImage());
		st.bindString(6, bookObj.getDesc());
		st.bindLong(7, bookObj.getType());
		st.bindString(8, bookObj.getAttachment());
		st.bindLong(9, bookObj.getBillingType());

	}

}
