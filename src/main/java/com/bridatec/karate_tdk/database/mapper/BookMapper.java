/*
 * Builds a Book from one cursor row by reading each column by name through CursorParseUtility. A
 * missing column yields an empty string or zero instead of throwing.
 */
package com.bridatec.karate_tdk.database.mapper;

import android.database.Cursor;

import com.bridatec.karate_tdk.database.CursorParseUtility;
import com.bridatec.karate_tdk.database.IRowMapper;
import com.bridatec.karate_tdk.object.Book;

public class BookMapper implements IRowMapper<Book> {

	@Override
	public Book mapRow(Cursor row, int rowNum) {
		// rowNum is not read; only the cursor's current position decides which row is mapped.
		Book book = new Book();
		book.setId(CursorParseUtility.getString(row, "bookId"));
		book.setTitle(CursorParseUtility.getString(row, "title"));
		book.setAuthor(CursorParseUtility.getString(row, "author"));
		book.setPublisher(CursorParseUtility.getString(row, "publisher"));
		book.setImage(CursorParseUtility.getString(row, "image"));
		book.setDesc(CursorParseUtility.getString(row, "description"));
		book.setType(CursorParseUtility.getInt(row, "type"));
		book.setAttachment(CursorParseUtility.getString(row, "attachment"));
		book.setBillingType(CursorParseUtility.getInt(row, "billing_type"));
		// The column name contains a space, so the query must supply a column with exactly that
		// name, for example through an alias, or this field stays empty.
		book.setChapLast(CursorParseUtility.getString(row, "last chapter"));

		return book;
	}

}
