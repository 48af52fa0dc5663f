// Stand-in for the device's media store (a host service Robolectric lacks; not in the manifest).
// Tests and the start register it for authority "media" with Robolectric.setupContentProvider.
// Image rows live in an in-memory SQLite table with the MediaStore.Images columns the app reads
// and writes; bucket id and name come from the file's folder. Thumbnails answer from the image rows: each
// image's own file stands for its thumbnail (image_id = the image's _id).
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " title TEXT, _display_name TEXT, datetaken INTEGER, mime_type TEXT, _size INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT)");
        db.execSQL("CREATE VIEW thumbnails AS SELECT _id, _data, _id AS image_id FROM " + TABLE);
        return true;
    }

    private static boolean isThumbnails(Uri uri) {
        return uri.getPath().contains("/thumbnails");
    }

    /** A uri ending in a number names one row. */
    private static String idSelection(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        String byId = "_id = " + Long.parseLong(last);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = db.query(isThumbnails(uri) ? "thumbnails" : TABLE, projection, idSelection(uri, selection), selectionArgs,
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = values.getAsString(Images.Media.DATA);
        if (path != null) {
            File folder = new File(path).getParentFile();
            row.put(Images.Media.BUCKET_ID, folder.getPath().toLowerCase().hashCode());
            row.put(Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        }
        long id = db.insert(TABLE, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(TABLE, idSelection(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, idSelection(uri, selection), selectionArgs);
    }

    /** MediaStore.scanFile asks this when an app targeting below R starts the camera with a file
     *  uri; the file's uri is kept. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        Cursor c = query(uri, new String[]{Images.Media.MIME_TYPE}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
