package net.fenvaro.photogrid.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.fenvaro.photogrid.data.BucketHistoryDB;

import picture.image.photo.gallery.folder.utils.CCGalleryUtils;

/**
 * Media store queries, camera calls and the editor's shared constants.
 */
public class PhotoGridUtil {
	/** Default folder of saved collages; also the fallback bucket of the home strip. */
	public static final String DEFAULT_SAVE_PATH = new File(
			Environment.getExternalStorageDirectory(), "fenvaro_pictures").getPath();

	public enum EditMode {
		GRID, SINGLE, FREE, FILMSTRIP
	}

	/** States of the editor, handed by the controller to the editing area. */
	public enum EditStatus {
		IDLE, SINGLE, DRAW, TEXT, STICKER
	}

	private static final String[] ALBUM_DETAILS = { Images.Media._ID, Images.Media.DATA,
			Images.Media.TITLE, Images.Media.DATE_TAKEN, Images.Media.SIZE,
			Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME };
	private static final String NEWEST_FIRST = Images.Media.DATE_TAKEN + " DESC";

	/**
	 * Photos of the given buckets, newest first: id, path, title, date, size, bucket id and
	 * bucket name, in that order.
	 */
	public static Cursor queryAlbumDetails(Context context, String[] buckets) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < buckets.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		String selection = Images.Media.BUCKET_DISPLAY_NAME + " IN (" + marks + ")";
		return context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				ALBUM_DETAILS, selection, buckets, NEWEST_FIRST);
	}

	public static Cursor queryAlbumDetails(Context context, String bucket) {
		return queryAlbumDetails(context, new String[] { bucket });
	}

	/** Every photo, newest first; column 0 id, column 1 path. */
	public static Cursor queryRecentPhotos(Context context) {
		return context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				ALBUM_DETAILS, null, null, NEWEST_FIRST);
	}

	/**
	 * Starts the camera for request code 100 with an output file in the camera folder, and
	 * returns that file's path.
	 */
	public static String takePhoto(Activity activity) {
		File dir = new File(CCGalleryUtils.DEFAULT_CAMERA_DIR);
		dir.mkdirs();
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
		File photo = new File(dir, name);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		activity.startActivityForResult(intent, 100);
		return photo.getPath();
	}

	/** Adds the photo file to the media store. */
	public static void addCameraPicToGallery(Context context, Uri uri) {
		File file = new File(uri.getPath());
		String title = file.getName().replaceFirst("\\.[^.]*$", "");
		ContentValues values = new ContentValues();
		values.put(Images.Media.DATA, file.getPath());
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, file.getName());
		values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(Images.Media.MIME_TYPE, file.getName().toLowerCase().endsWith(".png")
				? "image/png" : "image/jpeg");
		values.put(Images.Media.SIZE, file.length());
		context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** Records the folder's media store bucket name in the save history unless it is there. */
	public static void addToSaveHistory(Context context, File folder) {
		BucketHistoryDB history = new BucketHistoryDB(context);
		history.open();
		List<String> buckets = history.getAllHistoryBuckets();
		if (buckets == null || !buckets.contains(folder.getName())) {
			history.insertBucket(folder.getName());
		}
		history.close();
	}

	/** Adds the file that the uri string names to the media store, unless it is there already. */
	public static void scanPhotos(String uriString, Context context) {
		String path = getRealFilePath(context, Uri.parse(uriString));
		if (path == null || !new File(path).isFile()) {
			return;
		}
		Cursor c = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { Images.Media._ID }, Images.Media.DATA + " = ?",
				new String[] { path }, null);
		boolean known = c != null && c.moveToFirst();
		if (c != null) {
			c.close();
		}
		if (!known) {
			addCameraPicToGallery(context, Uri.fromFile(new File(path)));
		}
	}

	/** The file path behind a file or content uri; null when there is none. */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor c = context.getContentResolver().query(uri,
					new String[] { Images.ImageColumns.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
				c.close();
			}
		}
		return path;
	}

	/** Tells other apps that a new picture exists. */
	public static void broadcastNewPicture(Context context, Uri uri) {
		context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
	}
}
