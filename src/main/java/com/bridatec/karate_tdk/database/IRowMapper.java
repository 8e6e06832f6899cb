/*
 * Converts the cursor's current row, given its position, into one object of type E.
 */
package com.bridatec.karate_tdk.database;

import android.database.Cursor;

public interface IRowMapper<E> {
	public E mapRow(Cursor row, int rowNum);
}
