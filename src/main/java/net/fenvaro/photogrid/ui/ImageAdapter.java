/*
 * Binds rows of an image cursor to inflated item views, reading the image id from column 0 and the
 * file path from column 1. For each row, bindView finds a MediaStore thumbnail path and caches it
 * by image id. It hands that path, or the full path, to the shared LruCacheLoadingImage for the
 * ImageView with the given id, and gives ImageItem views an ImageData. Finally it calls the
 * subclass's changeView.
 */
package net.fenvaro.photogrid.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import net.fenvaro.photogrid.cache.LruCacheLoadingImage;
import net.fenvaro.photogrid.utils.ImageData;

public abstract class ImageAdapter extends CursorAdapter {
	private static final String TAG = ImageAdapter.class.getSimpleName();

	private LayoutInflater mInflater;
	/**
	 * Only thumbnail paths that were found are cached, so an image without a thumbnail is queried
	 * again on every bind.
	 */
	private SparseArray<String> mThumbPaths = new SparseArray<String>();
	private Context mContext;

	private int mLayout;
	private String mBucket;
	private Cursor mCursor;
	private int mImageViewID;
	private LruCacheLoadingImage mImageLoader;

	public ImageAdapter(Context context, Cursor c, String bucket, int layout,
			int imageViewID) {
		// The true flag asks CursorAdapter to requery when the content changes.
		super(context, c, true);

		mContext = context;
		// getView positions this reference, the cursor given to the constructor.
		mCursor = c;
		mBucket = bucket;
		mLayout = layout;
		mImageViewID = imageViewID;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = LruCacheLoadingImage.getInstance(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A position past the last row throws instead of binding stale data.
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position "
					+ position);
		}
		View v;
		if (convertView == null) {
			v = newView(mContext, mCursor, parent);
		} else {
			v = convertView;
		}
		bindView(v, mContext, mCursor);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		final int imageID = cursor.getInt(0);
		String realPath = cursor.getString(1);
		view.setTag(Integer.valueOf(imageID));

		String path = mThumbPaths.get(imageID);

		if (path == null) {
			Cursor thumbCursor = mContext.getContentResolver().query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
					"image_id=?", new String[] { "" + imageID }, null);

			// The break makes this loop read only the first thumbnail row, so it acts as an if.
			while (thumbCursor.moveToFirst()) {
				int columnIndex = thumbCursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				path = thumbCursor.getString(columnIndex);
				mThumbPaths.put(imageID, path);
				break;
			}

			thumbCursor.close();
		}

		boolean isThumb = true;

		View v = view.findViewById(mImageViewID);

		if (v != null && v instanceof ImageView) {
			ImageView thumb = (ImageView) v;
			// Without a thumbnail the full image path is loaded and isThumb is false, so
			// ImageData's thumbPath then equals realPath.
			if (path == null) {
				path = realPath;
				isThumb = false;
			}
			Log.d(TAG, "path = " + path);
			mImageLoader.loadBitmap(path, thumb, isThumb);
		}

		if (view instanceof ImageItem) {
			ImageData data = new ImageData();
			data.setImageID(imageID);
			data.setRealPath(realPath);
			data.setThumbPath(path);
			data.setBucket(mBucket);
			data.setThumb(isThumb);

			((ImageItem) view).setData(data);
		}

		// Runs last, so the subclass sees the view after its image request and data are set.
		changeView(view, context, cursor);

	}

	public abstract void changeView(View view, Context context, Cursor cursor);

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Passing false leaves attaching to the AdapterView; the parent only supplies layout
		// params.
		return mInflater.inflate(mLayout, parent, false);
	}

	synchronized public void cancelTask() {

		if (mImageLoader != null) {
			mImageLoader.cancelTask();
		}

	}

	/**
	 * Returns null when there is no loader.
	 */
	public Bitmap getBitmapFromMemCache(String path) {
		return mImageLoader != null ? mImageLoader.getBitmapFromMemCache(path)
				: null;
	}

	public void loadBitmap(String path, ImageView imageView, boolean isThumb) {

		if (mImageLoader != null) {
			mImageLoader.loadBitmap(path, imageView, isThumb);
		}
	}
}
