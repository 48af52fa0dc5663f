/*
 * Opens bucket_history.db at version 1, with one table pairing an integer key with a text column.
 * An upgrade drops the table and creates it again, so stored rows are lost.
 */
package net.fenvaro.photogrid.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 说明：保存历史数据库，history_bucket_table 记录用过的相册<br/>
 */
public class BucketHistoryDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "bucket_history.db";
	private static final int DATABASE_VERSION = 1;

	public BucketHistoryDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history_bucket_table (_id INTEGER PRIMARY KEY, history_bucket TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS history_bucket_table");
		onCreate(db);
	}
}
