/*
 * Keeps a list of bucket name strings in the SQLite table history_bucket_table, opened through
 * BucketHistoryDBHelper. open() has to run before any insert, update or delete, because those
 * methods use the database field directly. getAllHistoryBuckets instead checks the field and
 * returns null when it is null or closed. Each write runs inside its own transaction, and close()
 * drops the handle before closing the helper.
 */
package net.fenvaro.photogrid.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：操作保存历史数据库<br/>
 */
public class BucketHistoryDB {
	private static final String TAG = "SaveHistoryController";
	private SQLiteDatabase database = null;
	private final BucketHistoryDBHelper dbHelper;

	public BucketHistoryDB(Context context) {
		dbHelper = new BucketHistoryDBHelper(context);
	}

	public void open() {
		try {
			database = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Log.w(TAG, "could not open database", ex);
		}
	}

	public void close() {
		// Clearing the field first makes getAllHistoryBuckets return null after close.
		database = null;
		dbHelper.close();
	}

	public boolean insertBucket(String bucketName) {

		ContentValues val = new ContentValues();
		val.put("history_bucket", bucketName);
		boolean ret = false;
		database.beginTransaction();
		try {
			// insert returns -1 on error, so ret is true only when a row id came back.
			ret = database.insert("history_bucket_table", null,
					val) != -1L;
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return ret;
	}

	public void updateBucket(int id, String bucketName) {

		ContentValues val = new ContentValues();
		val.put("history_bucket", bucketName);
		database.beginTransaction();
		try {
			database.update("history_bucket_table", val,
					"_id = ?",
					new String[] { id + "" });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// Deleting single bucket
	public boolean removeBucket(int id) {
		boolean ret = false;
		database.beginTransaction();
		try {
			// delete returns the number of rows removed, so false means no row had that id.
			ret = database.delete("history_bucket_table",
					"_id = ?", new String[] { id
							+ "" }) != 0;
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return ret;
	}

	public void removeAllBuckets() {
		database.beginTransaction();
		try {
			// A null where clause removes every row.
			database.delete("history_bucket_table", null, null);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// Getting all buckets
	public List<String> getAllHistoryBuckets() {
		Cursor c = null;
		List<String> buckets = new ArrayList<String>();
		// Select All Query
		if (database != null && database.isOpen()) {
			database.beginTransaction();
			try {
				c = database.query("history_bucket_table",
						new String[] { "history_bucket" },
						null, null, null, null, null, null);
				if (c != null) {
					for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c
							.moveToNext()) {
						// Column 0 is history_bucket, the only column requested, and a SQL NULL is
						// kept as a null entry.
						buckets.add(c.isNull(0) ? null : c.getString(0));
					}
				}
				database.setTransactionSuccessful();
			} finally {
				if (c != null) {
					c.close();
				}
				database.endTransaction();
			}
			// An empty table gives null, not an empty list, so callers must handle null both for
			// no rows and for no open database.
			if (buckets.size() <= 0) {
				buckets = null;
			}
		} else {
			buckets = null;
		}
		return buckets;
	}
}
