/*
 * Fills a prepared SQLite statement's placeholders from one object's fields.
 */
package com.bridatec.karate_tdk.database;

import android.database.sqlite.SQLiteStatement;

public interface ParameterBinder {
	public void bind(SQLiteStatement st,Object object);
}
