package com.bridatec.karate_tdk.database;

import android.database.Cursor;

import com.bridatec.karate_tdk.util.Logger;

public class CursorParseUtility {

	private static String TAG = "Log_CursorParseUtility";

	/**
	 * Get String data in row cursor
	 * @param row Cursor row need to read column data from
	 * @param columName column name of data need to get
	 * @return String data of column in row cursor
	 */
	public static String getString(Cursor row, String columName) {
		// Returns an empty string, never null, when the cursor, column name or column is missing
		// or the stored value is null.
		String str = "";
		if (row != null && columName != null && !columName.equalsIgnoreCase("") && (row.getColumnIndex(columName) != -1)) {
			// The column index is looked up on each use; the result is the same, so a single
			// lookup would do.
			str = row.getString(row.getColumnIndex(columName)) != null ? row.getString(row.getColumnIndex(columName)) : "";
		} else {
			Logger.d(TAG, "No ColumnName found :" + columName);
		}
		return str;
	}

	/**
	 * Get Boolean data in row cursor
	 * @param row Cursor row need to read column data from
	 * @param columName column name of data need to get
	 * @return Boolean data of column in row cursor
	 */
	public static boolean getBoolean(Cursor row, String columName) {
		boolean b = false;
		if (row != null && columName != null && !columName.equalsIgnoreCase("") && (row.getColumnIndex(columName) != -1)) {
			// Only the text "1" (case-insensitive) counts as true; null, "0", "true" and any other
			// value give false.
			b = row.getString(row.getColumnIndex(columName)) != null ? row.getString(row.getColumnIndex(columName)).equalsIgnoreCase("1") ? true : false : false;
		} else {
			Logger.d(TAG, "No ColumnName found :" + columName);
		}
		return b;
	}

	/**
	 * Get Double data in row cursor
	 * @param row Cursor row need to read column data from
	 * @param columName column name of data need to get
	 * @return Double data of column in row cursor
	 */
	public static double getDouble(Cursor row, String columName) {
		// Missing columns give 0; a stored NULL goes straight to Cursor.getDouble, which SQLite
		// reads as 0.
		double d = 0;
		if (row != null && columName != null && !columName.equalsIgnoreCase("") && (row.getColumnIndex(columName) != -1)) {
			// The inner index check repeats the outer condition and cannot take the 0 branch.
			d = row.getColumnIndex(columName) != -1 ? row.getDouble(row.getColumnIndex(columName)) : 0;
		} else {
			Logger.d(TAG ,"No ColumnName found :" + columName);
		}
		return d;
	}

	/**
	 * Get Integer data in row cursor
	 * @param row Cursor row need to read column data from
	 * @param columName column name of data need to get
	 * @return Integer data of column in row cursor
	 */
	public static int getInt(Cursor row, String columName) {
		// Missing columns give 0, so callers cannot tell an absent column from a stored 0.
		int i = 0;
		if (row != null && columName != null && !columName.equalsIgnoreCase("") && (row.getColumnIndex(columName) != -1)) {
			i = row.getColumnIndex(columName) != -1 ? row.getInt(row.getColumnIndex(columName)) : 0;
		} else {
			Logger.d(TAG , "No ColumnName found :" + columName);
		}
		return i;
	}
}
